/*
 * Holds the player's settings and the current game session in static fields and persists them with
 * Android SharedPreferences. Settings go to one preferences file, and sessions go to one of three
 * slot files chosen by currentSlot (0 to 2, with -1 meaning none). init sets defaults from the
 * hardware, loadUserSettings and saveUserSettings move the settings, and the session methods read,
 * write, clear or describe the selected slot. Each session method first checks the slot range and
 * does nothing, returns false or returns "error" when it is out of range, so setCurrentSlot must
 * be called before them.
 */
package halloween.userController;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.InputDevice;

import com.obsator.droidengine.utility.DeviceConfiguration;

import halloween.loopController.free.R;

import java.util.ArrayList;

public final class UserData
{	
	/**
	 * Preference file names: one for settings and one per save slot; slot index 0, 1 and 2 maps to
	 * slot1, slot2 and slot3.
	 */
	public static final String PREF_USER_SETTINGS = "user-settings";
	public static final String PREF_SLOT_1 = "save-slot1";
	public static final String PREF_SLOT_2 = "save-slot2";
	public static final String PREF_SLOT_3 = "save-slot3";
	
	public static final int DIFFICULTY_EASY = 0;	
	public static final int DIFFICULTY_NORMAL = 1;	
	public static final int DIFFICULTY_HARD = 2;	

	/**
	 * Input-system codes; setInputSystem accepts only these three values.
	 */
	public static final int DPAD = 0;
	public static final int TOUCH = 1;
	public static final int GAMEPAD = 2;
	
	private static boolean soundsEnable;
	private static boolean vibEnable;
	private static int difficultyLevel;
	private static String playerName;
	private static long score;
	private static int world;
	private static int level;
	/**
	 * Save-slot index 0 to 2, or -1 when no slot is chosen, as set by init and resetUserData.
	 */
	private static int currentSlot;
	private static int inputSystem;

	/**
	 * Sets defaults without touching storage. The input system is GAMEPAD if a game controller,
	 * dpad or qwerty keyboard is reported, otherwise TOUCH. Sounds are on only when
	 * DeviceConfiguration.hasHWGL is true, and no slot is selected.
	 */
	public static final void init() 
	{
		if (!isGamepadSupported() && !isDPadSupported()) {
			inputSystem = TOUCH;
		} else {
			inputSystem = GAMEPAD;
		}
		
		if(DeviceConfiguration.hasHWGL) soundsEnable = true; 
		else soundsEnable = false;
		vibEnable = true;
		difficultyLevel = DIFFICULTY_NORMAL;
		playerName = "";
		score = 0;
		world = 1;
		level = 0;
		currentSlot = -1;
	}

	public static final boolean saveUserSettings(Context ga)
	{
		SharedPreferences prefs = ga.getSharedPreferences(PREF_USER_SETTINGS, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("inputSystem", inputSystem);
		ed.putBoolean("soundsEnable", soundsEnable);
		ed.putBoolean("vibEnable", vibEnable);
		ed.putInt("difficultyLevel", difficultyLevel);
		// commit writes synchronously, and its result, true on success, is returned to the caller.
		return ed.commit();
	}

	public static final void loadUserSettings(Context ga)
	{
		SharedPreferences prefs = ga.getSharedPreferences(PREF_USER_SETTINGS, Context.MODE_PRIVATE);
		// A stored choice wins; the hardware check only picks the default used when nothing has
		// been saved yet.
		if (!isGamepadSupported() && !isDPadSupported()) {
			inputSystem = prefs.getInt("inputSystem", TOUCH);
		} else {
			inputSystem = prefs.getInt("inputSystem", GAMEPAD);
		}
		soundsEnable = prefs.getBoolean("soundsEnable", DeviceConfiguration.hasHWGL);
		vibEnable = prefs.getBoolean("vibEnable", true);
		difficultyLevel = prefs.getInt("difficultyLevel", DIFFICULTY_NORMAL);
	}

	public static final boolean saveGameSession(Context ga)
	{
		// An out-of-range slot, including the -1 left by init or resetUserData, writes nothing and
		// returns false.
		if ((currentSlot < 0) || (currentSlot > 2)) {
			return false;
		}
		SharedPreferences prefs = null;
		if (currentSlot == 0) {
			prefs = ga.getSharedPreferences(PREF_SLOT_1, Context.MODE_PRIVATE);	
		} else if (currentSlot == 1) {
			prefs = ga.getSharedPreferences(PREF_SLOT_2, Context.MODE_PRIVATE);	
		} else {
			prefs = ga.getSharedPreferences(PREF_SLOT_3, Context.MODE_PRIVATE);	
		}
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("playerName", playerName);
		ed.putInt("world", world);
		ed.putInt("level", level);
		ed.putLong("score", score);
		return ed.commit();
	}

	public static final boolean loadGameSession(Context ga) 
	{
		if ((currentSlot < 0) || (currentSlot > 2)) {
			return false;
		}
		SharedPreferences prefs = null;
		if (currentSlot == 0) {
			prefs = ga.getSharedPreferences(PREF_SLOT_1, Context.MODE_PRIVATE);	
		} else if (currentSlot == 1) {
			prefs = ga.getSharedPreferences(PREF_SLOT_2, Context.MODE_PRIVATE);	
		} else {
			prefs = ga.getSharedPreferences(PREF_SLOT_3, Context.MODE_PRIVATE);	
		}			
		// Missing keys fall back to the same values resetUserData uses, except the name, which
		// comes from the player string resource; true is returned even when the slot file is
		// empty.
		playerName = prefs.getString("playerName", ga.getString(R.string.player));
		world = prefs.getInt("world", 1);
		level = prefs.getInt("level", 0);
		score = prefs.getLong("score", 0);
		return true;
	}

	public static final void deleteGameSession(Context ga)
	{
		if ((currentSlot < 0) || (currentSlot > 2)) {
			return;
		}
		SharedPreferences prefs = null;
		if (currentSlot == 0) {
			prefs = ga.getSharedPreferences(PREF_SLOT_1, Context.MODE_PRIVATE);	
		} else if (currentSlot == 1) {
			prefs = ga.getSharedPreferences(PREF_SLOT_2, Context.MODE_PRIVATE);	
		} else {
			prefs = ga.getSharedPreferences(PREF_SLOT_3, Context.MODE_PRIVATE);	
		}
		// clear empties the whole slot file, so obtainGameSessionInfo shows the slot's placeholder
		// text afterwards; the commit result is not reported.
		SharedPreferences.Editor ed = prefs.edit();
		ed.clear(); // clear the saved data
		ed.commit();
	}

	/**
	 * Builds the menu label for a given slot without changing currentSlot. A slot with no stored
	 * player name gets its placeholder string. Otherwise, slot 1 with name P, world 2, level 7 and
	 * score 1500 gives "[2] P  lv: 2-3", then a new line with the score label and ": 1500". The
	 * level is shown modulo 5 plus 1: 7 % 5 = 2, and 2 + 1 = 3.
	 */
	public static final String obtainGameSessionInfo(Context ga, int slot)
	{
		String slotInfo;
		if ((slot < 0) || (slot > 2)) {
			return "error";
		}
		
		SharedPreferences prefs = null;
		if (slot == 0) {
			prefs = ga.getSharedPreferences(PREF_SLOT_1, Context.MODE_PRIVATE);	
		} else if (slot == 1) {
			prefs = ga.getSharedPreferences(PREF_SLOT_2, Context.MODE_PRIVATE);	
		} else {
			prefs = ga.getSharedPreferences(PREF_SLOT_3, Context.MODE_PRIVATE);	
		}
		// A saved session is recognised by the playerName key alone, which saveGameSession always
		// writes.
		if (!prefs.contains("playerName")) {
			if (slot == 0) {
				slotInfo = ga.getString(R.string.slot_1); 
			} else if (slot == 1) {
				slotInfo = ga.getString(R.string.slot_2);	
			} else {
				slotInfo = ga.getString(R.string.slot_3);
			}
			return slotInfo;	
		} else {
			slotInfo = "[" + (slot+1) + "] " + 
					   prefs.getString("playerName", "") + "  " + 
					   "lv: " + prefs.getInt("world", 1) + "-" + ((prefs.getInt("level", 0)%5)+1) + "\n" +
					   ga.getString(R.string.score) + ": " + prefs.getLong("score", 0);
			return slotInfo;
		}
	}
	
	/**
	 * Same label as the other overload, but for currentSlot; returns "error" when currentSlot is
	 * out of range.
	 */
	public static final String obtainGameSessionInfo(Context ga)
	{
		String slotInfo;
		if ((currentSlot < 0) || (currentSlot > 2)) {
			return "error";
		}
		
		SharedPreferences prefs = null;
		if (currentSlot == 0) {
			prefs = ga.getSharedPreferences(PREF_SLOT_1, Context.MODE_PRIVATE);	
		} else if (currentSlot == 1) {
			prefs = ga.getSharedPreferences(PREF_SLOT_2, Context.MODE_PRIVATE);	
		} else {
			prefs = ga.getSharedPreferences(PREF_SLOT_3, Context.MODE_PRIVATE);	
		}
		if (!prefs.contains("playerName")) {
			if (currentSlot == 0) {
				slotInfo = ga.getString(R.string.slot_1); 
			} else if (currentSlot == 1) {
				slotInfo = ga.getString(R.string.slot_2);	
			} else {
				slotInfo = ga.getString(R.string.slot_3);
			}
			return slotInfo;	
		} else {
			slotInfo = "[" + (currentSlot+1) + "] " + 
					   prefs.getString("playerName", "") + "  " + 
					   "lv: " + prefs.getInt("world", 1) + "-" + ((prefs.getInt("level", 0)%5)+1) + "\n" +
					   ga.getString(R.string.score) + ": " + prefs.getLong("score", 0);
			return slotInfo;
		}
	}

	/**
	 * Clears only the session fields; input system, sounds, vibration and difficulty are kept.
	 */
	public static final void resetUserData()
	{
		playerName = "";
		score = 0;
		world = 1;
		level = 0;
		currentSlot = -1;
	}

	// getters
	public static final int getInputSystem() 		{ return inputSystem;		}
	/**
	 * Reads the system-wide configuration, so it needs no Context; a qwerty keyboard counts as a
	 * dpad here.
	 */
	public static final boolean isDPadSupported()
	{
		/* Get the current config */
		Configuration config = Resources.getSystem().getConfiguration();
		/* Return whether the device has a dpad or a qwerty keyboard */
		return config.navigation == Configuration.NAVIGATION_DPAD
				|| config.keyboard == Configuration.KEYBOARD_QWERTY;
	}
	public static final boolean isGamepadSupported()
	{
		// Device ids are collected without duplicates, but only whether the list is non-empty
		// matters.
		ArrayList<Integer> gamePads = new ArrayList<Integer>();
        for (int deviceId : InputDevice.getDeviceIds()) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();            
            // Verify that the device has gamepad buttons, control sticks, or both.
            if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD )
                    || ((sources & InputDevice.SOURCE_JOYSTICK) 
                        == InputDevice.SOURCE_JOYSTICK)) {
                // This device is a game controller. Store its device ID.
               if (!gamePads.contains(deviceId)) {
                   gamePads.add(deviceId);
               }
            }
        }
        /* Return whether or not a game controller is supported */
        return (gamePads.size() > 0);
	}
	public static final boolean isSoundsEnable()	{ return soundsEnable;		}
	public static final boolean isVibEnable()		{ return vibEnable;			}
	public static final int getDifficultyLevel()	{ return difficultyLevel;	}
	public static String getPlayerName() 			{ return playerName;		}
	public static final long getScore()				{ return score;				}
	public static final int getWorld()				{ return world;				}
	public static final int getLevel()				{ return level;				}
	public static final int getCurrentSlot()		{ return currentSlot;		}

	// setters
	public static final void setInputSystem(int inputSystem)
	{
		// Values other than DPAD, TOUCH or GAMEPAD are ignored, leaving the current system
		// unchanged.
		switch (inputSystem) 
		{
		case DPAD:
			UserData.inputSystem = DPAD;
			break;
		case TOUCH:
			UserData.inputSystem = TOUCH;
			break;
		case GAMEPAD:
			UserData.inputSystem = GAMEPAD;
			break;
		default: 
			break;
		}
	}
	public static final void setSoundsEnable(boolean enable)
	{
		UserData.soundsEnable = enable;
	}
	public static final void setVibEnable(boolean enable)
	{
		UserData.vibEnable = enable;
	}
	/**
	 * No range check here, unlike setInputSystem.
	 */
	public static final void setDifficultyLevel(int difficultyLevel)
	{
		UserData.difficultyLevel = difficultyLevel;
	}
	public static void setPlayerName(String playerName) 
	{
		UserData.playerName = playerName;
	}
	public static final void setScore(long score)
	{
		UserData.score = score;
	}
	public static final void setWorld(int world)
	{
		UserData.world = world;
	}
	public static final void setLevel(int level)
	{
		UserData.level = level;
	}
	/**
	 * Not validated; an index outside 0 to 2 makes the session methods return early.
	 */
	public static final void setCurrentSlot(int slot)
	{
		UserData.currentSlot = slot;
	}
}
