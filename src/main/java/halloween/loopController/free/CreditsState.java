/*
 * Shows a credits screen made of six styled text views plus the activity's ad view 3, and leaves
 * it once a timer fires. The constructor styles the views and creates the timer one time.
 * enterState shows the views and restarts the timer, updateState polls the timer every frame and
 * switches the event to 39 when it fires, and exitState hides the views and detaches two scene
 * nodes. Every view change is posted through runOnUiThread, since Android views may only be
 * touched on the UI thread.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

public class CreditsState extends GameState {
	
	private GameActivity ga;
	private int event;
	private Timer timer;
	private TextView creditsT;
	private TextView developedByT;
	private TextView fightingFishT;
	private TextView theTeamT;
	private TextView developersT;
	private TextView specialThanksT;
	
	public CreditsState( int id, GameActivity activity ) {
		
		super( id );
		
		// Event 39 is the only value besides the state id that updateState ever passes to onState,
		// and this is the transition registered for it.
		addTransition( 39, 0 );
		
		ga = activity;
		
		creditsT = (TextView)ga.findViewById(R.id.text_credits);
		developedByT = (TextView)ga.findViewById(R.id.text_developedBy);
		fightingFishT = (TextView)ga.findViewById(R.id.text_fightingFish);
		theTeamT = (TextView)ga.findViewById(R.id.text_theTeam);
		developersT = (TextView)ga.findViewById(R.id.text_developers);
		specialThanksT = (TextView)ga.findViewById(R.id.text_specialThanks);
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{
				creditsT.setTypeface(GameActivity.font);
				creditsT.setTextColor( Color.argb( 255, 255, 0, 0 ) );
				creditsT.setShadowLayer( 4, 0, 0, Color.argb( 255, 255, 0, 255 ) );
				
				developedByT.setTypeface(GameActivity.font);
				developedByT.setTextColor( Color.argb( 255, 255, 255, 255 ) );
				developedByT.setShadowLayer( 4, 0, 0, Color.argb( 255, 255, 0, 0 ) );
				
				fightingFishT.setTypeface(GameActivity.font);
				fightingFishT.setTextColor( Color.argb( 255, 255, 0, 255 ) );
				fightingFishT.setShadowLayer( 12, 0, 0, Color.argb( 255, 0, 255, 255 ) );
				
				theTeamT.setTypeface(GameActivity.font);
				theTeamT.setTextColor( Color.argb( 255, 255, 0, 0 ) );
				theTeamT.setShadowLayer( 4, 0, 0, Color.argb( 255, 255, 0, 255 ) );
				
				developersT.setTypeface(GameActivity.font);
				developersT.setTextColor( Color.argb( 255, 255, 255, 255 ) );
				developersT.setShadowLayer( 4, 0, 0, Color.argb( 255, 255, 0, 0 ) );
				
				specialThanksT.setTypeface(GameActivity.font);
				specialThanksT.setTextColor( Color.argb( 255, 255, 255, 0 ) );
				specialThanksT.setShadowLayer( 4, 0, 0, Color.argb( 255, 255, 0, 0 ) );
				
				ga.getAdView(3).setOnClickListener(ga);
			}
		});

		// Created once here and reused on every visit; enterState registers it with TimerManager
		// and resets it.
		timer = TimerManager.createTimer( "ScreenTimer", 15000L );
	}
	
	public void enterState() {
		
		/* Setting event to state id */
		event = getStateId();
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{	
				creditsT.setVisibility(View.VISIBLE);
				developedByT.setVisibility(View.VISIBLE);
				fightingFishT.setVisibility(View.VISIBLE);
				theTeamT.setVisibility(View.VISIBLE);
				developersT.setVisibility(View.VISIBLE);
				specialThanksT.setVisibility(View.VISIBLE);
				ga.getAdView(3).setVisibility(View.VISIBLE);
			}
		});
		
		// The guard keeps the same timer from being added to TimerManager twice on repeated
		// visits, and the reset restarts its count so each visit waits the full duration.
		if( !TimerManager.hasTimer( timer ) ) {
			
			TimerManager.addTimer( timer );
		}
		timer.reset();
	}
	
	public int updateState() {
		
		// Until the timer reports it has elapsed, event keeps the state id set in enterState, so
		// onState receives the state's own id every frame.
		if( timer.updateTimer() ) {
			
			event = 39;
		}
	
		return onState( event );
	}

	/**
	 * Detaches nodes looked up by the names HowToPlayState gives its background and page nodes,
	 * then hides every credits view and the ad view with GONE so they take no layout space.
	 */
	public void exitState() {
		
		/* Removing unused Scene Graph Nodes */
		SceneGraph.findNode( "BGScreenNode" ).detachNode();
		SceneGraph.findNode( "FrameNode" ).detachNode();
		
		ga.runOnUiThread(new Runnable() {
			public void run() 
			{	
				creditsT.setVisibility(View.GONE);
				developedByT.setVisibility(View.GONE);
				fightingFishT.setVisibility(View.GONE);
				theTeamT.setVisibility(View.GONE);
				developersT.setVisibility(View.GONE);
				specialThanksT.setVisibility(View.GONE);
				ga.getAdView(3).setVisibility(View.GONE);
			}
		});
	}
	
	public void receive(String messageID, Bundle data) {}
	
	public void clearState() {}
}
