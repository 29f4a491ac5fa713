/*
 * Runs the settings screen: Android views for a title, hint and four buttons drawn over a
 * background node and a frame node. The buttons use the activity as click listener, and the state
 * reacts to the Messenger tags it registers in enterState. Button labels hold the current choices:
 * enterState writes them from UserData, receive flips them, and exitState reads them back into
 * UserData and saves. Leaving is two-step: "ok" sets event 24 and posts the hiding of the views to
 * the UI thread. That post then sends "uiStateOk", and updateState hands the event to onState only
 * after it arrives.
 */
package halloween.loopController.free;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsator.droidengine.core.GameState;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Parallax;

import halloween.userController.UserData;

public class SettingsState extends GameState {

	//fields
	private GameActivity ga;
	/**
	 * Gate for leaving: set by the "uiStateOk" message once the views are hidden on the UI thread,
	 * cleared again in exitState.
	 */
	private boolean uiStateOk;
	private TextView settingsT;
	private TextView hintT;
	private Button okB;
	private Button dpadB;
	private Button soundsB;
	private Button vibsB;
	private Node bgNode;
	private Node frameNode;
	/**
	 * Equals the state id on entry and becomes 24 once "ok" is received.
	 */
	private int event;
	
	public SettingsState(int stateID,GameActivity ga){
		super(stateID);
		
		this.addTransition(24, 0);
		
		this.ga=ga;
		this.uiStateOk=false;
		this.settingsT=(TextView) this.ga.findViewById(R.id.text_settings);
		this.hintT=(TextView) this.ga.findViewById(R.id.text_hintMsg);
		this.okB=(Button) this.ga.findViewById(R.id.button_ok1);
		this.dpadB=(Button) this.ga.findViewById(R.id.button_playWith);
		this.soundsB=(Button) this.ga.findViewById(R.id.button_sounds);
		this.vibsB=(Button) this.ga.findViewById(R.id.button_vibrations);
		// Styling and click listeners are set once here; each entry only changes visibility,
		// labels and focus.
		this.ga.runOnUiThread(new Runnable() {
			
			public void run() {
				
				settingsT.setTypeface(GameActivity.font);
				settingsT.setTextColor(Color.argb(255, 255, 0, 0));
				settingsT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				hintT.setTypeface(GameActivity.font);
				hintT.setTextColor(Color.argb(255, 255, 255, 0));
				hintT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				okB.setTypeface(GameActivity.font);
				okB.setTextColor(Color.argb(255, 255, 255, 0));
				
				dpadB.setTypeface(GameActivity.font);
				dpadB.setTextColor(Color.argb(255, 255, 255, 0));
				
				soundsB.setTypeface(GameActivity.font);
				soundsB.setTextColor(Color.argb(255, 255, 255, 0));
				
				vibsB.setTypeface(GameActivity.font);
				vibsB.setTextColor(Color.argb(255, 255, 255, 0));
				
				okB.setOnClickListener(SettingsState.this.ga); 
				dpadB.setOnClickListener(SettingsState.this.ga); 
				soundsB.setOnClickListener(SettingsState.this.ga); 
				vibsB.setOnClickListener(SettingsState.this.ga);
				
			}
		});
		
		//create bg node
		this.bgNode=new Node("BGScreenNode");
		this.bgNode.setGeom(new Parallax("BGScreen",R.drawable.ui_background,1));
		this.bgNode.setTextureScale(1.25f, 1.0f, 1.0f);
		this.bgNode.setTexturePosition(0.0f,0.0f,0.0f);
		
		//create frame node
		this.frameNode=new Node("FrameNode");
		this.frameNode.setGeom(new Parallax("Frame",R.drawable.ui_frame_01,1));
		this.frameNode.setTrasparency(true, 1);
	}
	
	public void enterState() {
		
		// Every tag registered here is unregistered in both exitState and clearState.
		Messenger.register("ok", this);
		Messenger.register("playWith", this);
		Messenger.register("sounds", this);
		Messenger.register("vibrations", this);
		Messenger.register("uiStateOk", this);
		Messenger.register("Game-Inputs", this);
		
		this.event=this.getStateId();
		
		SceneGraph.root.addChild(this.bgNode);
		
		// Reuses an already loaded texture and only resets its properties; otherwise the texture
		// is loaded.
		if(this.bgNode.getTexture(R.drawable.ui_background)!=null){
			this.bgNode.changeTextureProperties(R.drawable.ui_background, 
					0, 0, 3, 3);
		}else{
			this.bgNode.setTexture(R.drawable.ui_background, 9, 
					0, 0, 3, 3, 5);
		}
		
		// Frame node is attached after the background node.
		SceneGraph.root.addChild(this.frameNode);
		
		if(this.frameNode.getTexture(R.drawable.ui_frame_01)!=null){
			this.frameNode.changeTextureProperties(R.drawable.ui_frame_01, 
					0, 0, 3, 3);
		}else{
			this.frameNode.setTexture(R.drawable.ui_frame_01, 9, 
					0, 0, 3, 3, 6);
		}
		
		this.ga.runOnUiThread(new Runnable() {
			
			public void run() {
				
				settingsT.setVisibility(View.VISIBLE);
				hintT.setVisibility(View.VISIBLE);
				okB.setVisibility(View.VISIBLE);
				dpadB.setVisibility(View.VISIBLE);
				soundsB.setVisibility(View.VISIBLE);
				vibsB.setVisibility(View.VISIBLE);
				
				// Focusable navigation is enabled only when input system GAMEPAD is set and a gamepad or
				// d-pad is supported. In every other case the buttons lose touch-mode focus.
				if(UserData.getInputSystem()==UserData.GAMEPAD)
				{
					boolean inputAvailable=false;
					
					if(UserData.isGamepadSupported()||UserData.isDPadSupported())
						inputAvailable=true;
					
					if(inputAvailable)
					{
						hintT.setText(R.string.hintMsg);
						dpadB.setFocusableInTouchMode(true);
						soundsB.setFocusableInTouchMode(true);
						vibsB.setFocusableInTouchMode(true);
						okB.setFocusableInTouchMode(true);
						
						dpadB.requestFocus();
					}else{
						hintT.setText(R.string.hintMsg2);
						dpadB.setFocusableInTouchMode(false);
						soundsB.setFocusableInTouchMode(false);
						vibsB.setFocusableInTouchMode(false);
						okB.setFocusableInTouchMode(false);
						
						dpadB.clearFocus();
						soundsB.clearFocus();
						vibsB.clearFocus();
						okB.clearFocus();
					}
					dpadB.setText(R.string.play_with);
				}else{
					hintT.setText(R.string.hintMsg2);
					dpadB.setText(R.string.play_with2);
					dpadB.setFocusableInTouchMode(false);
					soundsB.setFocusableInTouchMode(false);
					vibsB.setFocusableInTouchMode(false);
					okB.setFocusableInTouchMode(false);
					
					dpadB.clearFocus();
					soundsB.clearFocus();
					vibsB.clearFocus();
					okB.clearFocus();
				}
				
				// Labels mirror the stored flags; from here on the label text, not UserData, is
				// what exitState saves.
				if(UserData.isSoundsEnable()){
					soundsB.setText(R.string.sounds_on);
				}else{
					soundsB.setText(R.string.sounds_off);
				}
				
				if(UserData.isVibEnable()){
					vibsB.setText(R.string.vibration_on);
				}else{
					vibsB.setText(R.string.vibration_off);
				}
				
				
			}
		});
		
		
	}

	public int updateState() {
		
		// Until "uiStateOk" arrives this returns 1 instead of consulting onState, so the views are
		// hidden before the transition.
		if(this.uiStateOk)
			return this.onState(this.event);
		
		return 1;
	}

	public void exitState() {
		
		Messenger.unregister("ok", this);
		Messenger.unregister("playWith", this);
		Messenger.unregister("sounds", this);
		Messenger.unregister("vibrations", this);
		Messenger.unregister("uiStateOk", this);
		Messenger.unregister("Game-Inputs", this);
		
		// Re-arms the gate so the next visit waits for its own "uiStateOk".
		this.uiStateOk=false;
		
		// Runs later on the UI thread, so settings are saved after the scene nodes below are
		// already detached.
		this.ga.runOnUiThread(new Runnable() {
			
			public void run() {
				
				// Any label other than play_with, including play_with2, stores TOUCH.
				if(dpadB.getText().equals(ga.getString(R.string.play_with)))
					UserData.setInputSystem(UserData.GAMEPAD);
				else
					UserData.setInputSystem(UserData.TOUCH);
				
				if(soundsB.getText().equals(ga.getString(R.string.sounds_on)))
					UserData.setSoundsEnable(true);
				else
					UserData.setSoundsEnable(false);
				
				if(vibsB.getText().equals(ga.getString(R.string.vibration_on)))
					UserData.setVibEnable(true);
				else
					UserData.setVibEnable(false);
				
				UserData.saveUserSettings(ga);
			}
		});
		
		this.bgNode.detachNode();
		this.frameNode.detachNode();
	}

	public void receive(String tag, Bundle data) {
		
		if(tag.equals("uiStateOk")){
			
			this.uiStateOk=true;
			
		}else if(tag.equals("ok")){
			
			// Set before the views are hidden, but updateState keeps returning 1 until the
			// UI-thread post below finishes.
			this.event=24;
			
			this.ga.runOnUiThread(new Runnable() {
				
				public void run() {
					
					settingsT.setVisibility(View.GONE);
					hintT.setVisibility(View.GONE);
					okB.setVisibility(View.GONE);
					dpadB.setVisibility(View.GONE);
					soundsB.setVisibility(View.GONE);
					vibsB.setVisibility(View.GONE);

					// Sent from the UI thread after all six views are gone, which is what releases
					// updateState.
					Messenger.send("uiStateOk", null);
				}
			});
			
				
		}else if(tag.equals("playWith")){
						
			this.ga.runOnUiThread(new Runnable() {
				
				public void run() {
					
					// Switching to touch always succeeds. Switching back to gamepad happens only
					// if a gamepad or d-pad is supported; otherwise the label, hint and focus stay
					// unchanged.
					if(dpadB.getText().equals(ga.getString(R.string.play_with))){
						
						hintT.setText(R.string.hintMsg2);
						dpadB.setText(R.string.play_with2);
						UserData.setInputSystem(UserData.TOUCH);
						dpadB.setFocusableInTouchMode(false);
						soundsB.setFocusableInTouchMode(false);
						vibsB.setFocusableInTouchMode(false);
						okB.setFocusableInTouchMode(false);
						
						dpadB.clearFocus();
						soundsB.clearFocus();
						vibsB.clearFocus();
						okB.clearFocus();
						
					}else if(dpadB.getText().equals(ga.getString(R.string.play_with2))){
						
						boolean inputAvailable=false;
						
						if(UserData.isGamepadSupported()||UserData.isDPadSupported())
							inputAvailable=true;
						
						if(inputAvailable){
							
							hintT.setText(R.string.hintMsg);
							dpadB.setText(R.string.play_with);
							UserData.setInputSystem(UserData.GAMEPAD);
							dpadB.setFocusableInTouchMode(true);
							soundsB.setFocusableInTouchMode(true);
							vibsB.setFocusableInTouchMode(true);
							okB.setFocusableInTouchMode(true);
							
							dpadB.requestFocus();
						}
						
					}
					
				}
			});
			
		}else if(tag.equals("sounds")){
			
			this.ga.runOnUiThread(new Runnable() {
				
				public void run() {
					
					// Flips the label and the stored flag together, and pauses or resumes music
					// through PlayState.sm.
					if(soundsB.getText().equals(ga.getString(R.string.sounds_on))){
						soundsB.setText(R.string.sounds_off);
						UserData.setSoundsEnable(false);
						PlayState.sm.pauseMusic();
					}else{
						soundsB.setText(R.string.sounds_on);
						UserData.setSoundsEnable(true);
						PlayState.sm.resumeMusic();
					}
						
				}
			});

		}else if(tag.equals("vibrations")){
			
			this.ga.runOnUiThread(new Runnable() {
				
				public void run() {
					
					// Only the label flips here; the stored vibration flag is written from this
					// label in exitState.
					if(vibsB.getText().equals(ga.getString(R.string.vibration_on)))
						vibsB.setText(R.string.vibration_off);
					else
						vibsB.setText(R.string.vibration_on);
					
				}
			});

		}
	}
	
	/**
	 * Drops the same six registrations as exitState, without touching views, nodes or settings.
	 */
	public void clearState()
	{
		Messenger.unregister("ok", this);
		Messenger.unregister("playWith", this);
		Messenger.unregister("sounds", this);
		Messenger.unregister("vibrations", this);
		Messenger.unregister("uiStateOk", this);
		Messenger.unregister("Game-Inputs", this);
	}
}
