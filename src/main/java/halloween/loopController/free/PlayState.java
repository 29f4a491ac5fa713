/*
 * Runs one level of play: the constructor styles the HUD labels and builds the level table,
 * enterState parses the current level's XML and shows the HUD, updateState counts the clock down
 * and advances wm and em each frame, and exitState tears the level down and settles progress
 * according to the pending event. The receive method takes Messenger messages such as Add-Key or
 * Gate-Reached and changes score, keys and time, or sets the event value that updateState hands to
 * onState. HUD text is built on the game side into four reusable UIUpdate runnables and marked
 * dirty with a flag; updateState posts each dirty runnable to the UI thread once.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.TextureManager;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.import_export.XmlReader;
import com.obsator.droidengine.utility.DeviceConfiguration;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.audioController.SoundManager;
import halloween.enemyController.EnemyCollisionResponse;
import halloween.enemyController.EnemyManager;
import halloween.userController.UserData;
import halloween.worldController.CollisionResponse;
import halloween.worldController.WorldManager;

public class PlayState extends GameState {
	public static final int TIMER_MINUTES = 5;
	public static final int LEVELS_X_WORLD = 5;
	public static final int NUM_LEVELS = 25;
	
	public static final int TIME_BONUS_HOURGLASS = 20;
	public static final int TIME_MALUS_BAT = 20;
	public static final int SCORE_BONUS_DIAMOND = 100;
	public static final int SCORE_BONUS_KEY = 10;
	public static final int SCORE_BONUS_ITEM_CATCH = 10;
	public static final int SCORE_BONUS_TIME_UNIT = 3;
	public static final int SCORE_MALUS_HAND = 100;
	
	protected static SoundManager sm;

	protected WorldManager wm;
	protected EnemyManager em;

	
	// UI Elements
	private GameActivity ga;
	private TextView worldT;
	private TextView timeT;
	private TextView keysT;
	private TextView scoreT;

	private TextView startT;
	private TextView worldInfoT;
	private TextView worldNameT;
	
	private boolean scoreNeedsRefresh;
	private boolean keysNeedsRefresh;
	private boolean timeNeedsRefresh;
	private boolean worldNeedsRefresh;
	private UIUpdate worldUpdater;
	private UIUpdate timeUpdater;
	private UIUpdate keysUpdater;
	private UIUpdate scoreUpdater;
	
	// Game Logic and Resources Data
	private int event;
	private int[] levels;
	private int currentLevel;

	public int levCollectedKeys;
	private int levCurrentKeys;
	private int levTotalKeys;
	private long levCurrentScore;
	
	private XmlReader reader;
	
	// Game Timer
	private Timer timer;
	private int minutes;
	private int seconds;
	
	private boolean freezeTime;
	
	public PlayState(int id,GameActivity g) {
		super(id);
		
		// The event values 32 to 35 registered here are the same ones that receive and the timeout
		// set and that exitState branches on, so a new outcome needs an entry here and a branch
		// there.
		addTransition(32,0);
		addTransition(33,7);
		addTransition(34,6);
		addTransition(35,6);
		
		ga = g;
		
		wm = new WorldManager();
		em = new EnemyManager();
		
		// The field is static, so each new PlayState replaces the SoundManager seen by every
		// instance.
		sm = new SoundManager(ga);
		
		worldT = (TextView)ga.findViewById(R.id.text_worldInGame);
		timeT = (TextView)ga.findViewById(R.id.text_timeInGame);
		keysT = (TextView)ga.findViewById(R.id.text_keysInGame);
		scoreT = (TextView)ga.findViewById(R.id.text_scoreInGame);
		startT = (TextView)ga.findViewById(R.id.text_startStage);
		worldInfoT = (TextView)ga.findViewById(R.id.text_worldInfo);
		worldNameT = (TextView)ga.findViewById(R.id.text_worldName2);
		
		// Every view change in this class is posted to the UI thread, because Android views may
		// only be changed on that thread.
		ga.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				// set up value texts in game
				worldNameT.setTypeface(GameActivity.font);
				worldNameT.setTextColor(Color.argb(255, 10, 50, 255));
				worldNameT.setShadowLayer(6, 2, 2, Color.argb(255, 0, 255, 0));
				
				worldInfoT.setTypeface(GameActivity.font);
				worldInfoT.setTextColor(Color.argb(255, 255, 0, 0));
				worldInfoT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				startT.setTypeface(GameActivity.font);
				startT.setTextColor(Color.argb(255, 255, 0, 0));
				startT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				worldT.setTypeface(GameActivity.font);
				worldT.setTextColor(Color.argb(255, 255, 0, 0));
				worldT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				worldT.setBackgroundColor(Color.argb(180, 0, 0, 0));
				
				timeT.setTypeface(GameActivity.font);
				timeT.setTextColor(Color.argb(255, 255, 0, 0));
				timeT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				timeT.setBackgroundColor(Color.argb(180, 0, 0, 0));
				
				keysT.setTypeface(GameActivity.font);
				keysT.setTextColor(Color.argb(255, 255, 0, 0));
				keysT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				keysT.setBackgroundColor(Color.argb(180, 0, 0, 0));
				
				scoreT.setTypeface(GameActivity.font);
				scoreT.setTextColor(Color.argb(255, 255, 0, 0));
				scoreT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				scoreT.setBackgroundColor(Color.argb(180, 0, 0, 0));
			}
		});
		
		// The flags start true so the first updateState pushes all four labels.
		scoreNeedsRefresh = true;
		keysNeedsRefresh = true;
		timeNeedsRefresh = true;
		worldNeedsRefresh = true;
		
		// Each updater is handed all four labels but writes only the one its command selects.
		worldUpdater = new UIUpdate(UIUpdate.UPDATE_WORLD_UI,worldT,timeT,keysT,scoreT);
		timeUpdater = new UIUpdate(UIUpdate.UPDATE_TIME_UI,worldT,timeT,keysT,scoreT);
		keysUpdater = new UIUpdate(UIUpdate.UPDATE_KEYS_UI,worldT,timeT,keysT,scoreT);
		scoreUpdater = new UIUpdate(UIUpdate.UPDATE_SCORE_UI,worldT,timeT,keysT,scoreT);		
		
		// Filled by fillLevels with one XML resource id per level, indexed by level number 0 to
		// 24.
		levels = new int[NUM_LEVELS];
		// -1 tells enterState to take the level from UserData instead of keeping the one already
		// held.
		currentLevel = -1;
		
		levCollectedKeys = 0;
		levCurrentKeys = 0;
		levTotalKeys = 0;
		levCurrentScore = 0;
		
		reader = new XmlReader(ga);
		
		fillLevels();

		// The timer is created once here but is only added to TimerManager in enterState.
		timer = TimerManager.createTimer("InGameTimer",1000);
		
		minutes = TIMER_MINUTES;
		seconds = 0;
		
		freezeTime = false;
	}
	
	public void enterState() {
		Messenger.register("toTitleScreen", this);
		Messenger.register("gameover", this);
		Messenger.register("nextLevel", this);
		Messenger.register("Add-Key", this);
		Messenger.register("Remove-Key", this);
		Messenger.register("Remove-Diamond", this);
		Messenger.register("Key-Count", this);
		Messenger.register("Add-Time", this);
		Messenger.register("Decrease-Time", this);
		Messenger.register("Decrease-Score", this);
		Messenger.register("Slow-Enemy", this);
		Messenger.register("Nullify-MalusEnemy", this);
		Messenger.register("Nullify-Enemy", this);
		Messenger.register("Gate-Reached", this);
		
		// Resetting event to this state's own id clears the outcome left by the previous exit, so
		// only receive or the timeout can set a new one.
		event = getStateId();
		
		ga.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				worldNameT.setVisibility(View.VISIBLE);
				// select correct world name
				int lvl = UserData.getLevel() + 1;
				// lvl is the stored level index plus one, so index 0 gives 1 and world_1, and
				// index 7 gives 8 and world_2; each range spans LEVELS_X_WORLD levels.
				if(lvl >= 0 && lvl <= 5)
					worldNameT.setText(R.string.world_1);
				else if(lvl >= 6 && lvl <= 10)
					worldNameT.setText(R.string.world_2);
				else if(lvl >= 11 && lvl <= 15)
					worldNameT.setText(R.string.world_3);
				else if(lvl >= 16 && lvl <= 20)
					worldNameT.setText(R.string.world_4);
				else if(lvl >= 21 && lvl <= 25)
					worldNameT.setText(R.string.world_5);
				
				worldInfoT.setVisibility(View.VISIBLE);
				// The stage number is the level index modulo five plus one, so index 7 in world 2
				// reads "2-3".
				worldInfoT.setText(ga.getString(R.string.stage)+" "+UserData.getWorld()+"-"+(UserData.getLevel()%LEVELS_X_WORLD+1));
				startT.setVisibility(View.VISIBLE);
			}
		});
		
		// Load the next level
		if(currentLevel == -1)
			currentLevel = UserData.getLevel();
		// if a low resolution device is used and a GL hardware accelerated context is unavailable
		// then set the inSampleSize to 2 to reduce memory
		if ((DeviceConfiguration.densityDPI == 120 ||
				DeviceConfiguration.densityDPI == 160) &&
				DeviceConfiguration.hasHWGL == false){
			// This lowers texture memory on 120 and 160 dpi screens without hardware GL; exitState
			// puts inSampleSize back to 1 under the same test, so both conditions must stay
			// identical.
			TextureManager.sBitmapOptions.inSampleSize = 2;
		}
		// currentLevel stays -1 only after construction or a 32, 33 or 35 exit; after a 34 exit it
		// already holds the next index, and it must lie in 0 to 24 to index levels.
		reader.setInput(levels[currentLevel]); // this is the level xml resource
		reader.parse();
		
		if (DeviceConfiguration.hasHWGL){
			// The lookup result is used without a check, so the parsed level must define a node
			// named bg_node.
			Node bg = SceneGraph.root.findNode("bg_node");
			TextureState ts = (TextureState)bg.getRenderState(6);
			bg.changeTextureProperties(ts.getActiveTexture().getName(), 0, 0, 3, 3);
		}
				
		em.initEnemy();
		wm.initWorld();

		CollisionResponse.init();
		EnemyCollisionResponse.init();
		
		// A collection is requested after the level has been parsed and the managers initialised.
		System.gc();
		
		ga.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The flag is set true here and cleared on toTitleScreen, gameover and
				// Gate-Reached.
				ga.onPlayState = true;
				if(UserData.getInputSystem() == UserData.TOUCH)
					ga.enableVirtualDPad(true);
				
				worldUpdater.setTextMessage(ga.getString(R.string.stage)+" "+UserData.getWorld()+"-"+(currentLevel%LEVELS_X_WORLD+1));
				// The literal "[05:00]" matches TIMER_MINUTES only while it is 5; changing the
				// constant does not change this text.
				timeUpdater.setTextMessage(ga.getString(R.string.time)+" [05:00]");
				keysUpdater.setTextMessage(ga.getString(R.string.keys)+" "+levCurrentKeys+"/"+levTotalKeys);
				scoreUpdater.setTextMessage(ga.getString(R.string.score)+" "+levCurrentScore);
				
				worldT.setText(ga.getString(R.string.stage)+" "+UserData.getWorld()+"-"+(currentLevel%LEVELS_X_WORLD+1));
				timeT.setText(ga.getString(R.string.time)+" [05:00]");
				keysT.setText(ga.getString(R.string.keys)+" "+levCurrentKeys+"/"+levTotalKeys);
				scoreT.setText(ga.getString(R.string.score)+" "+levCurrentScore);
				
				worldT.setVisibility(View.VISIBLE);
				timeT.setVisibility(View.VISIBLE);
				keysT.setVisibility(View.VISIBLE);
				scoreT.setVisibility(View.VISIBLE);
				startT.setVisibility(View.GONE);
				worldInfoT.setVisibility(View.GONE);
				worldNameT.setVisibility(View.GONE);				
				
								
				// Start music
				sm.playMusic(false);
			}
		});
		
				
		
		// The guard keeps the timer from being added twice on re-entry; reset restarts its count
		// for the new level.
		if(!TimerManager.hasTimer(timer))
			TimerManager.addTimer(timer);
		timer.reset();
		
		// With a reward pending, the keys saved by a 33 exit are reduced by one only if at least
		// two remain (3 becomes 2, 1 stays 1) and passed to wm.requestKeysRemoval before the flag
		// is cleared.
		if(GameActivity.rewardReceived){
			if(levCollectedKeys - 1 > 0)
				levCollectedKeys--;
			wm.requestKeysRemoval(levCollectedKeys);
			GameActivity.rewardReceived = false;
		}
		
		// The saved count is always dropped after entry, so it only carries from a 33 exit into
		// the next enterState.
		levCollectedKeys = 0;
	}
	
	public int updateState() {
		if(!freezeTime)
		if(timer.updateTimer()) {
			// At 1:00 the minute is borrowed to give 0:59; at 0:00 nothing changes and the zero
			// check below fires.
			if(seconds == 0) {
				if(minutes > 0) {
					minutes--;
					seconds = 59;
					timeNeedsRefresh = true;
					// The "[0" prefix yields two digits only while minutes stays below 10.
					timeUpdater.setTextMessage("time [0"+minutes+":"+seconds+"]");
				}
			}else {
				seconds--;
				timeNeedsRefresh = true;
				// Seconds below 10 get an extra zero, so 2:05 shows "02:05" rather than "02:5".
				if(seconds >= 0 && seconds <= 9)
					timeUpdater.setTextMessage("time [0"+minutes+":0"+seconds+"]");
				else
					timeUpdater.setTextMessage("time [0"+minutes+":"+seconds+"]");
			}
			
			// This also catches a Decrease-Time that lands exactly on 0:00, because that path does
			// not raise game over itself and the next true tick ends here.
			if(minutes == 0 && seconds == 0) {
				
				// The timeout only sets event to 33 when no 34 or 35 is already pending, so a
				// finished level is not turned into game over.
				ga.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						TextView t = (TextView)ga.findViewById(R.id.text_gameover);
						t.setText(R.string.game_over_timeout);
						if(GameActivity.vibrator != null)
							if(UserData.isVibEnable())
								GameActivity.vibrator.vibrate(2000);	
					}
				});
				
				// go to another state only if you're not in a transition state
				if((event != 35) && (event != 34))
					event = 33;
			}
		}
		
		// dt is read and wm and em are updated every frame, even while time is frozen.
		float dt = timer.getDT();
		
		wm.updateWorld(dt);
		em.updateEnemy(dt);
		
		// now, update (if needed) UI Elements
		// world ui
		if(worldNeedsRefresh) {
			// Each label is posted at most once per frame; the runnable reads msg when it runs on
			// the UI thread, so it shows the latest text even if several changes arrived in
			// between.
			worldNeedsRefresh = false;
			ga.runOnUiThread(worldUpdater);
		}
		
		// time ui
		if(timeNeedsRefresh) {
			timeNeedsRefresh = false;
			ga.runOnUiThread(timeUpdater);
		}
		
		// keys ui
		if(keysNeedsRefresh) {
			keysNeedsRefresh = false;
			ga.runOnUiThread(keysUpdater);
		}
		
		// score ui
		if(scoreNeedsRefresh) {
			scoreNeedsRefresh = false;
			ga.runOnUiThread(scoreUpdater);
		}
		
		// onState receives this state's own id until receive or the timeout sets one of 32 to 35.
		return onState(event);
	}
	
	/**
	 * Unregisters the same fourteen messages enterState registered, stops and clears wm and em,
	 * hides the HUD, and then resets counters and the clock according to event; only 32 clears
	 * UserData and the scene graph, 33 keeps the key count, and 34 and 35 first send the level's
	 * scores.
	 */
	public void exitState() {
		Messenger.unregister("toTitleScreen", this);
		Messenger.unregister("gameover", this);
		Messenger.unregister("nextLevel", this);
		Messenger.unregister("Add-Key", this);
		Messenger.unregister("Remove-Key", this);
		Messenger.unregister("Remove-Diamond", this);
		Messenger.unregister("Key-Count", this);
		Messenger.unregister("Add-Time", this);
		Messenger.unregister("Decrease-Time", this);
		Messenger.unregister("Decrease-Score", this);
		Messenger.unregister("Slow-Enemy", this);
		Messenger.unregister("Nullify-MalusEnemy", this);
		Messenger.unregister("Nullify-Enemy", this);
		Messenger.unregister("Gate-Reached", this);
		
		wm.pauseWorld();
		em.pauseEnemy();
		
		wm.clearWorld();
		em.clearEnemy();
		
		// Undoes the inSampleSize change made in enterState under the same condition.
		if ((DeviceConfiguration.densityDPI == 120 ||
				DeviceConfiguration.densityDPI == 160) &&
				DeviceConfiguration.hasHWGL == false){
			// reset default bitmap options
			TextureManager.sBitmapOptions.inSampleSize = 1;
		}
		
		ga.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				if(UserData.getInputSystem() == UserData.TOUCH)
					ga.enableVirtualDPad(false);
				// remove every label related to this state
				worldT.setVisibility(View.GONE);
				timeT.setVisibility(View.GONE);
				keysT.setVisibility(View.GONE);
				scoreT.setVisibility(View.GONE);	
			}
		});
		
		// A return to the title resets every counter, the clock and the stored user progress.
		if(event == 32) {
			currentLevel = -1;
			levTotalKeys = 0;
			levCurrentKeys = 0;
			levCurrentScore = 0;
			
			scoreNeedsRefresh = true;
			keysNeedsRefresh = true;
			timeNeedsRefresh = true;
			worldNeedsRefresh = true;
			
			minutes = TIMER_MINUTES;
			seconds = 0;
			
			freezeTime = false;
			UserData.resetUserData();
			SceneGraph.clearSceneGraph(false, false, true, true);
		}else
			if(event == 33) {
				currentLevel = -1;
				levTotalKeys = 0;
				// After game over the keys gathered so far are saved in levCollectedKeys for the
				// reward handling in enterState.
				levCollectedKeys = levCurrentKeys;
				levCurrentKeys = 0;
				levCurrentScore = 0;
				
				scoreNeedsRefresh = true;
				keysNeedsRefresh = true;
				timeNeedsRefresh = true;
				worldNeedsRefresh = true;
				
				minutes = TIMER_MINUTES;
				seconds = 0;
				
				freezeTime = false;
			}else
				if(event == 34) {
					Bundle b = new Bundle();
					b.putInt("stateToGo", 34);
					b.putLong("levCurrentScore", levCurrentScore);
					// Add time score
					long timeScore = (minutes*60+seconds)*SCORE_BONUS_TIME_UNIT;
					b.putLong("timeScore", timeScore);
					Messenger.send("scores", b);
					// After finishing index 4 currentLevel becomes 5, a multiple of
					// LEVELS_X_WORLD, so the world number rises by one; index 0 is excluded so
					// world 1 is not skipped.
					currentLevel++;
					if(currentLevel != 0 && currentLevel % LEVELS_X_WORLD == 0)
						UserData.setWorld(UserData.getWorld()+1);
						
					UserData.setLevel(currentLevel);
					levTotalKeys = 0;
					levCurrentKeys = 0;
					levCurrentScore = 0;
					
					scoreNeedsRefresh = true;
					keysNeedsRefresh = true;
					timeNeedsRefresh = true;
					worldNeedsRefresh = true;
					
					minutes = TIMER_MINUTES;
					seconds = 0;
					
					freezeTime = false;
				}else
					if(event == 35) {
						Bundle b = new Bundle();
						b.putInt("stateToGo", 35);
						b.putLong("levCurrentScore", levCurrentScore);
						// Add time score
						long timeScore = (minutes*60+seconds)*SCORE_BONUS_TIME_UNIT;
						b.putLong("timeScore", timeScore);
						Messenger.send("scores", b);
						// After the last level, progress returns to world 1, level index 0, and
						// currentLevel to -1 so enterState rereads it.
						UserData.setWorld(1);
						UserData.setLevel(0);
						currentLevel = -1;
						levTotalKeys = 0;
						levCurrentKeys = 0;
						levCurrentScore = 0;
						
						scoreNeedsRefresh = true;
						keysNeedsRefresh = true;
						timeNeedsRefresh = true;
						worldNeedsRefresh = true;
						
						minutes = TIMER_MINUTES;
						seconds = 0;
						
						freezeTime = false;
					}
			
	}
	
	/**
	 * Handles each of the fourteen registered messages; only Key-Count reads data, so the other
	 * messages may arrive without a bundle.
	 */
	public void receive(String msg,Bundle data) {
		if(msg.equals("toTitleScreen")) {
			event = 32;
			ga.onPlayState = false;
		}else
			if(msg.equals("gameover")) {
				event = 33;
				ga.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						TextView t = (TextView)ga.findViewById(R.id.text_gameover);
						t.setText(R.string.game_over_die);
						ga.closeOptionsMenu();
						ga.onPlayState = false;
					}
				});
 			}else
				if(msg.equals("nextLevel")) {
					// Any level below the last index (24) raises 34; the last one raises 35.
					if(currentLevel < levels.length-1)
						event = 34;
					else
						event = 35;
				}else
					if(msg.equals("Add-Key")) {
						// Add-Key lowers levCurrentKeys with no score change, while Remove-Key
						// raises it and adds SCORE_BONUS_KEY; the label shows levCurrentKeys over
						// levTotalKeys.
						levCurrentKeys--;
						keysNeedsRefresh = true;
						keysUpdater.setTextMessage(ga.getString(R.string.keys)+" "+levCurrentKeys+"/"+levTotalKeys);
						// Vibrate
						if(UserData.isVibEnable())
							GameActivity.vibrator.vibrate(50);
					}else
						if(msg.equals("Remove-Key")) {
							levCurrentKeys++;
							levCurrentScore += SCORE_BONUS_KEY;
							keysNeedsRefresh = true;
							scoreNeedsRefresh = true;
							keysUpdater.setTextMessage(ga.getString(R.string.keys)+" "+levCurrentKeys+"/"+levTotalKeys);
							scoreUpdater.setTextMessage(ga.getString(R.string.score)+" "+levCurrentScore);
						}else
							if(msg.equals("Remove-Diamond")) {
								levCurrentScore += SCORE_BONUS_DIAMOND;
								scoreNeedsRefresh = true;
								scoreUpdater.setTextMessage(ga.getString(R.string.score)+" "+levCurrentScore);	
							}else
								if(msg.equals("Key-Count")) {
									// The bundle must carry an int under "keys"; it sets the
									// denominator of the keys label.
									levTotalKeys = data.getInt("keys");
									keysNeedsRefresh = true;
									keysUpdater.setTextMessage(ga.getString(R.string.keys)+" "+levCurrentKeys+"/"+levTotalKeys);
								}else
									if(msg.equals("Add-Time") ||
											msg.equals("Slow-Enemy") ||
											msg.equals("Nullify-MalusEnemy") ||
											msg.equals("Nullify-Enemy")) {
										// Each of these four pickups adds SCORE_BONUS_ITEM_CATCH
										// points; only Add-Time also changes the clock.
										levCurrentScore += SCORE_BONUS_ITEM_CATCH;
										scoreNeedsRefresh = true;
										scoreUpdater.setTextMessage(ga.getString(R.string.score)+" "+levCurrentScore);
										
										if(msg.equals("Add-Time")) {
											updateInGameTime(TIME_BONUS_HOURGLASS);
											timeNeedsRefresh = true;
											if(seconds >= 0 && seconds <= 9)
												timeUpdater.setTextMessage(ga.getString(R.string.time)+" [0"+minutes+":0"+seconds+"]");
											else
												timeUpdater.setTextMessage(ga.getString(R.string.time)+" [0"+minutes+":"+seconds+"]");													
										}
									}else
										if(msg.equals("Decrease-Score")) {
											// The score is floored at zero, so 50 minus 100 leaves
											// 0 rather than -50.
											levCurrentScore -= SCORE_MALUS_HAND;
											if(levCurrentScore < 0)
												levCurrentScore = 0;
											scoreNeedsRefresh = true;
											scoreUpdater.setTextMessage(ga.getString(R.string.score)+" "+levCurrentScore);
											
											// Vibrate
											if(UserData.isVibEnable())
												GameActivity.vibrator.vibrate(50);
										}else
											if(msg.equals("Decrease-Time")) {
												// Subtracts TIME_MALUS_BAT seconds; a result below
												// zero is clamped and ends the game inside
												// updateInGameTime.
												updateInGameTime(-TIME_MALUS_BAT);
												timeNeedsRefresh = true;
												if(seconds >= 0 && seconds <= 9)
													timeUpdater.setTextMessage(ga.getString(R.string.time)+" [0"+minutes+":0"+seconds+"]");
												else
													timeUpdater.setTextMessage(ga.getString(R.string.time)+" [0"+minutes+":"+seconds+"]");
												
												// Vibrate
												if(UserData.isVibEnable())
													GameActivity.vibrator.vibrate(50);
											}else
												if(msg.equals("Gate-Reached")) {
													// Freezing happens once; later Gate-Reached messages
													// are ignored until exitState clears freezeTime.
													if(!freezeTime) {
														freezeTime = true;
														// Vibrate
														if(UserData.isVibEnable())
															GameActivity.vibrator.vibrate(50);
														
														ga.runOnUiThread(new Runnable() {					
															@Override
															public void run() {
																ga.closeOptionsMenu();
																ga.onPlayState = false;
															}
														});
													}
												}
																
	}
	
	/**
	 * Drops the same message subscriptions as exitState without tearing down the level or touching
	 * counters.
	 */
	public void clearState() {
		Messenger.unregister("toTitleScreen", this);
		Messenger.unregister("gameover", this);
		Messenger.unregister("nextLevel", null);
		Messenger.unregister("Add-Key", this);
		Messenger.unregister("Remove-Key", this);
		Messenger.unregister("Remove-Diamond", this);
		Messenger.unregister("Key-Count", this);
		Messenger.unregister("Add-Time", this);
		Messenger.unregister("Decrease-Time", this);
		Messenger.unregister("Decrease-Score", this);
		Messenger.unregister("Slow-Enemy", this);
		Messenger.unregister("Nullify-MalusEnemy", this);
		Messenger.unregister("Nullify-Enemy", this);
		Messenger.unregister("Gate-Reached", this);
	}
	
	/**
	 * Adds or removes seconds with a single carry or borrow, so a delta of at most 60 seconds
	 * either way is assumed; 1:05 minus 20 gives 0:45, 4:50 plus 20 gives 5:10, and 0:10 minus 20
	 * clamps to 0:00.
	 */
	private final void updateInGameTime(int deltaSeconds) {
		if(deltaSeconds < 0) {
			// compute the new time
			seconds = seconds + deltaSeconds;
			if(seconds < 0) {
				minutes--;
				seconds += 60;
				
				if(minutes < 0) {
					minutes = 0;
					seconds = 0;
				}
				
				// Game over is only raised here when a borrow happened; an exact landing on 0:00
				// is left to the zero check in updateState.
				if(minutes == 0 && seconds == 0) {					
					ga.runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							TextView t = (TextView)ga.findViewById(R.id.text_gameover);
							t.setText(R.string.game_over_timeout);
						}
					});
					
					// go to another state only if you're not in a transition state
					if((event != 35) && (event != 34))
						event = 33;
				}
			}
		}else {
			// A delta of zero changes nothing.
			if(deltaSeconds > 0) {
				seconds += deltaSeconds;
				if(seconds > 59) {
					minutes++;
					seconds -= 60;
				}
			}
		}
	}
	
	/**
	 * Index i holds lev_(i+1), so the array must hold NUM_LEVELS entries and the list must grow
	 * with it.
	 */
	private final void fillLevels() {					
		levels[0] = R.xml.lev_1;
		levels[1] = R.xml.lev_2;
		levels[2] = R.xml.lev_3;
		levels[3] = R.xml.lev_4;
		levels[4] = R.xml.lev_5;
		levels[5] = R.xml.lev_6;
		levels[6] = R.xml.lev_7;
		levels[7] = R.xml.lev_8;
		levels[8] = R.xml.lev_9;
		levels[9] = R.xml.lev_10;
		levels[10] = R.xml.lev_11;
		levels[11] = R.xml.lev_12;
		levels[12] = R.xml.lev_13;
		levels[13] = R.xml.lev_14;
		levels[14] = R.xml.lev_15;
		levels[15] = R.xml.lev_16;
		levels[16] = R.xml.lev_17;
		levels[17] = R.xml.lev_18;
		levels[18] = R.xml.lev_19;
		levels[19] = R.xml.lev_20;
		levels[20] = R.xml.lev_21;
		levels[21] = R.xml.lev_22;
		levels[22] = R.xml.lev_23;
		levels[23] = R.xml.lev_24;
		levels[24] = R.xml.lev_25;
	}
	
	/**
	 * One reusable UI-thread task per HUD label: command picks the label and setTextMessage stores
	 * the text it will write when run.
	 */
	private class UIUpdate implements Runnable {
		public static final int UPDATE_WORLD_UI = 0;
		public static final int UPDATE_TIME_UI = 1;
		public static final int UPDATE_KEYS_UI = 2;
		public static final int UPDATE_SCORE_UI = 3;
		
		private int command;
		private String msg;
		private TextView worldT;
		private TextView timeT;
		private TextView keysT;
		private TextView scoreT;
		
		public UIUpdate(int cmd,TextView world,TextView time,TextView keys,TextView score) {
			command = cmd;
			msg = "";
			worldT = world;
			timeT = time;
			keysT = keys;
			scoreT = score;
		}
		
		/**
		 * Stored without touching the view; the text only appears once the runnable is posted to
		 * the UI thread.
		 */
		public void setTextMessage(String m) {
			msg = m;
		}
		
		@Override
		public void run() {			
			// A command outside the four constants leaves every label unchanged.
			switch(command) {
				case UPDATE_WORLD_UI:
					worldT.setText(msg);
					break;
				case UPDATE_TIME_UI:
					timeT.setText(msg);
					break;
				case UPDATE_KEYS_UI:
					keysT.setText(msg);
					break;
				case UPDATE_SCORE_UI:
					scoreT.setText(msg);
					break;
			}
			
		}
		
	}
}
