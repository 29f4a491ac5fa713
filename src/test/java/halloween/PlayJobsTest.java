/*
 * These tests play the first stage with the scripted STAGE_1 rows, and the last stage with the
 * same rows, since the two share a layout. They check the HUD, camera, dug holes, keys and score
 * in play, then the stage end's score count, score submission, achievements and slot saving. They
 * also check which sounds play and how long the vibrator runs, with sounds and vibration switched
 * on and then off.
 */
package halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.obsator.droidengine.graphics.Camera;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.openfeint.api.OpenFeint;

import halloween.audioController.SoundManager;
import halloween.loopController.free.GameActivity;
import halloween.loopController.free.R;
import halloween.userController.UserData;

/** Playing the first stage (and the last, which is laid out the same) to its end. */
public class PlayJobsTest extends GameTest {
	/** Digs the stone and the breakable tile, takes the diamond and key 1, climbs, takes key 2 and exits. */
	static final int[][] STAGE_1 = {{1000, KeyEvent.KEYCODE_ENTER, DOWN}, {1020, KeyEvent.KEYCODE_ENTER, UP},
			{1340, KeyEvent.KEYCODE_A, DOWN}, {1360, KeyEvent.KEYCODE_A, UP},
			{1480, KeyEvent.KEYCODE_ENTER, DOWN}, {1500, KeyEvent.KEYCODE_ENTER, UP},
			{2520, KeyEvent.KEYCODE_D, DOWN}, {4020, KeyEvent.KEYCODE_D, UP},
			{4040, KeyEvent.KEYCODE_ENTER, DOWN}, {4060, KeyEvent.KEYCODE_ENTER, UP},
			{5080, KeyEvent.KEYCODE_W, DOWN}, {7080, KeyEvent.KEYCODE_W, UP},
			{7100, KeyEvent.KEYCODE_D, DOWN}, {12000, KeyEvent.KEYCODE_D, UP}};

	/**
	 * HUD lines are the label's string, a space and the value, for example the keys label followed
	 * by " 0/2".
	 */
	private String hud(int label, String value) {
		return ga.getString(label) + " " + value;
	}

	/**
	 * Returns the first root child whose solid tag value is "break", or null if there is none.
	 */
	static Node breakTile() {
		for (Node n : SceneGraph.root.getChildren())
			if ("break".equals(n.getStringTagValue("solid")))
				return n;
		return null;
	}

	/** Seconds left on the frozen clock, from "time [0m:ss]". */
	private int secondsLeft() {
		// In "time [04:58]" index 7 holds 4 and indices 9 to 10 hold 58, giving 4 * 60 + 58 = 298.
		// The minute's tens digit is not read.
		String t = text(R.id.text_timeInGame);
		return Integer.parseInt(t.substring(7, 8)) * 60 + Integer.parseInt(t.substring(9, 11));
	}

	@Test
	public void stageOneIsPlayedFromDiggingToTheGate() throws Exception {
		toPlay(0);
		assertEquals(hud(R.string.stage, "1-1"), text(R.id.text_worldInGame));
		assertEquals(hud(R.string.time, "[05:00]"), text(R.id.text_timeInGame));
		assertEquals(hud(R.string.keys, "0/2"), text(R.id.text_keysInGame));
		assertEquals(hud(R.string.score, "0"), text(R.id.text_scoreInGame));
		Node digger = SceneGraph.findNode("digger");
		float x = digger.getPosition()[0];

		play(STAGE_1, 0, 2500);
		// After 2.5 s the camera's z is 35 and the clock shows two whole seconds gone.
		assertEquals(35f, Camera.getPosition()[2], 0.01f);
		assertEquals("time [04:58]", text(R.id.text_timeInGame));
		Node tile = breakTile();
		// The dug tile carries the ghost tag while the hole is open.
		assertTrue(tile.getBounds().get(0).hasTag("ghost"));
		play(STAGE_1, 2500, 6500);
		// By 6.5 s the digger has climbed more than 5 and moved more than 10 to the right, and the
		// gate is still not visible with one key taken.
		assertTrue(digger.getPosition()[0] > x + 10);
		assertTrue(digger.getPosition()[1] > 5);
		// the hole closes 4 s after the dig
		assertFalse(tile.getBounds().get(0).hasTag("ghost"));
		assertEquals(hud(R.string.keys, "1/2"), text(R.id.text_keysInGame));
		assertFalse(SceneGraph.findNode("gate").isVisible());

		play(STAGE_1, 6500, 15000);
		// The script ends in state 6 with both keys and 120 points, the digger standing at y 9.75.
		assertEquals(6, state());
		assertEquals(hud(R.string.keys, "2/2"), text(R.id.text_keysInGame));
		assertEquals(hud(R.string.score, "120"), text(R.id.text_scoreInGame));
		assertEquals(9.75f, digger.getPosition()[1], 0.05f);
	}

	@Test
	public void stageEndCountsScoresSubmitsAndSavesTheSlot() throws Exception {
		toPlay(0);
		play(STAGE_1, 0, 15000);
		assertEquals(6, state());
		// Three points for each second left: with 290 s left the bonus is 870 and the total 990.
		int bonus = 3 * secondsLeft();
		int total = 120 + bonus;
		run(5200);
		assertEquals(ga.getString(R.string.stage_complete), text(R.id.text_stageComplete));
		// Your score reads 0 because slot 1 was saved with no score.
		assertEquals(ga.getString(R.string.your_score) + " = 0", text(R.id.text_userScore));
		assertEquals(ga.getString(R.string.stage_score) + " = 120", text(R.id.text_stageScore));
		assertEquals(ga.getString(R.string.bonus_time) + " = " + bonus, text(R.id.text_bonusTime));
		assertEquals(ga.getString(R.string.total_score) + " = " + total, text(R.id.text_totalScore2));
		// The last score sent to OpenFeint is the stage total.
		assertEquals(Long.valueOf(total), OpenFeint.getScores().get(OpenFeint.getScores().size() - 1));
		// every diamond of stage 1-1 was taken
		assertTrue(OpenFeint.getAchievements().contains(ga.getString(R.string.achievement_stage_11_diamonds_collector)));
		// The ok button appears only after a further second.
		assertFalse(shown(R.id.button_ok2));
		run(1000);
		click(R.id.button_ok2);
		runUntil(4, 1000);
		SharedPreferences slot = ga.getSharedPreferences(UserData.PREF_SLOT_1, Context.MODE_PRIVATE);
		// The saved slot moves on to level 1 and stores the total as its score.
		assertEquals(1, slot.getInt("level", -1));
		assertEquals(total, slot.getLong("score", -1));
		assertEquals(1, UserData.getLevel());
	}

	@Test
	public void lastStageCompletesTheGameThenCongratulationsAndCredits() throws Exception {
		toPlay(24);
		// Level 24 is world 5, shown as stage 5-5.
		assertEquals(hud(R.string.stage, "5-5"), text(R.id.text_worldInGame));
		play(STAGE_1, 0, 15000);
		assertEquals(6, state());
		int total = 120 + 3 * secondsLeft();
		run(6200);
		// On the last stage ok leads to the congratulations screen (8) instead of the map.
		assertEquals(ga.getString(R.string.game_complete), text(R.id.text_stageComplete));
		click(R.id.button_ok2);
		runUntil(8, 1000);
		assertTrue(shown(R.id.text_congrats));
		assertEquals(ga.getString(R.string.total_score2) + " " + total, text(R.id.text_totalScore));
		assertTrue(OpenFeint.getAchievements().contains(ga.getString(R.string.achievement_game_complete)));
		// Congratulations last at least 7 s and credits (9) follow within 2 s. Credits last at
		// least 14 s before the title returns with no slot chosen.
		run(7000);
		assertEquals(8, state());
		runUntil(9, 2000);
		assertTrue(shown(R.id.text_credits));
		run(14000);
		assertEquals(9, state());
		runUntil(0, 2000);
		assertEquals(-1, UserData.getCurrentSlot());
	}

	@Test
	public void soundsPlayOnTheirEventsAndWorldTracksAlternate() throws Exception {
		toPlay(0);
		// The first stage plays with musicSwitch off.
		assertFalse((Boolean)field(SoundManager.class, null, "musicSwitch"));
		assertTrue(music().isPlaying());
		// the crow sets off within 35 s, takes some 9 s to fly over the digger standing still and
		// drops its bonus on him
		run(45000);
		// Either pickup sound counts as the crow's drop.
		assertTrue(played(R.raw.crow));
		assertTrue(played(R.raw.bonus) || played(R.raw.mandragora));
		// No key is taken before the script runs.
		assertFalse(played(R.raw.key));
		play(STAGE_1, 0, 15000);
		assertTrue(played(R.raw.dig));
		assertTrue(played(R.raw.dig_unbreak));
		assertTrue(played(R.raw.key));
		assertTrue(played(R.raw.diamond));
		// the last thing to buzz: the gate
		assertEquals(50, shadowOf(GameActivity.vibrator).getMilliseconds());
		run(7000);
		click(R.id.button_ok2);
		runUntil(4, 1000);
		key(KeyEvent.KEYCODE_DPAD_CENTER, DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER, UP);
		runUntil(5, 1000);
		// Entering the next stage turns musicSwitch on, while music keeps playing.
		assertTrue((Boolean)field(SoundManager.class, null, "musicSwitch"));
		assertTrue(music().isPlaying());
	}

	@Test
	public void nothingPlaysOrBuzzesWithSoundsAndVibrationOff() throws Exception {
		// The settings are written before a new activity is built, because they are read in
		// onCreate.
		ga.getSharedPreferences("user-settings", Context.MODE_PRIVATE).edit().putBoolean("soundsEnable", false)
				.putBoolean("vibEnable", false).commit();
		closeGame();
		controller = org.robolectric.Robolectric.buildActivity(GameActivity.class).setup();
		ga = controller.get();
		toPlay(0);
		play(STAGE_1, 0, 15000);
		assertEquals(6, state());
		// With sounds off, no music player is ever made.
		assertEquals(null, music());
		assertFalse(played(R.raw.key));
		assertFalse(played(R.raw.dig));
		assertEquals(0, shadowOf(GameActivity.vibrator).getMilliseconds());
	}
}
