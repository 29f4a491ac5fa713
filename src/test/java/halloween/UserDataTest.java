/*
 * Checks UserData's save slots and settings against the shared preferences of a Robolectric
 * application. Slots are 0 to 2: saving fills one slot, an empty slot reads as its slot_N string,
 * and loading an empty slot succeeds with the default name, world 1 and level 0. A save or load
 * with no slot chosen, or with slot 3, fails, and the info lookup returns "error". Settings
 * default to touch input with sounds and vibration on, and they survive resetUserData.
 */
package halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import halloween.loopController.free.R;
import halloween.userController.UserData;

/** Save slots and settings. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest {
	private Context c;

	/**
	 * UserData is used through static calls, so each test starts by calling init().
	 */
	@Before
	public void init() {
		c = RuntimeEnvironment.getApplication();
		UserData.init();
	}

	@Test
	public void eachSlotKeepsItsOwnGameAndAnEmptyOneLoadsANewGame() {
		// In slot 2, world 3 with level 12 shows as "lv: 3-3". Slots 0 and 1, never saved, still
		// show their slot_N names.
		UserData.setCurrentSlot(2);
		UserData.setPlayerName("Cy");
		UserData.setWorld(3);
		UserData.setLevel(12);
		UserData.setScore(4200);
		assertTrue(UserData.saveGameSession(c));
		assertEquals(c.getString(R.string.slot_1), UserData.obtainGameSessionInfo(c, 0));
		assertEquals(c.getString(R.string.slot_2), UserData.obtainGameSessionInfo(c, 1));
		assertEquals("[3] Cy  lv: 3-3\n" + c.getString(R.string.score) + ": 4200", UserData.obtainGameSessionInfo(c, 2));

		// After resetUserData, loading the empty slot 1 succeeds and gives the defaults, and
		// reloading slot 2 brings back its level and score.
		UserData.resetUserData();
		UserData.setCurrentSlot(1);
		assertTrue(UserData.loadGameSession(c));
		assertEquals(c.getString(R.string.player), UserData.getPlayerName());
		assertEquals(1, UserData.getWorld());
		assertEquals(0, UserData.getLevel());
		UserData.setCurrentSlot(2);
		UserData.loadGameSession(c);
		assertEquals(12, UserData.getLevel());
		assertEquals(4200, UserData.getScore());
		UserData.deleteGameSession(c);
		assertEquals(c.getString(R.string.slot_3), UserData.obtainGameSessionInfo(c));
	}

	@Test
	public void noSlotOrOneOutOfRangeIsRefused() {
		// Right after init no slot is chosen, so saving is refused.
		assertFalse(UserData.saveGameSession(c));
		UserData.setCurrentSlot(3);
		assertFalse(UserData.saveGameSession(c));
		assertFalse(UserData.loadGameSession(c));
		assertEquals("error", UserData.obtainGameSessionInfo(c));
		assertEquals("error", UserData.obtainGameSessionInfo(c, -1));
	}

	@Test
	public void settingsAreStoredAndDefaultWhenNoneAre() {
		UserData.loadUserSettings(c);
		assertEquals(UserData.TOUCH, UserData.getInputSystem());
		assertTrue(UserData.isSoundsEnable());
		assertTrue(UserData.isVibEnable());

		// 7 is not an input system, so the value is ignored and the input stays TOUCH.
		UserData.setInputSystem(7);
		assertEquals(UserData.TOUCH, UserData.getInputSystem());
		UserData.setInputSystem(UserData.GAMEPAD);
		UserData.setSoundsEnable(false);
		UserData.setVibEnable(false);
		assertTrue(UserData.saveUserSettings(c));
		// init() clears the settings in memory, so the values checked next can only have come from
		// the saved preferences.
		UserData.init();
		UserData.loadUserSettings(c);
		assertEquals(UserData.GAMEPAD, UserData.getInputSystem());
		assertFalse(UserData.isSoundsEnable());
		assertFalse(UserData.isVibEnable());
		// a game session's end keeps the settings
		UserData.resetUserData();
		assertEquals(UserData.GAMEPAD, UserData.getInputSystem());
	}
}
