/*
 * Checks the game rules that play depends on by driving a running game through the GameTest
 * helpers and reading the HUD texts, the digger node's position and the state machine's current
 * state. Messages sent through Messenger stand in for in-game events like losing time, losing
 * score or a beholder taking a key, and each send is followed by a short run so the frame loop can
 * deliver it. Key scripts replayed with play() move the digger through stage 1. State 5 is play
 * and state 7 is game over, and the rewarded retry path and the stored score tiers are checked
 * from there.
 */
package halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import android.content.Context;
import android.view.KeyEvent;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.CollisionEntry;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.openfeint.api.OpenFeint;

import halloween.loopController.free.R;
import halloween.userController.UserData;
import halloween.worldController.CollisionResponse;
import halloween.worldController.Player;
import halloween.worldController.WorldManager;

/** The rules the play jobs rest on: the clock, scores, input, moving through a stage, rewards. */
public class PlayRulesTest extends GameTest {

	/**
	 * The digger is found by name on each call rather than cached, so a retry that rebuilds the
	 * scene still yields the live node.
	 */
	private Node digger() {
		return SceneGraph.findNode("digger");
	}

	private String time() {
		return text(R.id.text_timeInGame);
	}

	/**
	 * Sends every message first and then runs one 20 ms frame, so the HUD shows the total of all
	 * the decreases together.
	 */
	private void decreaseTime(int times) {
		for (int i = 0; i < times; i++)
			Messenger.send("Decrease-Time", null);
		run(20);
	}

	/**
	 * Each Decrease-Time takes 20 seconds off: 05:00 becomes 04:40, and 13 more (260 s) bring it
	 * to 00:20.
	 */
	@Test
	public void theClockBorrowsAndTimesOutAtZero() throws Exception {
		toPlay(0);
		decreaseTime(1);
		assertEquals("time [04:40]", time());
		decreaseTime(13);
		assertEquals("time [00:20]", time());
		// landing on 00:00 ends the stage on the next tick of the clock
		decreaseTime(1);
		// The state is still 5 right after the clock reaches 00:00, because the stage ends only on
		// the clock's next tick.
		assertEquals(5, state());
		runUntil(7, 1000);
		assertEquals(ga.getString(R.string.game_over_timeout), text(R.id.text_gameover));

		click(R.id.button_retry);
		runUntil(5, 1000);
		assertEquals("time [05:00]", time());
		decreaseTime(14);
		// After 14 decreases the clock reads 00:20, and 5000 ms of play count it down by 5 seconds
		// to 00:15.
		run(5000);
		assertEquals("time [00:15]", time());
		// going below 00:00 ends it at once
		decreaseTime(1);
		// 00:15 minus 20 seconds would be negative, so the clock shows 00:00 and the state turns
		// to 7 within a single 20 ms frame.
		assertEquals("time [00:00]", time());
		run(20);
		assertEquals(7, state());
	}

	/**
	 * After 4000 ms of stage 1 the score is 110. Each Decrease-Score takes 100 off, so 110 becomes
	 * 10, and the next one stops at 0 instead of going to -90.
	 */
	@Test
	public void theScoreNeverGoesBelowZeroAndABeholderTakesBackTheLastKey() throws Exception {
		toPlay(0);
		play(PlayJobsTest.STAGE_1, 0, 4000);
		assertEquals(ga.getString(R.string.score) + " 110", text(R.id.text_scoreInGame));
		Messenger.send("Decrease-Score", null);
		run(20);
		assertEquals(ga.getString(R.string.score) + " 10", text(R.id.text_scoreInGame));
		Messenger.send("Decrease-Score", null);
		run(20);
		assertEquals(ga.getString(R.string.score) + " 0", text(R.id.text_scoreInGame));

		assertEquals(ga.getString(R.string.keys) + " 1/2", text(R.id.text_keysInGame));
		// Add-LastKey takes back the last key collected: the count goes from 1/2 to 0/2 and the
		// key node shows again.
		Messenger.send("Add-LastKey", null);
		run(20);
		assertEquals(ga.getString(R.string.keys) + " 0/2", text(R.id.text_keysInGame));
		assertTrue(SceneGraph.findNode("key").isVisible());
	}

	@Test
	public void inputDuringTheZoomIsDroppedAndASecondKeyTakesOverOnRelease() throws Exception {
		toPlay(0);
		float x = digger().getPosition()[0];
		// Holding D during the first second after toPlay leaves the digger where it was, because
		// input during the zoom is dropped.
		key(KeyEvent.KEYCODE_D, DOWN);
		run(1000);
		assertEquals(x, digger().getPosition()[0], 0.001f);
		key(KeyEvent.KEYCODE_D, UP);

		// With D pressed before A the digger goes right, and on releasing D the A key still held
		// takes over and turns him left.
		key(KeyEvent.KEYCODE_D, DOWN);
		key(KeyEvent.KEYCODE_A, DOWN);
		run(200);
		float right = digger().getPosition()[0];
		assertTrue(right > x);
		key(KeyEvent.KEYCODE_D, UP);
		run(200);
		assertTrue(digger().getPosition()[0] < right);
		key(KeyEvent.KEYCODE_A, UP);
		float stop = digger().getPosition()[0];
		run(200);
		assertEquals(stop, digger().getPosition()[0], 0.001f);

		// a key held when the game is left is let go
		key(KeyEvent.KEYCODE_A, DOWN);
		// Pausing and resuming lets go of the held A key, so the digger stays still afterwards.
		controller.pause();
		controller.resume();
		run(20);
		stop = digger().getPosition()[0];
		run(200);
		assertEquals(stop, digger().getPosition()[0], 0.001f);
	}

	@Test
	public void stairsCarryTheRopeHoldsAndLettingGoFalls() throws Exception {
		toPlay(0);
		// to the stairs and up
		play(new int[][] {{1000, KeyEvent.KEYCODE_D, DOWN}, {2500, KeyEvent.KEYCODE_D, UP},
				{2520, KeyEvent.KEYCODE_W, DOWN}, {4600, KeyEvent.KEYCODE_W, UP}}, 0, 4700);
		// 9.75 is the digger's height after the climb, and it stays the same while he hangs from
		// the rope.
		assertEquals(9.75f, digger().getPosition()[1], 0.05f);
		// left over the gap, hanging on the rope
		key(KeyEvent.KEYCODE_A, DOWN);
		// Walks left one frame at a time until x passes -11, which is over the gap.
		while (digger().getPosition()[0] > -11)
			run(20);
		key(KeyEvent.KEYCODE_A, UP);
		assertEquals(9.75f, digger().getPosition()[1], 0.05f);
		assertEquals("hang", ((com.obsator.droidengine.graphics.primitive.Sprite)digger().getGeom()).getCurrentAnimation().getName());
		// down lets go: he falls to the floor below
		key(KeyEvent.KEYCODE_S, DOWN);
		key(KeyEvent.KEYCODE_S, UP);
		run(2000);
		// Pressing S releases the rope and he drops to 1.75. The state is still 5, so the fall
		// does not end the game.
		assertEquals(1.75f, digger().getPosition()[1], 0.05f);
		assertEquals(5, state());
	}

	@Test
	public void walkingIntoADugHoleFallsOutOfTheStage() throws Exception {
		toPlay(0);
		// The tap on A turns the digger left, Enter digs the tile there, and holding A from 2500
		// ms walks him into the hole.
		play(new int[][] {{1000, KeyEvent.KEYCODE_A, DOWN}, {1020, KeyEvent.KEYCODE_A, UP},
				{1200, KeyEvent.KEYCODE_ENTER, DOWN}, {1220, KeyEvent.KEYCODE_ENTER, UP},
				{2500, KeyEvent.KEYCODE_A, DOWN}}, 0, 3000);
		assertTrue(digger().getPosition()[1] < 0);
		runUntil(7, 3000);
		assertEquals(ga.getString(R.string.game_over_die), text(R.id.text_gameover));
	}

	@Test
	public void theStageEndUnlocksOnlyTheHighestScoreTierReached() throws Exception {
		// 65000 is stored as slot 1's score before the stage starts, so the tier check at the
		// stage's end sees 65000. Only the silver achievement is granted, not bronze or golden.
		ga.getSharedPreferences(UserData.PREF_SLOT_1, Context.MODE_PRIVATE).edit().putLong("score", 65000).commit();
		toPlay(0);
		play(PlayJobsTest.STAGE_1, 0, 15000);
		// Extra time after the stage so the end screen can show the user's total.
		run(5200);
		assertTrue(text(R.id.text_userScore).endsWith(" = 65000"));
		assertTrue(OpenFeint.getAchievements().contains(ga.getString(R.string.achievement_silver_shovel)));
		assertFalse(OpenFeint.getAchievements().contains(ga.getString(R.string.achievement_golden_shovel)));
		assertFalse(OpenFeint.getAchievements().contains(ga.getString(R.string.achievement_bronze_shovel)));
	}

	/**
	 * Waits for game over, watches the rewarded ad, retries, then holds S for 800 ms.
	 */
	private void diedRewardedAndRetried() throws Exception {
		runUntil(7, 20000);
		reward();
		click(R.id.button_retry);
		runUntil(5, 1000);
		play(new int[][] {{1000, KeyEvent.KEYCODE_S, DOWN}, {1800, KeyEvent.KEYCODE_S, UP}}, 0, 2500);
	}

	@Test
	public void aRewardTakesOneKeyLessOfTwoAndNoneOfNone() throws Exception {
		// Here the reward takes a key away only when one is held: with 0/2 it stays at 0/2, and
		// with 2/2 it drops to 1/2.
		toPlay(1);
		diedRewardedAndRetried();
		assertEquals(ga.getString(R.string.keys) + " 0/2", text(R.id.text_keysInGame));

		// both keys this time: left to the first, right to the second
		play(new int[][] {{1000, KeyEvent.KEYCODE_A, DOWN}, {1700, KeyEvent.KEYCODE_A, UP},
				{1720, KeyEvent.KEYCODE_D, DOWN}, {3200, KeyEvent.KEYCODE_D, UP}}, 0, 3500);
		assertEquals(ga.getString(R.string.keys) + " 2/2", text(R.id.text_keysInGame));
		diedRewardedAndRetried();
		assertEquals(ga.getString(R.string.keys) + " 1/2", text(R.id.text_keysInGame));
	}

	/** The mandrake's effect keeps its size; a dig beside no tile finds none, whatever the last found. */
	@Test
	public void theMandrakeEffectKeepsItsSizeAndADigBesideNoTileFindsNone() throws Exception {
		toPlay(0);
		// The player is read through reflection from the running WorldManager.
		Player p = (Player)field(WorldManager.class, play("wm"), "player");
		p.receive("Slow-Enemy", null);
		run(200);
		// After Slow-Enemy and 200 ms the bonus node's x scale is exactly 2.
		assertEquals(2f, SceneGraph.findNode("bonusNode").getSelfScale()[0], 0.001f);

		ArrayList<CollisionEntry> ce = new ArrayList<CollisionEntry>();
		ce.add(hit(digger().findBoundByName("diggControlSphere"), PlayJobsTest.breakTile()));
		String[] solid = {"solid"};
		assertEquals("BREAK", CollisionResponse.tileToBreak(ce, p, "diggControlSphere", solid, true).getString("type"));
		// the first call took the entry out of the list
		assertEquals("NONE", CollisionResponse.tileToBreak(ce, p, "diggControlSphere", solid, true).getString("type"));
	}
}
