/*
 * Each test starts a fresh GameActivity through GameTest, loads slot 1 at a stage with toPlay, and
 * then drives the hunters' stage. It either lets looper time pass, feeds scripted key rows, or
 * calls the collision responses directly on a hunter's bounds. State 5 is play and 7 is game over,
 * and most tests end by standing still until a hunter catches the digger.
 */
package halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.obsator.droidengine.graphics.CollisionEntry;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;

import ads.Ads;
import halloween.enemyController.Enemy;
import halloween.enemyController.EnemyCollisionResponse;
import halloween.enemyController.EnemyManager;
import halloween.loopController.free.GameActivity;
import halloween.loopController.free.R;
import halloween.userController.UserData;

/** The hunters' stage: the hunters, being caught, and the game over screen. */
public class EnemyJobsTest extends GameTest {
	/** Walks right onto the key at x -6 and stops. */
	static final int[][] TAKE_KEY = {{1000, KeyEvent.KEYCODE_D, DOWN}, {1800, KeyEvent.KEYCODE_D, UP}};

	/**
	 * Gives the hunters up to 20 s to reach a digger who no longer moves, and fails unless state 7
	 * comes with the death text on the game over layout.
	 */
	private void standUntilCaught() throws Exception {
		runUntil(7, 20000);
		assertEquals(ga.getString(R.string.game_over_die), text(R.id.text_gameover));
		assertTrue(shown(R.id.layout_gameover));
	}

	@Test
	public void aHunterComesAlongTheAiNodesAndHisTouchKills() throws Exception {
		toPlay(1);
		String[] hunters = {"zombie", "skeleton", "jason", "vampire", "demon"};
		// Each hunter's start x, indexed like the names, so that after 9 s every one can be
		// checked to have moved more than 20 units to the left.
		float[] x = new float[hunters.length];
		for (int i = 0; i < hunters.length; i++)
			x[i] = SceneGraph.findNode(hunters[i]).getAbsolutePosition()[0];
		run(9000);
		assertEquals(5, state());
		// all of them set off toward the digger; the zombie, first, comes down the stairs and
		// along the lower corridor
		for (int i = 0; i < hunters.length; i++)
			assertTrue(hunters[i], SceneGraph.findNode(hunters[i]).getAbsolutePosition()[0] < x[i] - 20);
		Node zombie = SceneGraph.findNode("zombie");
		assertTrue(zombie.getAbsolutePosition()[1] < 3);
		standUntilCaught();
		assertTrue(SceneGraph.findNode("graveNode").isVisible());
	}

	@Test
	public void aHunterFallsIntoADugHoleAndIsHeldThere() throws Exception {
		toPlay(1);
		// One dig at 7 s, released 20 ms later. By 12 s the zombie should be at x -10 within 0.2,
		// below y 0, and tagged blocked on his first bound.
		play(new int[][] {{7000, KeyEvent.KEYCODE_ENTER, DOWN}, {7020, KeyEvent.KEYCODE_ENTER, UP}}, 0, 12000);
		assertEquals(5, state());
		Node zombie = SceneGraph.findNode("zombie");
		assertEquals(-10f, zombie.getAbsolutePosition()[0], 0.2f);
		assertTrue(zombie.getAbsolutePosition()[1] < 0);
		assertTrue(zombie.getBounds().get(0).hasTag("blocked"));
		// Two more seconds with play still going on shows the hole holds him instead of letting
		// him through.
		run(2000);
		assertEquals(5, state());
		// the tile comes back and pushes him out
		standUntilCaught();
	}

	@Test
	public void gameOverRetriesAbortsAndShowsAnAdEverySecondTime() throws Exception {
		toPlay(1);
		// The interstitial count before play: the first game over must leave it unchanged and the
		// second must raise it by one.
		int interstitials = Ads.interstitials;
		standUntilCaught();
		assertEquals(interstitials, Ads.interstitials);
		click(R.id.button_retry);
		runUntil(5, 1000);
		// Level 1 is world 1, shown as stage 1-2, so the retry keeps the stage.
		assertEquals(ga.getString(R.string.stage) + " 1-2", text(R.id.text_worldInGame));
		standUntilCaught();
		assertEquals(interstitials + 1, Ads.interstitials);
		click(R.id.button_abort);
		runUntil(0, 1000);
		assertFalse(shown(R.id.layout_gameover));
		// Abort leaves no slot chosen and resets the level to 0.
		assertEquals(-1, UserData.getCurrentSlot());
		assertEquals(0, UserData.getLevel());
	}

	@Test
	public void aRewardStartsTheNextTryWithTheKeyTaken() throws Exception {
		toPlay(1);
		play(TAKE_KEY, 0, 3000);
		assertEquals(ga.getString(R.string.keys) + " 1/2", text(R.id.text_keysInGame));
		standUntilCaught();
		reward();
		run(100);
		assertEquals("Reward received!\nPlay again to use it.",
				shadowOf((AlertDialog)ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		click(R.id.button_retry);
		runUntil(5, 1000);
		// The retry starts again with no keys, and the rewarded key is only added later, after
		// which the reward flag is cleared.
		assertEquals(ga.getString(R.string.keys) + " 0/2", text(R.id.text_keysInGame));
		// the keys go once the digger has been busy for half a second (here pressing down)
		play(new int[][] {{1000, KeyEvent.KEYCODE_S, DOWN}, {1800, KeyEvent.KEYCODE_S, UP}}, 0, 2500);
		assertEquals(ga.getString(R.string.keys) + " 1/2", text(R.id.text_keysInGame));
		assertFalse(GameActivity.rewardReceived);
	}

	/** A stairs top grounds a hunter whatever he touches after it; on a rope his bound's top is at its middle. */
	@Test
	public void aHunterStandsOnAStairsTopAndHangsByHisBound() throws Exception {
		toPlay(1);
		Enemy zombie = null;
		// The zombie's Enemy is found by matching its node against the enemy manager's private
		// list.
		for (Enemy e : (ArrayList<Enemy>)field(EnemyManager.class, play("em"), "enemies"))
			if (e.getNode() == SceneGraph.findNode("zombie"))
				zombie = e;
		BQuad body = (BQuad)zombie.getNode().findBoundByName(zombie.name + "Bound");
		float x = body.finalPosition[0], y = body.finalPosition[1];
		ArrayList<CollisionEntry> ce = new ArrayList<CollisionEntry>();
		BQuad feet = (BQuad)zombie.getNode().findBoundByName(zombie.name + "GravityControlBound");
		// The feet touch one stairs tile 1.85 below the body and another 1.05 to its right at the
		// same height. Even with that side contact, the state must come out 0.
		ce.add(hit(feet, tile("stairs", x, y - 1.85f, 0.5f, 0.5f)));
		ce.add(hit(feet, tile("stairs", x + 1.05f, y, 0.5f, 0.5f)));
		EnemyCollisionResponse.enemyOnGround(ce, zombie, zombie.name + "GravityControlBound", new String[] {"stairs", "solid"}, true);
		assertEquals(0, zombie.collisionState);

		// A rope with half-height 0.4 sits 1.2 above the body. Once the bound transforms are
		// applied, finalPosition y plus yExtent must equal y + 1.2.
		ce.add(hit(body, tile("rope", x, y + 1.2f, 2, 0.4f)));
		EnemyCollisionResponse.enemyOnRope(ce, zombie, zombie.name + "Bound", new String[] {"rope"}, true);
		SceneGraph.applyBoundsTransformations();
		assertEquals(y + 1.2f, body.finalPosition[1] + body.yExtent, 0.001f);
	}
}
