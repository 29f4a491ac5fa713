/*
 * Shows a single logo on a black background, fading it in over a 1000 ms timer, holding it for
 * 3500 ms and fading it out over the same fade timer. updateState walks the animationState phases
 * and writes the alpha into the node's colour each frame. Once fade-out ends, it sets event to 20
 * and returns onState(20) from then on. exitState resets the phase fields and clears the whole
 * scene graph.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Image;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

/**
 * Game Presentation State (logo fade in and out).
 * 
 */
public class PresentationState extends GameState
{

	//costants
	public static final int IXRILIA_LOGO=0;
	public static final int FFG_LOGO=1;
	/**
	 * Phase order is ANIM_TO_OPAQUE, then WAITING, then ANIM_TO_TRANSPARENT; nothing returns to
	 * ANIM_TO_OPAQUE except exitState.
	 */
	public static final int ANIM_TO_OPAQUE=0;
	public static final int ANIM_TO_TRANSPARENT=1;
	public static final int WAITING=2;
	//fields
	private Node ffgNode;
	private TextView pleaseClickT;
	private GameActivity ga;
	private Timer timer;
	private Timer timerFade;
	private int event;
	private int animationState;
	private float alphaValue;
	private int state;
	
	//method
	
	/**
	 * PresentationState constructor.
	 * 
	 * @param stateID
	 * 			The state id target.
	 * @param ga
	 * 			A reference to the current activity.
	 */
	public PresentationState(int stateID, final GameActivity ga)
	{
		super(stateID);
		
		this.ga=ga;
		
		this.timer=TimerManager.createTimer("timer", 3500);
		this.timerFade=TimerManager.createTimer("timerFade", 1000);
		this.animationState=ANIM_TO_OPAQUE;
		this.alphaValue=0.0f;
		// Starts on FFG_LOGO, the only value for which updateState animates.
		this.state=FFG_LOGO;
		this.addTransition(20,0);
		
		this.pleaseClickT=(TextView) ga.findViewById(R.id.text_pleaseClick);
		ga.runOnUiThread(new Runnable() {
			
			public void run() {
				
				pleaseClickT.setTypeface(GameActivity.font);
				pleaseClickT.setTextColor(Color.argb(255, 255, 0, 0));
				pleaseClickT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
			}
		});
		
		this.ffgNode=new Node("ffg-node");
		this.ffgNode.setGeom(new Image("ffg-logo",R.drawable.logo,1f,3f));
		this.ffgNode.changeTextureProperties(R.drawable.logo, 0, 
				0, 3, 3);
		((TextureState)this.ffgNode.getRenderState(6)).setEnvMode(6);
		this.ffgNode.setTrasparency(false, true);

	}
	
	/**
	 * Initialize state.
	 * 
	 */
	public void enterState() 
	{
		// Until fade-out finishes, onState receives the state id itself.
		this.event=this.getStateId();
		
		// Colour is set before the node is attached so its first drawn frame uses the starting
		// alpha rather than full opacity.
		this.ffgNode.setColor(1, 1, 1, this.alphaValue);
		SceneGraph.root.addChild(this.ffgNode);
		SceneGraph.root.setBackgroundColor(0.0f, 0.0f, 0.0f, 0.0f);
		
		this.timer.reset();
		this.timerFade.reset();
	}
	
	/**
	 * Update state.
	 * 
	 * @return 
	 * 		The next state.
	 */
	public int updateState() 
	{
		// Only FFG_LOGO animates. exitState sets IXRILIA_LOGO, so after a re-entry this branch is
		// skipped and the event stays the state id.
		if(this.state==FFG_LOGO)
		{
			if(this.animationState==ANIM_TO_OPAQUE)
			{	
				// Alpha is the share of the fade timer already elapsed, so it ramps from 0 toward
				// 1 across the timer's life.
				this.alphaValue=this.timerFade.getCurrentTime()/this.timerFade.getTimeToLive();
				this.ffgNode.setColor(1, 1, 1, this.alphaValue);
				
				if(this.timerFade.updateTimer())
				{
					// Pins alpha to exactly 1 when the timer expires, since the last fractional
					// value may fall short.
					this.alphaValue=1.0f;
					this.ffgNode.setColor(1, 1, 1, this.alphaValue);
					//set next state to waiting
					this.timer.reset();
					this.animationState=WAITING;	
				}
			}
			else if(this.animationState==WAITING)
			{
				if(this.timer.updateTimer())
				{
					this.animationState=ANIM_TO_TRANSPARENT;	
					// The same fade timer is reused for fade-out, so it must be restarted here.
					this.timerFade.reset();
				}
				
			}
			else if(this.animationState==ANIM_TO_TRANSPARENT)
			{
				this.alphaValue=1.0f-this.timerFade.getCurrentTime()/this.timerFade.getTimeToLive();
				this.ffgNode.setColor(1, 1, 1,  this.alphaValue);
				
				if(this.timerFade.updateTimer())
				{
					this.alphaValue=0.0f;
					this.ffgNode.setColor(1, 1, 1,  this.alphaValue);
					// From here every update returns onState(20), with the logo left fully
					// transparent.
					this.event=20;
					
				}
			}
		}

		return this.onState(this.event);
	}
	
	
	/**
	 * Release state.
	 * 
	 */
	@Override
	public void exitState() 
	{
		this.state=IXRILIA_LOGO;
		this.animationState=ANIM_TO_OPAQUE;
		this.alphaValue=0.0f;
		
		this.ga.runOnUiThread(new Runnable() {
			
			public void run() {

				pleaseClickT.setVisibility(View.GONE);
			}
		});
		
		// Removes everything from the scene graph, including the logo node.
		SceneGraph.clearSceneGraph(true, true, true,true);
	}

	@Override
	public void clearState() {
		
	}


}
