package halloween.worldController;

import android.os.Bundle;
import android.util.Log;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BSphere;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.DeviceConfiguration;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.loopController.free.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

/**
 * Tracks the keys left to collect, the keys the player has taken and the gate. It plays a spark
 * effect when a key is collected and reacts to key and gate messages.
 */
public class KeyHandler implements MessengerReceiver {

	/**
	 * Set by the first "Gate-Reached", so the gate sprite plays only once per init.
	 */
	private boolean close;
	private ArrayList<Node> keyList = new ArrayList<Node>();
	private Node gateNode;
	private Player player;
	private Node sparkNode;
	private Sprite sparkSprite;
	/**
	 * Keys taken, most recent on top, so "Add-LastKey" can give back the last one.
	 */
	private Stack<Node> playerKeyStack = new Stack<Node>();
	private boolean needKeysRemoval;
	private int keysToRemove;
	private Timer keysRemovalTimer;
	private Sprite superKey;
	
	public void init(Player player) {
		
		// register this object to Message Manager
		Messenger.register("Remove-Key", this);
		// Undone in reset(); pair each registration with an unregister there.
		Messenger.register("Add-LastKey", this);
		Messenger.register("Gate-Reached", this);
		
		// notify the number of keys
		Bundle bundle = new Bundle();
		// The count is taken at init time, so all addKey calls must come before init.
		bundle.putInt("keys", keyList.size());
		Messenger.send("Key-Count", bundle);
		
		// set close to false
		close = false;
		
		// set Player reference
		this.player = player;
		
		// create spark node
		sparkNode = new Node("sparkNode");
		
		Animation[] sparkAnim = new Animation[1];
		sparkAnim[0] = new Animation("sparkling", 
								R.drawable.hw_stars_03_01, 512, 256, 128, 128, 13);
		sparkSprite = new Sprite("spark", sparkAnim, 12, 1.0f, 2.0f);
		sparkNode.setGeom(sparkSprite);
		SceneGraph.root.addChild(sparkNode);
		
		// texture render state
		((TextureState) sparkNode.getRenderState(6)).setEnvMode(15);
		
		sparkNode.setTrasparency(true, 1);
		sparkNode.setColor(1.0f, 1.0f, 0.0f, 0.8f);
		// Kept hidden until a key is collected.
		sparkNode.hide();
		
		// initialize keys removal variables
		needKeysRemoval = false;
		keysToRemove = 0;
		keysRemovalTimer = TimerManager.createTimer("keysRemovalTimer", 500L);
		
	}
	
	public void update() {
		
		// While MovementHandler.currentAction is STAY, pending removals wait. Otherwise they run only
		// on an update where the timer fires.
		if(MovementHandler.currentAction != MovementHandler.STAY) {
			// remove keys if requested
			if(keysRemovalTimer.updateTimer()) {
				if(needKeysRemoval) {
					removeKeys();
					needKeysRemoval = false;
				}
			}
		}
		
		if(keyList.isEmpty()) {
			
			// addGate must have been called before update. The gate is only ever shown here;
			// re-adding a key does not hide it again.
			if(!gateNode.isVisible()) {
				gateNode.show();
			}
			
		}
		
		// hide the spark once its animation has finished
		if(sparkSprite.getState() == 3) {
			sparkNode.hide();
		}
		
	}
	
	public void pause() {
		
		// Requires addSuperKey to have been called first.
		superKey.pause();
		
	}
	
	public void reset() {
		
		Messenger.unregister("Remove-Key", this);
		Messenger.unregister("Add-LastKey", this);
		Messenger.unregister("Gate-Reached", this);
		
		// reset key list
		keyList.clear();
		
		// reset player key stack
		playerKeyStack.clear();
		
		// reset keys removal variables
		needKeysRemoval = false;
		keysToRemove = 0;
		keysRemovalTimer.reset();
		
	}
	
	public void addSuperKey(Sprite superKey) {
		
		this.superKey = superKey;
		
		// The super key animation loops only on devices with hardware GL.
		if(DeviceConfiguration.hasHWGL) {
			this.superKey.loop();
		}
		
	}
	
	public void addKey(Node node) {
		keyList.add(node);
	}
	
	public void addGate(Node gateNode) {
		this.gateNode = gateNode;
		
		BSphere bounding = new BSphere();
		bounding.setTag("gate", "active");
		
		this.gateNode.setBound(bounding);
	}
	
	public void requestKeysRemoval(int keysToRemove) {
		
		// Only the latest request is kept; a second call before the timer fires replaces the
		// count.
		needKeysRemoval = true;
		this.keysToRemove = keysToRemove;
		
	}
	
	/**
	 * Removes the first keysToRemove keys in list order. If fewer keys remain, the extra bundle
	 * slots stay null.
	 */
	public void removeKeys() {
		
		// number of keys to remove
		int nToRemove = keysToRemove;
		
		// key list size
		int size = keyList.size();
		
		// list of bundles to send
		Bundle[] bundles = new Bundle[keysToRemove];
		
		// iterate key list
		for(int i = 0; i < size && i < keysToRemove; i++) {
			
			// gather node to remove information
			Bundle bundle = new Bundle();
			// receive() casts this back to BQuad, so each key's first bound must be a BQuad.
			bundle.putSerializable("keyToRemove", (Serializable) keyList.get(i).getBounds().get(0));
			
			// store bundle
			bundles[i] = bundle;
			
			// decrement to remove number
			nToRemove--;
			
			if(nToRemove == 0)
				break;
			
		}
		
		// Bundles are gathered first and sent afterwards, so removals triggered by these messages
		// cannot disturb the list while it is being walked.
		for(int i = 0; i < keysToRemove; i++) {
			// fewer keys may be left than requested
			if(bundles[i] != null) {
				Messenger.send("Remove-Key", bundles[i]);
			}
		}
		
	}

	@Override
	public void receive(String msg, Bundle msgInfo) {

		// check if action is "Remove-Key"
		if(msg.equals("Remove-Key")) {
			
			// get bounding quad from the bundle
			BQuad quad = (BQuad) msgInfo.get("keyToRemove");
			
			// iterate key list to find the key to disable
			int size = keyList.size();
			
			// The loop stops after the first match, so removing by index inside the loop is safe.
			for(int i = 0; i < size; i++) {
				
				// get node
				Node node = keyList.get(i);
				
				// check if node has the desired bounding
				if(node.findBound(quad) != null) {
					
					Log.d("TAG", "-----> KEY: " + node.getName() + " REMOVED!!!!!!!!!!");
					
					// disable node
					node.hide();
					
					// remove key from key list
					keyList.remove(i);
					
					// get player position
					float[] playerPosition = player.getPosition();
					
					// set spark node position
					sparkNode.setPosition(playerPosition[0], playerPosition[1],
							playerPosition[2] + 0.1f);
					
					// show spark node
					sparkNode.show();
					
					// stop and rewind spark sprite animation
					sparkSprite.stop();
					
					// set initial spark sprite animation
					((TextureState) sparkNode.getRenderState(6)).
															setTexCoordBuffer(
																	sparkSprite.getCurrentAnimation().
																	getCurrentTexCoordBuffer());
					
					// play spark sprite animation once
					sparkSprite.play(3);
					
					// push into stack of taken keys
					playerKeyStack.push(node);
					
					// break cycle
					break;
					
				}
				
			}
			
		}
		// check if action is "Add-LastKey"
		else if(msg.equals("Add-LastKey")) {
			
			// Ignored when nothing was taken, and also once every key is collected, so the final
			// key cannot be given back.
			if(playerKeyStack.isEmpty() || keyList.isEmpty()) {
				return;
			}
			
			// pop last key from player key stack and re-add it to the key list
			Node last = playerKeyStack.pop();
			
			// show key
			last.show();
			
			// store key into keyList
			keyList.add(last);
			
			// send message to notify key (re)addition
			Messenger.send("Add-Key", null);
			
		}
		// check if action is "Gate-Reached"
		else if(msg.equals("Gate-Reached")) {
			
			// close gate
			if(!close) {
				((Sprite) gateNode.getGeom()).play(3);
			}
			
			// set close to true
			close = true;
			
		}
		
	}
	
}
