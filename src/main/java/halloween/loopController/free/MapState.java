/*
 * Shows the level map: enterState parses the map XML into the scene graph, puts a blinking head
 * image just above the node for the player's next level, and shows the map, tap and world-name
 * texts on the UI thread. Each updateState call toggles the head on a timer, pulses the tap text's
 * alpha and checks the event field. The receive callback sets that field to 31 on qualifying
 * input, and the next update hides the views, clears the scene and returns 4. The event field is
 * therefore shared between the input callback and the frame loop, and enterState must run before
 * either uses it.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obsator.droidengine.core.GameInput;
import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Image;
import com.obsator.droidengine.import_export.XmlReader;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.userController.UserData;

import java.util.ArrayList;

public class MapState extends GameState {

	/**
	 * One Runnable reused for every alpha change; its alpha is set just before each post to the UI
	 * thread.
	 */
	private UIUpdate uiUpdater;
	private TextView mapT;
	private TextView tapT;
	private TextView worldNameT;	
	private XmlReader reader;
	private Node headNode;
	private Timer timer;
	private GameActivity ga;
	/**
	 * Equals the state id after each entry until receive sets it to 31; updateState passes it to
	 * onState.
	 */
	private int event;
	/**
	 * Direction of the tap-text pulse: false while textAlpha falls toward 0, true while it climbs
	 * back to 255.
	 */
	private boolean transparent;
	private int textAlpha;
	
	public MapState(int stateID,GameActivity ga){
		super(stateID);
		this.addTransition(30,5);
		
		this.ga=ga;
		
		mapT=(TextView) this.ga.findViewById(R.id.text_map);
		tapT=(TextView) this.ga.findViewById(R.id.text_tap);
		worldNameT=(TextView) this.ga.findViewById(R.id.text_worldName);
		// Android views may only be changed on the UI thread, so styling, visibility and text
		// changes are all posted through the activity.
		this.ga.runOnUiThread(new Runnable() {
			
			public void run() {
				
				mapT.setTypeface(GameActivity.font);
				mapT.setTextColor(Color.argb(255, 255, 0, 0));
				mapT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				tapT.setTypeface(GameActivity.font);
				tapT.setTextColor(Color.argb(255, 255, 0, 0));
				tapT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				worldNameT.setTypeface(GameActivity.font);
				worldNameT.setTextColor(Color.argb(255, 10, 50, 255));
				worldNameT.setShadowLayer(6, 2, 2, Color.argb(255, 0, 255, 0));
				
			}
		});
		
		this.uiUpdater=new UIUpdate(tapT);
		this.transparent=false;
		this.textAlpha=255;
		
		this.reader=new XmlReader(this.ga);
		// Fires every 500 ms; each firing flips the head image between shown and hidden.
		this.timer=TimerManager.createTimer("GaspareHeadTimer", 500);
		this.headNode=new Node("HeadNode");
		this.headNode.setGeom(new Image("Head",R.drawable.gaspare_head,1f,1f));
		this.headNode.setTrasparency(true, 1);
	}
	
	
	
	public void enterState() {
		
		Messenger.register("Game-Inputs", this);
		
		this.event=this.getStateId();
		
		this.reader.setInput(R.xml.map);
		this.reader.parse();
		
		// The head marks the level after the last one reached, e.g. level 4 gives tag "lev_5"; any
		// value outside 0..20 falls back to "lev_21".
		int playerIndex=UserData.getLevel()+1;
		
		if((playerIndex>=0)&&(playerIndex<=20))
		{
			Node levelNode=SceneGraph.findNodeByTag("lev_"+playerIndex);
			float[] position=levelNode.getSelfPosition();
			// Same x and z as the level node, one unit higher on y, so the head sits above the
			// level marker.
			this.headNode.setPosition(true, position[0], position[1]+1, position[2]);
		}
		else
		{
			Node levelNode=SceneGraph.findNodeByTag("lev_"+21);
			float[] position=levelNode.getSelfPosition();
			this.headNode.setPosition(true, position[0], position[1]+1, position[2]);
		}
		SceneGraph.root.addChild(this.headNode);
		
		// Reuses the texture when the node already holds it from an earlier entry and only resets
		// its properties; otherwise it is loaded.
		if(this.headNode.getTexture(R.drawable.gaspare_head)!=null){
			this.headNode.changeTextureProperties(R.drawable.gaspare_head, 
					0, 0, 3, 3);
		}else{
			this.headNode.setTexture(R.drawable.gaspare_head, 9, 
					0, 0, 3, 3, 6);
		}
		
		this.ga.runOnUiThread(new Runnable() {
			
			public void run() {
				
				mapT.setVisibility(View.VISIBLE);
				tapT.setVisibility(View.VISIBLE);
				worldNameT.setVisibility(View.VISIBLE);
				
				int levelNumber=UserData.getLevel()+1;
				
				// Five levels per world, e.g. level 7 gives levelNumber 8 and world_2; values
				// outside 0..25 leave the previous text in place.
				if((levelNumber>=0)&&(levelNumber<=5))
					worldNameT.setText(R.string.world_1);
				else if((levelNumber>=6)&&(levelNumber<=10))
					worldNameT.setText(R.string.world_2);
				else if((levelNumber>=11)&&(levelNumber<=15))
					worldNameT.setText(R.string.world_3);
				else if((levelNumber>=16)&&(levelNumber<=20))
					worldNameT.setText(R.string.world_4);
				else if((levelNumber>=21)&&(levelNumber<=25))
					worldNameT.setText(R.string.world_5);
				
			}
		});
		
		this.ga.runOnUiThread(new Runnable() {
			
			public void run() {
				
				PlayState.sm.releaseResource(false, true);
			}
		});
		
		// Restarts the blink period so the first toggle comes a full 500 ms after entry.
		this.timer.reset();
	}


	public int updateState() {
		
		if(this.timer.updateTimer()){
			
			if(this.headNode.isVisible())
				this.headNode.hide();
			else
				this.headNode.show();
		}
		
		// Fade-out steps 20 per update: 255, 235, … 15, then 0 after clamping, which takes 13
		// updates and flips transparent. Fade-in then runs 0, 20, … 240, clamped to 255, also 13
		// updates, for a 26-update cycle.
		if((!this.transparent)&&(this.textAlpha>0)){
			
			this.textAlpha-=20;
			
			if(this.textAlpha<0)
				this.textAlpha=0;
			
			if((!this.transparent)&&(this.textAlpha==0))
				this.transparent=true;
			
			this.uiUpdater.setAlpha(this.textAlpha);
			this.ga.runOnUiThread(this.uiUpdater);
			
		}else if(this.transparent){
			
			if(this.textAlpha<255){
			
				this.textAlpha+=20;
				
				if(this.textAlpha>255)
					this.textAlpha=255;
				
				if((this.transparent)&&(this.textAlpha==255))
					this.transparent=false;
				
				this.uiUpdater.setAlpha(this.textAlpha);
				this.ga.runOnUiThread(this.uiUpdater);
			}
		}
		
		// Event 31 leaves the map: views are hidden, the head is detached and the scene cleared.
		// Event is reset to 30, and 4 is returned directly without onState.
		if(this.event==31)
		{
			this.ga.runOnUiThread(new Runnable() {
				
				public void run() {
					
					mapT.setVisibility(View.GONE);
					tapT.setVisibility(View.GONE);
					worldNameT.setVisibility(View.GONE);
					
				}
			});
			
			this.headNode.detachNode();
			
			SceneGraph.clearSceneGraph(false, false, true, true);
			this.event=30;
			return 4;
		}
		
		// Until input arrives, event is still the state id here.
		return this.onState(event);
		

	}

	
	public void exitState() {
		
		Messenger.unregister("Game-Inputs", this);
		
		// Restores full opacity and the fading-out direction so the next entry starts the pulse
		// from 255.
		this.uiUpdater.setAlpha(255);
		this.transparent=false;
		this.textAlpha=255;
	}

	private final class UIUpdate implements Runnable {
		private int alpha;
		//ui fields
		private TextView tapText;
		
		public UIUpdate(TextView tapText){
			
			this.tapText=tapText;
		}

		public final void setAlpha(int alpha){
			this.alpha=alpha;
		}
		
		public final void run() {
			//update ui
			this.tapText.setTextColor(Color.argb(this.alpha, 255, 0, 0));
		}
	}

	@SuppressWarnings("unchecked")
	public void receive(String tag, Bundle data) {
		
		if(tag.equals("Game-Inputs")){
			
			ArrayList<GameInput> inputs=(ArrayList<GameInput>)data.getSerializable("input");
			
			// Any qualifying input in the batch sets event 31; later inputs cannot undo it.
			for(int i=0;i<inputs.size();i++){
				
				GameInput input=inputs.get(i);
				
				// Source 1 triggers on any input of that source; source 0 only on the d-pad centre
				// key with state 3.
				if(input.getSource()==1){
							
					this.event=31;
				}
				else if(input.getSource()==0){
					if((input.getKey()==KeyEvent.KEYCODE_DPAD_CENTER)&&(input.getState()==3))
							this.event=31;
				}
			}
		}
	}
	
	/**
	 * Only drops the input registration; views and scene nodes are left as they are.
	 */
	public void clearState()
	{
		Messenger.unregister("Game-Inputs", this);
	}
}
