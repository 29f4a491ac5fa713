/*
 * These tests walk the menus from the logo (state 10) through the title (0), settings (1), slots
 * (2), how to play (3) and the map (4) into play (5), and exercise the activity's pause, resume
 * and destroy. Every step goes through GameTest, whose click runs three frames after each press
 * and whose runUntil fails if a state is not reached in time. Save slots are prepared by writing
 * their shared preferences before the slot screen reads them.
 */
package halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obsator.droidengine.graphics.SceneGraph;
import com.openfeint.api.OpenFeint;

import ads.Ads;
import halloween.loopController.free.R;
import halloween.userController.UserData;

/** The jobs of the menus, from the logo to the map, and the activity's life. */
public class MenuJobsTest extends GameTest {

	/**
	 * Waits for the title buttons to appear, opens settings and waits for state 1.
	 */
	private void toSettings() throws Exception {
		toTitle();
		click(R.id.button_settings);
		runUntil(1, 1000);
	}

	@Test
	public void startShowsLogoThenTitleWithMusic() throws Exception {
		// The logo stays for at least 5 s and the title follows within a further 1.5 s. The
		// title's buttons are still hidden 1.5 s in and visible 2.5 s in.
		assertNotNull(OpenFeint.getSettings());
		assertEquals(10, state());
		run(5000);
		assertEquals(10, state());
		runUntil(0, 1500);
		assertFalse(shown(R.id.button_start));
		run(1500);
		assertFalse(shown(R.id.button_start));
		run(1000);
		assertTrue(shown(R.id.button_start));
		assertTrue(shown(R.id.button_settings));
		assertTrue(shown(R.id.button_openfeint));
		assertTrue(shown(R.id.button_moreGames));
		assertTrue(music().isPlaying());
	}

	@Test
	public void titleButtonsLeadOnAndBackLeavesOnlyOnceShown() throws Exception {
		runUntil(0, 7000);
		// Back pressed before the title buttons appear does not finish the activity, because the
		// title does not allow exiting yet.
		ga.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ga.isFinishing());
		run(3500);

		click(R.id.button_openfeint);
		// The dashboard opens as a dialog and must be dismissed so later clicks reach the
		// activity.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		click(R.id.button_moreGames);
		Intent store = shadowOf(ga).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent's URI is built from the package name.
		assertTrue(store.getData().toString().contains(ga.getPackageName()));
		int clicks = Ads.clicks;
		// The banner id is looked up by name, and a click on it must raise the Ads click count by
		// exactly one.
		int banner = ga.getResources().getIdentifier("ad1_view", "id", ga.getPackageName());
		assertTrue(shown(banner));
		click(banner);
		assertEquals(clicks + 1, Ads.clicks);

		click(R.id.button_settings);
		runUntil(1, 1000);
		click(R.id.button_ok1);
		runUntil(0, 1000);
		run(200);
		click(R.id.button_start);
		runUntil(2, 1000);
		assertTrue(shown(R.id.button_saveSlot1));
		click(R.id.button_back1);
		runUntil(0, 1000);
		run(200);
		// Back on the title, once its buttons are shown, finishes the activity.
		ga.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ga.isFinishing());
	}

	@Test
	public void settingsToggleAndAreStoredForTheNextStart() throws Exception {
		toSettings();
		// no gamepad or d-pad here: touch stays
		assertEquals(ga.getString(R.string.play_with2), text(R.id.button_playWith));
		click(R.id.button_playWith);
		assertEquals(ga.getString(R.string.play_with2), text(R.id.button_playWith));
		assertEquals(UserData.TOUCH, UserData.getInputSystem());

		assertEquals(ga.getString(R.string.sounds_on), text(R.id.button_sounds));
		// The sounds button switches both ways: off stops the music and on restarts it. The third
		// click leaves sounds off for the stored check.
		click(R.id.button_sounds);
		assertEquals(ga.getString(R.string.sounds_off), text(R.id.button_sounds));
		assertFalse(music().isPlaying());
		click(R.id.button_sounds);
		assertTrue(music().isPlaying());
		click(R.id.button_sounds);
		click(R.id.button_vibrations);
		assertEquals(ga.getString(R.string.vibration_off), text(R.id.button_vibrations));
		click(R.id.button_ok1);
		runUntil(0, 1000);
		// After ok the choice is in the "user-settings" preferences, where soundsEnable defaults
		// to true when missing.
		assertFalse(ga.getSharedPreferences("user-settings", Context.MODE_PRIVATE).getBoolean("soundsEnable", true));

		closeGame();
		// A new activity loads the user settings in onCreate, so both switches read back as off.
		controller = Robolectric.buildActivity(halloween.loopController.free.GameActivity.class).setup();
		ga = controller.get();
		assertFalse(UserData.isSoundsEnable());
		assertFalse(UserData.isVibEnable());
	}

	@Test
	@Config(qualifiers = "qwerty")
	public void withAKeyboardPlayWithSwitchesBetweenGamepadAndTouch() throws Exception {
		// With the qwerty qualifier the button starts on play_with, and each click flips between
		// TOUCH and GAMEPAD.
		toSettings();
		assertEquals(ga.getString(R.string.play_with), text(R.id.button_playWith));
		click(R.id.button_playWith);
		assertEquals(ga.getString(R.string.play_with2), text(R.id.button_playWith));
		assertEquals(UserData.TOUCH, UserData.getInputSystem());
		click(R.id.button_playWith);
		assertEquals(ga.getString(R.string.play_with), text(R.id.button_playWith));
		assertEquals(UserData.GAMEPAD, UserData.getInputSystem());
	}

	@Test
	public void slotsShowEmptyOrSavedGameAndLeadOn() throws Exception {
		// Slot 2 holds world 2 at level 7. With levels counted from 0 and five to a world, that is
		// the third stage of world 2, so it reads lv: 2-3.
		ga.getSharedPreferences(UserData.PREF_SLOT_2, Context.MODE_PRIVATE).edit().putString("playerName", "Ann")
				.putInt("world", 2).putInt("level", 7).putLong("score", 1500).commit();
		toSlots();
		assertEquals(ga.getString(R.string.slot_1), text(R.id.button_saveSlot1));
		assertEquals("[2] Ann  lv: 2-3\n" + ga.getString(R.string.score) + ": 1500", text(R.id.button_saveSlot2));
		assertEquals(ga.getString(R.string.slot_3), text(R.id.button_saveSlot3));

		// Empty slot 1 goes to how to play (3), and back2 returns to the slots. Used slot 2 goes
		// straight to the map (4) and loads its world and level.
		click(R.id.button_saveSlot1);
		runUntil(3, 1000);
		assertEquals(0, UserData.getCurrentSlot());
		click(R.id.button_back2);
		runUntil(2, 1000);
		click(R.id.button_saveSlot2);
		runUntil(4, 1000);
		assertEquals(1, UserData.getCurrentSlot());
		assertEquals(7, UserData.getLevel());
		assertEquals(2, UserData.getWorld());
	}

	@Test
	public void howToPlayPagesThroughToTheMap() throws Exception {
		toSlots();
		click(R.id.button_saveSlot3);
		runUntil(3, 1000);
		// Four next clicks keep state 3, and the last page's button reads done. Back2 steps back
		// one page, and two more nexts reach the map.
		for (int page = 1; page < 5; page++) {
			assertEquals(ga.getString(R.string.next), text(R.id.button_next));
			click(R.id.button_next);
			assertEquals(3, state());
		}
		assertEquals(ga.getString(R.string.done), text(R.id.button_next));
		click(R.id.button_back2);
		assertEquals(ga.getString(R.string.next), text(R.id.button_next));
		click(R.id.button_next);
		click(R.id.button_next);
		runUntil(4, 1000);
		assertTrue(shown(R.id.text_map));
	}

	@Test
	public void mapBlinksTheHeadAndATapStartsTheLevel() throws Exception {
		toSlots();
		// A player name alone makes slot 1's label differ from the empty one, so the slot opens on
		// the map.
		ga.getSharedPreferences(UserData.PREF_SLOT_1, Context.MODE_PRIVATE).edit().putString("playerName", "Bo").commit();
		click(R.id.button_saveSlot1);
		runUntil(4, 1000);
		boolean seen = SceneGraph.findNode("HeadNode").isVisible();
		run(520);
		// Within 520 ms the head's visibility has flipped at least once.
		assertFalse(seen == SceneGraph.findNode("HeadNode").isVisible());
		long now = SystemClock.uptimeMillis();
		// A touch down and up on the game view become touch inputs, which start the level.
		ga.findViewById(R.id.glview).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ga.findViewById(R.id.glview).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		runUntil(5, 1000);
	}

	@Test
	public void backKeyDuringPlayReturnsToTheTitle() throws Exception {
		toSlots();
		click(R.id.button_saveSlot1);
		runUntil(3, 1000);
		for (int page = 0; page < 5; page++)
			click(R.id.button_next);
		runUntil(4, 1000);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 2);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 3);
		runUntil(5, 1000);
		run(500);
		// Half a second into play the on-screen d-pad is visible, since this test's input system
		// is touch.
		assertTrue(shown(R.id.button_dOk));
		ga.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runUntil(0, 1000);
		// Back in play returns to the title without finishing, hides the d-pad and clears the
		// slot.
		assertFalse(ga.isFinishing());
		assertFalse(shown(R.id.button_dOk));
		assertEquals(-1, UserData.getCurrentSlot());
	}

	@Test
	public void leavingPausesTheGameAndMusicAndClosingReleasesSounds() throws Exception {
		toTitle();
		controller.pause();
		assertFalse(music().isPlaying());
		// The loop is paused, so ten seconds pass without effect and the start click made while
		// paused leaves state 0.
		run(10000);
		assertFalse(shown(R.id.button_saveSlot1));
		click(R.id.button_start);
		run(2000);
		assertEquals(0, state());
		controller.resume();
		assertTrue(music().isPlaying());
		// After resume the music plays again and the pending start click takes effect.
		runUntil(2, 1000);
		controller.pause().stop().destroy();
		// Destroying the activity releases the sound pool, leaving SoundManager's sp null.
		assertEquals(null, field(halloween.audioController.SoundManager.class, null, "sp"));
	}
}
