/*
 * Runs the title screen as a state of the engine's state machine. enterState attaches a start-page
 * node and a hidden frame node to the scene graph and registers for Messenger messages.
 * updateState shows the frame and the four menu buttons once the popup timer fires, and makes the
 * buttons clickable after their fade-in ends. receive turns a "start" or "settings" message into
 * an event code. Button changes run on the activity's UI thread, while updateState reads the flags
 * they set. A transition is requested only after the UI thread has hidden the buttons and echoed
 * "uiStateOk" back.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.obsator.droidengine.core.FSMTask;
import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Parallax;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.userController.UserData;

public class TitleState extends GameState
{
	private GameActivity ga;

	private Node titleNode;
	private Node frameNode;

	/**
	 * False only until the first enterState; later entries zero the popup timer, so the buttons
	 * appear without the 2000 ms wait.
	 */
	private boolean bootUp;
	/**
	 * popupDone is set when the timer fires and the frame and buttons are shown, showUpDone is set
	 * on the UI thread once the fade-in is over, and uiStateOk is set by receive after the buttons
	 * have been hidden; exitState clears all three.
	 */
	private boolean popupDone;
	private boolean showUpDone;
	private boolean uiStateOk;
	/**
	 * Code handed to onState: getStateId() on entry, 21 after "start", 22 after "settings".
	 */
	private int event;

	private Button startB, settingsB, highscoresB, moreGamesB;

	private Timer timer;

	/**
	 * Public flag, true only between the end of the button fade-in and the next enterState or
	 * exitState.
	 */
	public boolean exitGamePossible;

	public TitleState(int stateID, GameActivity ga)
	{
		super(stateID);
		// 21 and 22 are the values receive stores in event for "start" and "settings"; updateState
		// passes event to onState.
		addTransition(21, 2);
		addTransition(22, 1);

		this.ga = ga;

		// Named timer with a 2000 ms lifetime; enterState resets it and, after the first boot,
		// sets its lifetime to zero.
		timer = TimerManager.createTimer("TitlePopupTimer", 2000L);
		showUpDone = false;
		popupDone = false;
		uiStateOk = false;
		bootUp = false;
		exitGamePossible = false;
		
		// obtain button
		startB = (Button) ga.findViewById(R.id.button_start);
		settingsB = (Button) ga.findViewById(R.id.button_settings);
		highscoresB = (Button) ga.findViewById(R.id.button_openfeint);
		moreGamesB = (Button) ga.findViewById(R.id.button_moreGames);
		
		// setup the buttons in the UI thread
		ga.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// set button font
				startB.setTypeface(GameActivity.font);
				startB.setTextColor(Color.argb(255, 255, 255, 0));
				settingsB.setTypeface(GameActivity.font);
				settingsB.setTextColor(Color.argb(255, 255, 255, 0));
				highscoresB.setTypeface(GameActivity.font);
				highscoresB.setTextColor(Color.argb(255, 255, 255, 0));
				moreGamesB.setTypeface(GameActivity.font);
				moreGamesB.setTextColor(Color.argb(255, 255, 255, 0));
				
				// set button listener
				startB.setOnClickListener(TitleState.this.ga); // startGame
				settingsB.setOnClickListener(TitleState.this.ga); // settings
				highscoresB.setOnClickListener(TitleState.this.ga); // highscores
				moreGamesB.setOnClickListener(TitleState.this.ga); // moreGames
				TitleState.this.ga.getAdView(1).setOnClickListener(TitleState.this.ga); // ad1_view
			}
		});
		
		titleNode = new Node("TitleScreenNode");
		titleNode.setGeom(new Parallax("TitleScreen", R.drawable.ui_startpage, 1));
		titleNode.setTextureScale(1.25f, 1.0f, 1.0f);
		titleNode.setTexturePosition(0.0f, 0.0f, 0.0f);

		frameNode = new Node("FrameNode");
		frameNode.setGeom(new Parallax("Frame", R.drawable.ui_frame_01, 1));
		frameNode.setTrasparency(true, 1);
		// The frame stays hidden until the popup timer fires, so at first only the start page is
		// drawn.
		frameNode.hide();
	}

	@Override
	public void enterState()
	{
		// All four registrations are undone in both exitState and clearState.
		Messenger.register("start", this);
		Messenger.register("settings", this);
		Messenger.register("uiStateOk", this);
		Messenger.register("Game-Inputs", this);
		
		// The default event is this state's own id, so onState receives it if "uiStateOk" arrives
		// without a preceding "start" or "settings".
		event = getStateId();
		
		timer.reset();
		
		exitGamePossible = false;

		/* if we jump back to the title screen from another game state
		   we don't need to wait a bit before showing up the Buttons... */
		if (bootUp) {
			// The zero lifetime stays for every later entry; nothing here sets it back to 2000 ms.
			timer.setTimeToLive(0L);
		} else {
			bootUp = true;
		}
		
		// add the title screen
		SceneGraph.root.addChild(titleNode);
		// A texture the node already holds from an earlier entry is only re-configured; setTexture
		// is called only when none is found.
		if (titleNode.getTexture(R.drawable.ui_startpage) != null) {					
			titleNode.changeTextureProperties(R.drawable.ui_startpage, 0, 0, 3, 3); 	
		} else {
			titleNode.setTexture(R.drawable.ui_startpage, 9, 0, 0, 3, 3, 5);
		}
		
		// add the frame node
		SceneGraph.root.addChild(frameNode);
		if (frameNode.getTexture(R.drawable.ui_frame_01) != null) {					
			frameNode.changeTextureProperties(R.drawable.ui_frame_01, 0, 0, 3, 3); 	
		} else {
			frameNode.setTexture(R.drawable.ui_frame_01, 9, 0, 0, 3, 3, 6);
		}
		
		// exitState clears popupDone, so this branch runs only on re-entry without exitState
		// having run, for example after clearState; it then shows everything at once, clickable
		// and without the fade-in.
		if (popupDone)
		{
			frameNode.show();
			ga.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startB.setVisibility(View.VISIBLE);
					settingsB.setVisibility(View.VISIBLE);
					highscoresB.setVisibility(View.VISIBLE);
					moreGamesB.setVisibility(View.VISIBLE);
					
					// make buttons clickable
					startB.setClickable(true);
					settingsB.setClickable(true);
					highscoresB.setClickable(true);
					moreGamesB.setClickable(true);
				}
			});
		}
		
		// restart the playsound and play the music if we're switched from another game state
		int oldState = FSMTask.getOldStateId();
		if (oldState == 10 ||
			oldState == 5 ||
			oldState == 7 ||
			oldState == 9) 
		{
			ga.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PlayState.sm.releaseResource(false, true);
					PlayState.sm.playMusic(true);
				}
			});
		}
	}

	@Override
	public int updateState()
	{		
		// First phase: wait for the timer, then show the frame and fade the buttons in over 1000
		// ms with clicks blocked, so a tap during the fade does nothing.
		if (!popupDone)
		{
			if (timer.updateTimer())
			{
				frameNode.show();
				popupDone = true;
				ga.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startB.setVisibility(View.VISIBLE);
						settingsB.setVisibility(View.VISIBLE);
						highscoresB.setVisibility(View.VISIBLE);
						moreGamesB.setVisibility(View.VISIBLE);
						
						// make buttons not clickable temporarily
						startB.setClickable(false);
						settingsB.setClickable(false);
						highscoresB.setClickable(false);
						moreGamesB.setClickable(false);
						
						// make them popup with animation 
						AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
						fadeIn.setDuration(1000L); 
						startB.startAnimation(fadeIn); 
						settingsB.startAnimation(fadeIn);
						highscoresB.startAnimation(fadeIn);
						moreGamesB.startAnimation(fadeIn);
					}
				});
			}
		}
		else
		{
			// Second phase: a check is posted to the UI thread on every update until that thread
			// sets showUpDone, so several checks may be queued before the flag flips.
			if(!showUpDone)
			{
				ga.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// if any button has no animation or all the animations have ended
						if ((startB.getAnimation() == null || 
							settingsB.getAnimation() == null || 
							highscoresB.getAnimation() == null || 
							moreGamesB.getAnimation() == null) || 
							((startB.getAnimation().hasEnded() && 
							highscoresB.getAnimation().hasEnded() && 
							settingsB.getAnimation().hasEnded() && 
							moreGamesB.getAnimation().hasEnded())))
						{	
							showUpDone = true;
							exitGamePossible = true;
							
							// make buttons clickable
							startB.setClickable(true);
							settingsB.setClickable(true);
							highscoresB.setClickable(true);
							moreGamesB.setClickable(true);
							
							// gamepad/dpad input system
							if (UserData.getInputSystem() == UserData.GAMEPAD) {	
								boolean dpad = false;
								/* focus navigation only makes sense if the user has a dpad,
								 * trackball, keyboard or gamepad */
								if (UserData.isGamepadSupported() || UserData.isDPadSupported()) {
									dpad = true;
								}
								if (!dpad) {
									startB.setFocusableInTouchMode(false);
									settingsB.setFocusableInTouchMode(false);
									highscoresB.setFocusableInTouchMode(false);
									moreGamesB.setFocusableInTouchMode(false);
									startB.clearFocus();
									settingsB.clearFocus();
									highscoresB.clearFocus();
									moreGamesB.clearFocus();
								}
								else {
									startB.setFocusableInTouchMode(true);
									settingsB.setFocusableInTouchMode(true);
									highscoresB.setFocusableInTouchMode(true);
									moreGamesB.setFocusableInTouchMode(true);
									// Start gets focus so navigation begins on it.
									startB.requestFocus();
								}							
							} else {
								startB.setFocusableInTouchMode(false);
								settingsB.setFocusableInTouchMode(false);
								highscoresB.setFocusableInTouchMode(false);
								moreGamesB.setFocusableInTouchMode(false);
								startB.clearFocus();
								settingsB.clearFocus();
								highscoresB.clearFocus();
								moreGamesB.clearFocus();
							}
						}
					}
				});
			}
		}

		// Until the buttons have been hidden and "uiStateOk" echoed back, 0 is returned on each
		// update.
		if (uiStateOk) {
			return onState(event);
		}
		return 0;
	}

	@Override
	public void exitState()
	{
		Messenger.unregister("start", this);
		Messenger.unregister("settings", this);	
		Messenger.unregister("uiStateOk", this);
		Messenger.unregister("Game-Inputs", this);
		
		// Resetting these makes the next entry replay the timer and fade-in; bootUp is kept, so
		// that entry skips the 2000 ms wait.
		showUpDone = false;
		popupDone = false;
		uiStateOk = false;
		
		exitGamePossible = false;

		// The next enterState re-adds these same node objects to the scene graph.
		titleNode.detachNode();
		frameNode.detachNode();
	}

	@Override
	public void receive(String msg, Bundle data)
	{
		// Flow after a choice: "start" or "settings" stores 21 or 22 in event, the UI thread hides
		// the buttons and then sends "uiStateOk", which arrives here and lets updateState call
		// onState(event).
		if (msg.equals("uiStateOk")) { // the UI is ok
			uiStateOk = true;
		}
		else if (msg.equals("start") || msg.equals("settings"))
		{
			if (msg.equals("start")) {
				this.event = 21;
			}
			else if (msg.equals("settings")) {
				this.event = 22;
			}
			// hide all the buttons
			ga.runOnUiThread(new Runnable() {
				@Override
				public void run() {									
					startB.setVisibility(View.GONE);
					settingsB.setVisibility(View.GONE);
					highscoresB.setVisibility(View.GONE);
					moreGamesB.setVisibility(View.GONE);
					// Sent only after the buttons are gone, so the transition follows the hiding
					// of the menu.
					Messenger.send("uiStateOk", null);
				}
			});
		}
	}

	@Override
	public void clearState()
	{
		// Unlike exitState, only the registrations are dropped; the flags and scene nodes are left
		// as they are.
		Messenger.unregister("start", this);
		Messenger.unregister("settings", this);
		Messenger.unregister("uiStateOk", this);
		Messenger.unregister("Game-Inputs", this);
	}

}
