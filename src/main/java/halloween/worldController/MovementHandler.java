/*
 * Turns movement key events and collision results from the Messenger into one action code per
 * frame, and uses that code to drive the player. receive() handles "Game-Inputs" by updating two
 * action slots (currentAction and secondAction) and a latched lastAction, with separate rules for
 * normal and falling states. It passes "Collision-Results" to the CollisionResponse handlers in a
 * fixed order. update() reads player.collisionState to switch between falling and grounded, calls
 * player.update with the chosen action, and clears currentStairs. init must run before update or
 * receive because it sets the player and registers for messages; reset unregisters.
 */
package halloween.worldController;

import android.os.Bundle;
import android.view.KeyEvent;

import com.obsator.droidengine.core.GameInput;
import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.primitive.Geom;
import com.obsator.droidengine.graphics.primitive.Sprite;

import halloween.loopController.free.GameActivity;
import halloween.userController.UserData;

import java.util.ArrayList;

public class MovementHandler implements MessengerReceiver {
	
	private Player player;
	
	protected static int currentAction; //Currently executed action
	protected static int secondAction; //(second slot) Action of a second held movement key
	protected static int lastAction; //Saves last key down event (movement latching)
	
	/**
	 * Only splitInputArray fills these lists. Each constructor call replaces them, and because
	 * they are static, a new handler discards whatever an earlier one collected.
	 */
	protected static ArrayList<GameInput> pressInput;
	protected static ArrayList<GameInput> releaseInput;
	
	/**
	 * Set when the up or down key is pressed and cleared on its release, in both states. Also set
	 * again when a release promotes a vertical action out of secondAction.
	 */
	protected static boolean pressedDown, pressedUp;
	/**
	 * update() sets this to null at the end of every frame, so a stairs reference lasts at most
	 * one frame.
	 */
	protected static BQuad currentStairs;
	
	/**
	 * Action codes passed to player.update. In lastAction, NONE means nothing is latched and
	 * update() restores nothing, whereas STAY is a real action and is restored.
	 */
	protected final static int NONE = 0;
	protected final static int MOVE_LEFT = 1;
	protected final static int MOVE_RIGHT = 2;
	protected final static int MOVE_UP = 3;
	protected final static int MOVE_DOWN = 4;
	protected final static int STAY = 5;
	protected final static int FALL = 6;
	protected final static int STOP = 7;
	protected final static int DIGG = 8;
	protected final static int DEAD = 9;
	protected final static int EXIT = 10;

	/**
	 * receive() passes these arrays to the CollisionResponse handlers to choose which tagged
	 * objects each handler considers; groundTags covers both stairs and solid tiles.
	 */
	private final static String[] tileTags = {"solid"}; //Tiles
	private final static String[] ropeTags = {"rope"}; //Ropes
	private final static String[] aiNodeTags = {"ai_node_name"}; //AINodes
	private final static String[] stairsTags = {"stairs"}; //Stairs
	private final static String[] groundTags = {"stairs", "solid"}; //Collision Groundplane
	private final static String[] enemyTags = {"enemy"}; //Enemies
	private final static String[] itemTags = {"key", "diamond", "bonus"}; //Items
	private final static String[] gateTags = {"gate"}; //Exit gates
	
	/**
	 * Clears the shared static action state and replaces the input lists; player stays null until
	 * init is called.
	 */
	public MovementHandler(){
		
		currentAction = STAY;
		secondAction = STAY;
		lastAction = STAY;
		pressedDown = false;
		pressedUp = false;
		currentStairs = null;
		
		releaseInput = new ArrayList<GameInput>();
		pressInput = new ArrayList<GameInput>();
	}
	
	/**
	 * Clears the static state again, because an earlier instance may have changed it. Then
	 * registers so receive() starts getting messages; update() needs player set here.
	 */
	public void init(Player player){
		
		this.player = player;
		
		currentAction = STAY;
		secondAction = STAY;
		lastAction = STAY;
		pressedDown = false;
		pressedUp = false;
		currentStairs = null;
		
		messengerRegister();
	}
	
	public void update(float deltaTime){
		
		if(player.state == Player.DEAD_STATE){ //A dead player: movement switches to the dead action
			
			currentAction = DEAD;
			secondAction = STAY;
			
		}else{
			
			// A frame in which no collision was reported is treated as falling.
			if(player.collisionState == Entity.NONE) //No collision detected
				player.collisionState = Player.ON_FALL;
			
			if(player.collisionState == Player.ON_FALL){ //Player is airborne/falling
								
				// Once endStage is set, gravity is not switched back on, but the fall state and
				// action still apply.
				if(!player.endStage)
					player.enableGravity(true); //Activate gravity
				
				player.state = Player.FALL_STATE;
				
				// A direction that was active when the fall began is latched for landing. Example:
				// walking off an edge with MOVE_RIGHT stores MOVE_RIGHT in lastAction and sets
				// FALL; on the first grounded frame the branch below restores MOVE_RIGHT.
				if(currentAction == MOVE_RIGHT || currentAction == MOVE_LEFT)
					lastAction = currentAction; //Save last action
				
				currentAction = FALL;
				secondAction = STAY;
				
			}else{ //Player is not falling

				player.enableGravity(false); //Deactivate gravity
				
				player.state = Player.NORMAL_STATE;
				
				// Skipped while digging, so a direction pressed during a dig stays latched in
				// lastAction instead of cutting the dig short.
				if(lastAction != NONE &&
					currentAction != DIGG){ //Reactivate action if available

					currentAction = lastAction;
					secondAction = STAY;
					lastAction = NONE;
				}
			}
		}
		
		player.update(currentAction, deltaTime);
		
		// Catches a landing with nothing latched: the grounded branch left FALL in place, so this
		// frame's update still ran with FALL, and the next frame starts from STAY.
		if(player.state == Player.NORMAL_STATE &&
			currentAction == FALL){ //No longer falling: stop the fall action

			currentAction = STAY;
			secondAction = STAY;
		}
		
		currentStairs = null; //Reset the stairs reference every frame
	}
	
	/**
	 * Freezes the player sprite, the bonus sprite if one is shown, and gravity, but leaves the
	 * action state alone; resetOnPause clears that.
	 */
	public void pause(){
		
		((Sprite) player.getNode().getGeom()).pause(); //Pause motion state
		
		player.enableGravity(false); //Disable gravity
		
		Geom geom = player.bonusNode.getGeom();
		
		if(geom != null &&
			geom instanceof Sprite) ((Sprite) geom).pause();
	}
	
	/**
	 * Stops message delivery before clearing the state, so receive() no longer changes it. init
	 * must be called again to re-register.
	 */
	public void reset(){
		
		messengerUnregister();
		
		currentAction = STAY;
		secondAction = STAY;
		lastAction = STAY;
		pressedDown = false;
		pressedUp = false;
		currentStairs = null;
	}
	
	/**
	 * Clears held keys and actions but keeps the Messenger registration and currentStairs.
	 */
	public void resetOnPause(){

		currentAction = STAY;
		secondAction = STAY;
		lastAction = STAY;
		pressedDown = false;
		pressedUp = false;
	}
	
	/**
	 * These channel names must match the strings compared in receive().
	 */
	public void messengerRegister(){
		
		Messenger.register("Game-Inputs", this);
		Messenger.register("Collision-Results", this);
	}
	
	public void messengerUnregister(){
		
		Messenger.unregister("Game-Inputs", this);
		Messenger.unregister("Collision-Results", this);
	}

	@Override
	public void receive(String message, Bundle bundle){

		if(message.equals("Game-Inputs")){
			
			// Input that arrives before the camera animation ends is dropped, not queued.
			if(!PlayerCamera.endAnimation) return;
			
			@SuppressWarnings("unchecked")
			ArrayList<GameInput> input = (ArrayList<GameInput>) bundle.getSerializable("input");
			
			for(int i = 0, size = input.size(); i < size; i++){
				
				GameInput event = input.get(i);
				
				int key = event.getKey();
				int state = event.getState();
				
				//Input state 2 = pressed, 3 = released
				
				if(player.state == Player.NORMAL_STATE){
					
					// In the normal state a press takes currentAction when the player is idle
					// (STAY), is latched into lastAction while digging, and otherwise goes to
					// secondAction. Example: hold left, then right, and the result is current
					// LEFT, second RIGHT; releasing left promotes RIGHT. A third key overwrites
					// secondAction.
					switch(key){
						
						//--------------------------------
						//Input/movement left pressed/released
						//--------------------------------
						
						case KeyEvent.KEYCODE_A:
						case KeyEvent.KEYCODE_DPAD_LEFT:
							
							if(state == 2){ //Press
								
								// A short pulse of feedback, given only when touch input is in use
								// and vibration is enabled.
								if(GameActivity.vibrator!=null && UserData.isVibEnable() && UserData.getInputSystem()==UserData.TOUCH)
									
									GameActivity.vibrator.vibrate(25);
								
								if(currentAction == DIGG) lastAction = MOVE_LEFT;
								else if(currentAction == STAY) currentAction = MOVE_LEFT;
								else secondAction = MOVE_LEFT;
								
							}else if(state == 3){//Release
								
								if(currentAction == MOVE_LEFT){
									
									currentAction = secondAction;
									
									// Keeps the held flags in line with a vertical action promoted
									// from the second slot.
									if(currentAction == MOVE_UP) 
										pressedUp = true;
									else if(currentAction == MOVE_DOWN) 
										pressedDown = true;
									
									secondAction = STAY;
									
								}else if(secondAction == MOVE_LEFT) secondAction = STAY;
								
								// Any release in the normal state drops the latch, so a direction
								// pressed during a dig is lost once any key goes up.
								lastAction = NONE;
							}
							
							break;
							
						//--------------------------------
						//Input/movement right pressed/released	
						//--------------------------------
							
						case KeyEvent.KEYCODE_D:
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							
							if(state == 2){//Press
								
								if(GameActivity.vibrator!=null && UserData.isVibEnable() && UserData.getInputSystem()==UserData.TOUCH)
									
									GameActivity.vibrator.vibrate(25);
								
								if(currentAction == DIGG) lastAction = MOVE_RIGHT;
								else if(currentAction == STAY) currentAction = MOVE_RIGHT;
								else secondAction = MOVE_RIGHT;
								
							}else if(state == 3){//Release
								
								if(currentAction == MOVE_RIGHT){
									
									currentAction = secondAction;
									
									if(currentAction == MOVE_UP) 
										pressedUp = true;
									else if(currentAction == MOVE_DOWN) 
										pressedDown = true;
									
									secondAction = STAY;
									
								}else if(secondAction == MOVE_RIGHT) secondAction = STAY;
								
								lastAction = NONE;
							}
							
							break;
							
						//--------------------------------
						//Input/movement up pressed/released
						//--------------------------------
						
						case KeyEvent.KEYCODE_W:
						case KeyEvent.KEYCODE_DPAD_UP:
							
							if(state == 2){ //Press
								
								if(GameActivity.vibrator!=null && UserData.isVibEnable() && UserData.getInputSystem()==UserData.TOUCH)
									
									GameActivity.vibrator.vibrate(25);
								
								// Marked as held whichever slot takes the action.
								pressedUp = true;
								
								if(currentAction == DIGG) lastAction = MOVE_UP;
								else if(currentAction == STAY) currentAction = MOVE_UP;
								else secondAction = MOVE_UP;
								
							}else if(state == 3){ //Release
								
								pressedUp = false;
								
								if(currentAction == MOVE_UP){
									
									currentAction = secondAction;
									
									if(currentAction == MOVE_UP) 
										pressedUp = true;
									else if(currentAction == MOVE_DOWN) 
										pressedDown = true;
									
									secondAction = STAY;
									
								}else if(secondAction == MOVE_UP) secondAction = STAY;
								
								lastAction = NONE;
							}
									
							break;
							
						//--------------------------------
						//Input/movement down pressed/released	
						//--------------------------------
							
						case KeyEvent.KEYCODE_S:
						case KeyEvent.KEYCODE_DPAD_DOWN:
							
							if(state == 2){ //Press
								
								if(GameActivity.vibrator!=null && UserData.isVibEnable() && UserData.getInputSystem()==UserData.TOUCH)
									
									GameActivity.vibrator.vibrate(25);
								
								pressedDown = true;
								
								if(currentAction == DIGG) lastAction = MOVE_DOWN;
								else if(currentAction == STAY) currentAction = MOVE_DOWN;
								else secondAction = MOVE_DOWN;
								
							}else if(state == 3){ //Release
								
								pressedDown = false;
								
								if(currentAction == MOVE_DOWN){
									
									currentAction = secondAction;
									
									if(currentAction == MOVE_UP) 
										pressedUp = true;
									else if(currentAction == MOVE_DOWN) 
										pressedDown = true;
									
									secondAction = STAY;
									
								}else if(secondAction == MOVE_DOWN) 
									secondAction = STAY;
								
								lastAction = NONE;
							}
							
							break;
							
						//--------------------------------
						//Input/movement dig pressed		
						//--------------------------------	
							
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_ENTER:
							
							if(state == 2){
								
								//Tactile feedback
								if(GameActivity.vibrator!=null && UserData.isVibEnable() && UserData.getInputSystem()==UserData.TOUCH)
									
									GameActivity.vibrator.vibrate(25);
								
								//Dig only in collision state 1 and if not already digging
								if(player.collisionState == Player.ON_GROUND && currentAction != DIGG){
									
									// Starting a dig empties the second slot, so afterwards the
									// direction comes only from a key pressed during the dig.
									currentAction = DIGG;
									secondAction = STAY;
								}
							}
							
							break;
							
					}
					
				}else if(player.state == Player.FALL_STATE){ //Player is falling
					
					// While falling, a horizontal press only latches into lastAction, and update()
					// applies it on landing. Example: press right, land, and MOVE_RIGHT is
					// restored; release right first and lastAction becomes STAY, so the player
					// lands standing. Releasing the other direction leaves the latch in place. Up
					// and down presses are ignored, but their releases still clear the held flags.
					switch(key){
					
						//--------------------------------
						//Input/movement left pressed/released
						//--------------------------------
						
						case KeyEvent.KEYCODE_A:
						case KeyEvent.KEYCODE_DPAD_LEFT:
							
							if(state == 2){ //Press
								
								if(GameActivity.vibrator!=null && UserData.isVibEnable() && UserData.getInputSystem()==UserData.TOUCH)
									
									GameActivity.vibrator.vibrate(25);
								
								lastAction = MOVE_LEFT;
								
							}else if(state == 3){ //Release
								
								if(lastAction == MOVE_LEFT)
									
									lastAction = STAY;
							}
							
							break;
							
						//--------------------------------
						//Input/movement right pressed/released	
						//--------------------------------
							
						case KeyEvent.KEYCODE_D:
						case KeyEvent.KEYCODE_DPAD_RIGHT:
							
							if(state == 2){ //Press
								
								if(GameActivity.vibrator!=null && UserData.isVibEnable() && UserData.getInputSystem()==UserData.TOUCH)
									
									GameActivity.vibrator.vibrate(25);
								
								lastAction = MOVE_RIGHT;
								
							}else if(state == 3){//Release
								
								if(lastAction == MOVE_RIGHT)
									
									lastAction = STAY;
							}
							
							break;
							
						//--------------------------------
						//Input/movement up released
						//--------------------------------
						
						case KeyEvent.KEYCODE_W:
						case KeyEvent.KEYCODE_DPAD_UP:
							
							if(state == 3){
								
								pressedUp = false;
							}
							
							break;

						//--------------------------------
						//Input/movement down released	
						//--------------------------------
							
						case KeyEvent.KEYCODE_S:
						case KeyEvent.KEYCODE_DPAD_DOWN:
							
							if(state == 3){

								pressedDown = false;
							}
							
							break;
					}
				}
			}
			
		}else if(message.equals("Collision-Results")){
			
			ArrayList result = (ArrayList) bundle.getSerializable("collision");
			
			// The handlers run in this order over the same result list. Each one is given which
			// player bound to test: gravityControlBound for stairs and ground, exitControlSphere
			// for gates, playerBound for the rest. update() then acts on player.collisionState.
			CollisionResponse.playerOnEnemy(result, player, "playerBound", enemyTags, true);
			CollisionResponse.playerOnRope(result, player, "playerBound", ropeTags, true);
			CollisionResponse.playerOnStairs(result, player, "gravityControlBound", stairsTags, false);
			CollisionResponse.playerOnTile(result, player, "playerBound", tileTags, false);
			CollisionResponse.playerOnGround(result, player, "gravityControlBound", groundTags, true);
			CollisionResponse.playerOnItem(result, player, "playerBound", itemTags, true);
			CollisionResponse.playerOnGate(result, player, "exitControlSphere", gateTags, true);
			CollisionResponse.playerOnAINode(result, player, "playerBound", aiNodeTags, true);
		}
	}
	
	//Splits input GameInput-array to array containing pressed events and array with release events
	public static final void splitInputArray(ArrayList<GameInput> input){
		
		for(int i = 0, size = input.size(); i < size; i++){
			
			GameInput event = input.get(i);
			
			int key = event.getKey();
			
			if(key == KeyEvent.KEYCODE_DPAD_CENTER){
				
				int state = event.getState();
				
				if(state == 2){
					
					pressInput.add(event);
				}
				
			}else if(event.getState() == 3){
				
				// The scan covers the whole list, but the j > i test limits it to later events.
				// Example: [A release, A press] keeps only the press.
				boolean add = true;
				
				//Skip the release if the same key is pressed again later in the list
				for(int j = 0; j < size; j++){
					
					GameInput checkEvent = input.get(j);
					
					if(checkEvent.getKey() == key &&
					    checkEvent.getState() == 2 &&
						  j > i){
						
						add = false;
						break;
					}
				}
				
				if(add) releaseInput.add(event);
				
			}else if(event.getState() == 2){
				
				// Example: [A press, A release] drops the press and keeps the release, so a tap
				// within one batch ends as a release.
				boolean add = true;
				
				//Skip the press if the same key is released later in the list
				for(int j = 0; j < size; j++){
					
					GameInput checkEvent = input.get(j);
					
					if(checkEvent.getKey() == key &&
						checkEvent.getState() == 3 &&
						  j > i){
						
						add = false;
						break;
					}
				}
				
				if(add) pressInput.add(event);
			}
		}
	}
}
