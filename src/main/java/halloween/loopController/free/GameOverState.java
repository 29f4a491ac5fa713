/*
 * Runs the game-over overlay: a dimmed layout with retry, reward and abort buttons, a caption and
 * ad view 2, all clicked through the activity. receive turns the "retry" and "abort" messages into
 * events 36 and 37, and updateState, polled every frame, acts on each of them once and returns 7
 * before later frames hand the event to onState. enterState registers the messages, shows the
 * overlay, counts visits for interstitial ads and sets button focus. exitState and clearState
 * unregister the same three messages.
 */
package halloween.loopController.free;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.SceneGraph;

import halloween.userController.UserData;

public class GameOverState extends GameState {
	
	private GameActivity ga;
	/**
	 * Lets the retry and abort branches of updateState run at most once per visit.
	 */
	private boolean timeToGo;
	private ViewGroup gameOverL;
	private Button retryB;
	private Button rewardB;
	private Button abortB;
	private TextView textT;
	private int event;
	/**
	 * Counts visits across the state's lifetime; enterState increments it on the UI thread and
	 * shows an interstitial on every second visit.
	 */
	private int gameOverCounter;
	
	public GameOverState( int id, GameActivity activity ) {
		
		super( id );
		
		addTransition( 36, 5 );
		addTransition( 37, 0 );
		
		ga = activity;
		
		timeToGo = false;
		
		gameOverL = (ViewGroup)ga.findViewById(R.id.layout_gameover);
		textT = (TextView)ga.findViewById(R.id.text_gameover);
		retryB = (Button)ga.findViewById(R.id.button_retry);
		rewardB = (Button)ga.findViewById(R.id.button_reward);
		abortB = (Button)ga.findViewById(R.id.button_abort);
		gameOverCounter = 0;
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{
				retryB.setTypeface(GameActivity.font);
				retryB.setTextColor( Color.argb( 255, 255, 255, 0 ) );
				
				rewardB.setTypeface(GameActivity.font);
				rewardB.setTextColor( Color.argb( 255, 255, 255, 0 ) );
				
				abortB.setTypeface(GameActivity.font);
				abortB.setTextColor( Color.argb( 255, 255, 255, 0 ) );
				
				textT.setTypeface(GameActivity.font);
				textT.setTextColor( Color.argb( 255, 255, 0, 0 ) );
				textT.setShadowLayer( 4, 0, 0, Color.argb( 255, 255, 0, 255 ) );
				
				retryB.setOnClickListener(ga);
				rewardB.setOnClickListener(ga);
				abortB.setOnClickListener(ga);
				ga.getAdView(2).setOnClickListener(ga);
			}
		});
	}
	
	public void enterState() {
		
		/* Registering messages */
		Messenger.register( "retry", this );
		Messenger.register( "abort", this );
		Messenger.register( "Game-Inputs", this );
		
		/* Setting event to state id */
		event = getStateId();
		
		// Cleared on every entry because nothing else resets it after a branch fires, so a second
		// game over would otherwise skip the retry and abort handling.
		timeToGo = false;
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{	
				gameOverL.setVisibility(View.VISIBLE);
				retryB.setVisibility(View.VISIBLE);
				rewardB.setVisibility(View.VISIBLE);
				abortB.setVisibility(View.VISIBLE);
				textT.setVisibility(View.VISIBLE);
				ga.getAdView(2).setVisibility(View.VISIBLE);
				
				// Example: the first visit makes it 1 and shows nothing; the second makes it 2,
				// which resets it to 0 and shows the interstitial; the third starts the cycle
				// again.
				gameOverCounter++;
				if( gameOverCounter >= 2 ) {
					
					gameOverCounter = 0;
					ga.showInterstitialAds();
				}
				
				// Alpha 180 of 255 gives a translucent black backdrop, so the game behind stays
				// partly visible.
				gameOverL.setBackgroundColor(Color.argb( 180, 0, 0, 0 ) );
				
				// With input system GAMEPAD and a gamepad or D-pad, retry takes focus so the buttons can
				// be reached without touch. In every other case touch-mode focus is turned off and
				// cleared from all three buttons.
				if(UserData.getInputSystem() == UserData.GAMEPAD) {
					
					boolean hasInputs = UserData.isGamepadSupported() || UserData.isDPadSupported();
					
					if ( hasInputs ) {
						
						retryB.setFocusableInTouchMode( true );
						rewardB.setFocusableInTouchMode( true );
						abortB.setFocusableInTouchMode( true );
						retryB.requestFocus();
					
					} else {
						
						retryB.setFocusableInTouchMode( false );
						rewardB.setFocusableInTouchMode( false );
						abortB.setFocusableInTouchMode( false );
						retryB.clearFocus();
						rewardB.clearFocus();
						abortB.clearFocus();
					}
				
				} else {
					
					retryB.setFocusableInTouchMode( false );
					rewardB.setFocusableInTouchMode( false );
					abortB.setFocusableInTouchMode( false );
					retryB.clearFocus();
					rewardB.clearFocus();
					abortB.clearFocus();
				}
				
				/* Releasing resources */
				PlayState.sm.releaseResource( false, true );
			}
		});
	}
	
	public int updateState() {
		
		// On the first frame after a retry message the scene graph is partly cleared and 7 is
		// returned instead of onState's result; timeToGo then blocks this branch, so later frames
		// fall through to onState(36).
		if( ( event == 36 ) && !timeToGo ) {
			
			timeToGo = true;
			SceneGraph.clearSceneGraph( false, false, true, true );
			return 7;
		
		} else if( ( event == 37 ) && !timeToGo ) {
			
			timeToGo = true;
			SceneGraph.clearSceneGraph( false, false, true, true );
			// Abort differs from retry only by also resetting the stored user data.
			UserData.resetUserData();
			return 7;
		}
		
		// showRewardDialog is cleared on this thread before the dialog is posted, so the dialog is
		// queued once even though this check runs every frame while rewardReceived stays true.
		if(GameActivity.rewardReceived && GameActivity.showRewardDialog) {
			
			GameActivity.showRewardDialog = false;
			ga.runOnUiThread(new Runnable() {
					
				public void run() {
					
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ga);
					alertBuilder.setMessage( "Reward received!\nPlay again to use it." )
						.setNeutralButton(android.R.string.ok, null)
						.show();
				}
			});
		}
		
		return onState( event );
	}

	public void exitState() {
		
		/* Unregistering messages */
		Messenger.unregister( "retry", this );
		Messenger.unregister( "abort", this );
		Messenger.unregister( "Game-Inputs", this );
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{	
				gameOverL.setVisibility(View.GONE);
				retryB.setVisibility(View.GONE);
				rewardB.setVisibility(View.GONE);
				abortB.setVisibility(View.GONE);
				textT.setVisibility(View.GONE);
				// Empties the caption as well as hiding it, so no text from this visit carries
				// over to the next.
				textT.setText("");
				ga.getAdView(2).setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Any other message, including Game-Inputs, leaves event unchanged.
	 */
	public void receive(final String messageID, Bundle data) {
		
		if( messageID.equals( "retry" ) ) {
			
			event = 36;
		
		} else if( messageID.equals( "abort" ) ) {
			
			event = 37;
		}
	}
	
	/**
	 * Drops the same subscriptions as exitState, so the state keeps none even when it is cleared
	 * without exiting.
	 */
	public void clearState() {
		
		Messenger.unregister( "retry", this );
		Messenger.unregister( "abort", this );
		Messenger.unregister( "Game-Inputs", this );
	}
}
