/*
 * A menu game state shows three save-slot buttons, a title and a back button over a background and
 * a frame node. The constructor looks up and styles the views on the UI thread and builds the two
 * scene nodes. enterState subscribes to messages, attaches the nodes and shows the views with each
 * slot's session text. receive turns a slot or back message into an event code, hides the views
 * and then sends "uiStateOk", which lets updateState call onState with that event. exitState and
 * clearState both drop the subscriptions.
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

public class ChooseSaveState extends GameState {
	private GameActivity ga;
	private Button slot1B;
	private Button slot2B;
	private Button slot3B;
	private TextView chooseSaveT;
	private Button backB;
	private int event;
	private boolean uiStateOk;
	private Node bgNode;
	private Node frameNode;
	
	public ChooseSaveState(int id, GameActivity ga) {
		super(id);
		// Event codes 25, 26 and 27 are the values receive assigns to event, mapped here to
		// targets 3, 4 and 0.
		addTransition(25, 3);
		addTransition(26, 4);
		addTransition(27, 0);
		this.ga = ga;
		uiStateOk = false;
		slot1B = (Button)ga.findViewById(R.id.button_saveSlot1);
		slot2B = (Button)ga.findViewById(R.id.button_saveSlot2);
		slot3B = (Button)ga.findViewById(R.id.button_saveSlot3);
		chooseSaveT = (TextView)ga.findViewById(R.id.text_chooseSave);
		backB = (Button)ga.findViewById(R.id.button_back1);
		// Views are styled and wired on the UI thread; the activity itself handles clicks for all
		// four buttons.
		ga.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				chooseSaveT.setTypeface(GameActivity.font);
				chooseSaveT.setTextColor(Color.argb(255, 255, 0, 0));
				chooseSaveT.setShadowLayer(4, 0, 0, Color.argb(255, 255, 0, 255));
				
				slot1B.setTypeface(GameActivity.font);
				slot1B.setTextColor(Color.argb(255, 255, 255, 0));
				
				slot2B.setTypeface(GameActivity.font);
				slot2B.setTextColor(Color.argb(255, 255, 255, 0));
				
				slot3B.setTypeface(GameActivity.font);
				slot3B.setTextColor(Color.argb(255, 255, 255, 0));
				
				backB.setTypeface(GameActivity.font);
				backB.setTextColor(Color.argb(255, 255, 255, 0));
				
				slot1B.setOnClickListener(ChooseSaveState.this.ga);
				slot2B.setOnClickListener(ChooseSaveState.this.ga);
				slot3B.setOnClickListener(ChooseSaveState.this.ga);
				backB.setOnClickListener(ChooseSaveState.this.ga);
			}
		});
		
		bgNode = new Node("BGScreenNode");
		bgNode.setGeom(new Parallax("BGScreen", R.drawable.ui_background, 1));
		bgNode.setTextureScale(1.25f, 1.0f, 1);
		bgNode.setTexturePosition(0, 0, 0);
		
		frameNode = new Node("FrameNode");
		frameNode.setGeom(new Parallax("Frame", R.drawable.ui_frame_01, 1));
		frameNode.setTrasparency(true, 1);
	}
	
	@Override
	public void enterState() {
		Messenger.register("gameLoaded1", this);
		Messenger.register("gameLoaded2", this);
		Messenger.register("back1", this);
		Messenger.register("uiStateOk", this);
		Messenger.register("Game-Inputs", this);
		
		// event starts as this state's own id, so onState gets that id unless a slot or back
		// message replaces it first.
		event = getStateId();
		
		SceneGraph.root.addChild(bgNode);
		// A texture already held by the node only has its properties changed; otherwise it is set
		// anew, so re-entering the state does not set it again.
		if ( bgNode.getTexture(R.drawable.ui_background) != null )
			bgNode.changeTextureProperties(R.drawable.ui_background, 0, 0, 3, 3);
		else bgNode.setTexture(R.drawable.ui_background, 9, 0, 0, 3, 3, 5);
		SceneGraph.root.addChild(frameNode);
		if ( frameNode.getTexture(R.drawable.ui_frame_01)  != null )
			frameNode.changeTextureProperties(R.drawable.ui_frame_01, 0, 0, 3, 3);
		else frameNode.setTexture(R.drawable.ui_frame_01, 9, 0, 0, 3, 3, 6);
		
		ga.runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				slot1B.setVisibility(View.VISIBLE);
				slot2B.setVisibility(View.VISIBLE);
				slot3B.setVisibility(View.VISIBLE);
				chooseSaveT.setVisibility(View.VISIBLE);
				backB.setVisibility(View.VISIBLE);
			
				// Slot indices 0, 1 and 2 map to the three buttons in order.
				slot1B.setText(UserData.obtainGameSessionInfo(ga, 0));
				slot2B.setText(UserData.obtainGameSessionInfo(ga, 1));
				slot3B.setText(UserData.obtainGameSessionInfo(ga, 2));
		
				// With input system GAMEPAD and a gamepad or D-pad, buttons are made focusable in touch
				// mode so key navigation can reach them. In every other case focus is cleared.
				if ( UserData.getInputSystem() == UserData.GAMEPAD ) {
					boolean focus = UserData.isGamepadSupported() || UserData.isDPadSupported();

					if ( focus ) {
						slot1B.setFocusableInTouchMode(true);
						slot2B.setFocusableInTouchMode(true);
						slot3B.setFocusableInTouchMode(true);
						backB.setFocusableInTouchMode(true);
						slot1B.requestFocus();
					}
					else {
						slot1B.setFocusableInTouchMode(false);
						slot2B.setFocusableInTouchMode(false);
						slot3B.setFocusableInTouchMode(false);
						backB.setFocusableInTouchMode(false);
						slot1B.clearFocus();
						slot2B.clearFocus();
						slot3B.clearFocus();
						backB.clearFocus();
					}
				}
				else {
					slot1B.setFocusableInTouchMode(false);
					slot2B.setFocusableInTouchMode(false);
					slot3B.setFocusableInTouchMode(false);
					backB.setFocusableInTouchMode(false);
					slot1B.clearFocus();
					slot2B.clearFocus();
					slot3B.clearFocus();
					backB.clearFocus();
				}
			}
		});
	}

	@Override
	public int updateState() {
		// Until "uiStateOk" has been received this returns 2 on every call, so no transition
		// happens while the UI is still changing.
		if ( uiStateOk )
			return onState(event);
		return 2;
	}

	@Override
	public void exitState() {
		Messenger.unregister("gameLoaded1", this);
		Messenger.unregister("gameLoaded2", this);
		Messenger.unregister("back1", this);
		Messenger.unregister("uiStateOk", this);
		Messenger.unregister("Game-Inputs", this);
		// Reset so that the next entry waits again for its own UI hide to finish.
		uiStateOk = false;
		// The nodes are detached on exit and re-added by enterState, so each entry adds them to
		// the root only once.
		bgNode.detachNode();
		frameNode.detachNode();
	}

	@Override
	public void receive(String msg, Bundle b) {
		// "uiStateOk" only sets the flag; the other three messages pick the event and start hiding
		// the UI.
		if ( msg.equals("uiStateOk") )
			uiStateOk = true;
		else
		if ( (msg.equals("gameLoaded1")) || (msg.equals("gameLoaded2")) || (msg.equals("back1")) ) {	
			if ( msg.equals("gameLoaded1") )
				event = 25;
			else
			if ( msg.equals("gameLoaded2") )
				event = 26;
			else
			if ( msg.equals("back1") )
				event = 27;
			
			// The views are hidden first and "uiStateOk" is sent only afterwards, so onState runs
			// only once the buttons are gone.
			ga.runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					slot1B.setVisibility(View.GONE);
					slot2B.setVisibility(View.GONE);
					slot3B.setVisibility(View.GONE);
					chooseSaveT.setVisibility(View.GONE);
					backB.setVisibility(View.GONE);
					
					// signal that the UI of this state is done
					Messenger.send("uiStateOk", null);
				}
			});
		}
	}

	@Override
	public void clearState() {
		// Unregisters the same five messages as exitState but leaves the nodes attached and
		// uiStateOk unchanged.
		Messenger.unregister("gameLoaded1", this);
		Messenger.unregister("gameLoaded2", this);
		Messenger.unregister("back1", this);
		Messenger.unregister("uiStateOk", this);
		Messenger.unregister("Game-Inputs", this);
	}
}
