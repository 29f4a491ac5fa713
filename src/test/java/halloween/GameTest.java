package halloween;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obsator.droidengine.core.FSMTask;
import com.obsator.droidengine.core.GameInput;
import com.obsator.droidengine.core.GameLoop;
import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.CollisionEntry;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;

import halloween.audioController.SoundManager;
import halloween.loopController.free.GameActivity;
import halloween.loopController.free.R;
import halloween.userController.UserData;

/**
 * Runs the game as GameActivity, the way its host does, with the looper's clock as game time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/** Input states of a key: pressed, released. */
	protected static final int DOWN = GameInput.STATE_DOWN, UP = GameInput.STATE_UP;

	protected ActivityController<GameActivity> controller;
	protected GameActivity ga;

	@Before
	public void startGame() throws Exception {
		// the engine's statics outlive an activity within one test run
		((Map<?, ?>)field(Messenger.class, null, "receivers")).clear();
		SceneGraph.clearSceneGraph(true, true, true, true);
		GameActivity.rewardReceived = false;
		GameActivity.showRewardDialog = false;
		// every sound resource can be played, for an hour before it loops
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		ga = controller.get();
	}

	@After
	public void closeGame() {
		if (!ga.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** What the play state holds under that name (its world or enemy manager). */
	protected Object play(String name) throws Exception {
		return field(halloween.loopController.free.PlayState.class, currentState(), name);
	}

	/** A node of one bound with that tag, placed at x, y with half-extents w, h. */
	protected static Node tile(String tag, float x, float y, float w, float h) {
		Node n = new Node(tag);
		n.setPosition(x, y, 0);
		BQuad q = new BQuad(0, tag + "Bound", w, h);
		q.setTag(tag, "1");
		n.setBound(q);
		return n;
	}

	/** The collision the engine reports when the bound meets the node. */
	protected static CollisionEntry hit(BoundingVolume from, Node into) throws Exception {
		Constructor<CollisionEntry> c = CollisionEntry.class.getDeclaredConstructor(BoundingVolume.class, Node.class,
				ArrayList.class);
		c.setAccessible(true);
		return c.newInstance(from, into, new ArrayList<BoundingVolume>(into.getBounds()));
	}

	private GameState currentState() throws Exception {
		return ((FSMTask)field(GameActivity.class, ga, "fsm")).getCurrentState();
	}

	protected int state() throws Exception {
		return currentState().getStateId();
	}

	protected void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs until the state is reached, and fails if it is not within maxMs. */
	protected void runUntil(int stateId, long maxMs) throws Exception {
		for (long t = 0; t < maxMs && state() != stateId; t += GameLoop.FRAME_MS)
			run(GameLoop.FRAME_MS);
		assertEquals(stateId, state());
	}

	protected void toTitle() throws Exception {
		runUntil(0, 7000);
		// the buttons pop up after 2 s and fade in for 1 s
		run(3500);
	}

	protected void toSlots() throws Exception {
		toTitle();
		click(R.id.button_start);
		runUntil(2, 1000);
	}

	/** From the title through slot 1, saved at that stage (0..24), and its map into play. */
	protected void toPlay(int level) throws Exception {
		ga.getSharedPreferences(UserData.PREF_SLOT_1, Context.MODE_PRIVATE).edit().putString("playerName", "Al")
				.putInt("world", level / 5 + 1).putInt("level", level).commit();
		toSlots();
		click(R.id.button_saveSlot1);
		runUntil(4, 1000);
		key(KeyEvent.KEYCODE_DPAD_CENTER, DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER, UP);
		runUntil(5, 1000);
	}

	/**
	 * Plays {ms after entering play, key, input state} rows from fromMs while in play, until
	 * untilMs.
	 */
	protected void play(int[][] script, long fromMs, long untilMs) throws Exception {
		int next = 0;
		while (next < script.length && script[next][0] < fromMs)
			next++;
		for (long t = fromMs; t < untilMs && state() == 5; t += GameLoop.FRAME_MS) {
			for (; next < script.length && script[next][0] <= t; next++)
				GameLoop.queueInput(new GameInput(GameInput.SOURCE_KEY, script[next][1], script[next][2]));
			run(GameLoop.FRAME_MS);
		}
	}

	/** Watches the rewarded ad to its end. */
	protected void reward() {
		click(R.id.button_reward);
		((AlertDialog)ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		run(100);
	}

	protected void click(int id) {
		ga.findViewById(id).performClick();
		run(GameLoop.FRAME_MS * 3);
	}

	protected void key(int keyCode, int inputState) {
		GameLoop.queueInput(new GameInput(GameInput.SOURCE_KEY, keyCode, inputState));
		run(GameLoop.FRAME_MS);
	}

	protected String text(int id) {
		return ((TextView)ga.findViewById(id)).getText().toString();
	}

	protected boolean shown(int id) {
		return ga.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static MediaPlayer music() throws Exception {
		return (MediaPlayer)field(SoundManager.class, null, "currentMusic");
	}

	protected static boolean played(int rawId) throws Exception {
		return shadowOf((SoundPool)field(SoundManager.class, null, "sp")).wasResourcePlayed(rawId);
	}
}
