/*
 * Drives the player entity each frame: update picks a movement routine from the action it is
 * given, or the exit routine once a gate has been reached, and reads the collisionState,
 * currentRope and playerTileBound that collision code fills in before each call and that update
 * clears at its end. Movement is mirrored to a PlayerCamera, which scrolls the view. Digging,
 * dying and exiting run over many frames, driven by the sprite's current animation and frame, and
 * each returns true when finished so update can restore the prior action or send "gameover" or
 * "nextLevel". Bonus messages start timed effects drawn on one shared bonusNode. init must run
 * before update, because init creates the camera.
 */
package halloween.worldController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BSphere;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;
import com.obsator.droidengine.graphics.primitive.Image;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.loopController.free.GameActivity;
import halloween.loopController.free.R;
import halloween.userController.UserData;

import java.util.ArrayList;

/**
 * Player class
 * Manage the player and its movements, generate the bounding volume to detect the collisions
 * Contains method to manage the player actions: move left, move right, move up, move down,
 * dig, dead and exit from the current stage
 * 
 */

public class Player extends Entity implements MessengerReceiver {
	
	private static final long serialVersionUID = 1L;
	/**
	 * MAX_X_VELOCITY	maximum velocity of the player on X axis
	 * MAX_Y_VELOCITY	maximum velocity of the player on Y axis
	 * MIN_X_VELOCITY	minimum velocity on X axis
	 * MIN_Y_VELOCITY	minimum velocity on Y axis
	 * FALL_STATE		player is on fall
	 * DIGG_STATE		player is digging
	 * DEAD_STATE		player is in dead state 
	 * ON_GROUND		player is on ground
	 * ON_STAIRS		player is on stairs
	 * ON_ROPE			player is on rope
	 * ON_FALL			player is on falling state
	 */
    public static final float MAX_X_VELOCITY = 0.352f;
    public static final float MAX_Y_VELOCITY = 0.256f;
    /**
     * Extents handed to the player's collision quad; the gravity quad reuses X_EXTENT with a
     * height of 0.2.
     */
    public static final float X_EXTENT = 0.60f;
    public static final float Y_EXTENT = 1.4f;
    protected static final float MIN_X_VELOCITY = 0.05f;
    protected static final float MIN_Y_VELOCITY = 0.05f;
    protected static final int FALL_STATE = 1;
    protected static final int DIGG_STATE = 2;
    protected static final int DEAD_STATE = 3;
    protected static final int ON_GROUND = 1;
    protected static final int ON_STAIRS = 2;
    protected static final int ON_ROPE = 3;
    protected static final int ON_FALL = 4;
    /**
     * Values returned by getBonusState; 0 there means neither shield bonus is active.
     */
    public static final int IGNORE_MALUS = 5;
    public static final int IGNORE_ENEMY = 6;
    /**
     * Per-frame shrink rate used by exit, scaled by deltaTime; the threshold below caps a single
     * step.
     */
    private static final float SCALE_VELOCITY = 0.02f;
    private static final float SCALE_VELOCITY_THRESHOLD = 0.0488f;
    
    /**
     * Effect geometries that receive swaps onto bonusNode; only one is attached at a time.
     */
    private Sprite garlicBonusEffect;
    private Sprite waterBonusEffect;
    private Image mandrakeBonusEffect;
    protected Node bonusNode;
    
    /**
     * Flags of the timed bonuses; updateBonusState serves only the first one set, in the order
     * ignoreMalus, ignoreEnemy, slowEnemy.
     */
    private boolean ignoreMalus;
    private boolean ignoreEnemy;
    private boolean slowEnemy;
    private Timer ignoreMalusTimer;
    private Timer ignoreEnemyTimer;
    private Timer slowEnemyTimer;
    /**
     * Period between dig attempts; digg checks it every frame and update resets it when a dig
     * ends.
     */
    private Timer digTimer;
    /**
     * Toggle period for the blinking of the shield effect near the end of its lifetime.
     */
    private Timer shieldFlashTimer;
    
    /**
     * Grave shown by dead on the tile under the player; it stays out of the scene graph until
     * then.
     */
    private Node graveNode;
    private Sprite graveSprite;
    
    //Rope and tile state, reset at the end of every update
    protected BQuad toDetachRope;
    protected boolean justDetached;
    protected BQuad currentRope;
    protected BQuad playerTileBound;
	
    /**
     * Once true, update runs the EXIT branch whatever action it receives.
     */
    protected boolean endStage;
    
    //Camera
    protected PlayerCamera playerCam;
    
    

    /**
     * Builds the player's four bounds, its animations, the grave and bonus effects, and the bonus
     * timers; Messenger registration waits for init.
     */
    public Player( Node node ) {
    	
    	super("player", node);
    	// Create a sphere for the dig control
    	BSphere digBound = new BSphere( 0, "diggControlSphere", 0.05f );
    	// Create a sphere for the object control
    	BSphere exitBound = new BSphere( 0, "exitControlSphere", 0.05f );
    	// Create Bounding Volume on 4 vertices BQuad
    	BQuad playerBound = new BQuad( 0, "playerBound", X_EXTENT, Y_EXTENT );
    	// Create little Bounding Volume for gravity control
    	BQuad gravityControlBound = new BQuad( 0, "gravityControlBound", X_EXTENT, 0.2f );
    	
    	// Attaches bound to the entity node
    	entityNode.setBound( digBound );
    	entityNode.setBound( exitBound );
    	entityNode.setBound( playerBound );
    	entityNode.setBound( gravityControlBound );
    	
    	// The dig sphere sits 2.0 to the side and 0.6 below the lower edge of the player quad.
    	digBound.setLocalTranslation( new float[]{ 2.0f, -playerBound.yExtent - 0.6f, 0 });

    	// The player quad is lowered by 0.15, and the gravity quad below is offset by the same
    	// 0.15, so it lines up with the bottom edge of the lowered quad.
    	playerBound.setLocalTranslation( new float[]{ 0, -0.15f, 0 } );

    	gravityControlBound.setLocalTranslation( new float[]{ 0, -playerBound.yExtent - 0.15f, 0 } );

    	// Set player velocity (directional vector)
        velocity[0] = MAX_X_VELOCITY;
        velocity[1] = MAX_Y_VELOCITY;
        
        // Thresholds of 2.44 times the maximum: 0.352 * 2.44 = 0.85888 on x and 0.256 * 2.44 =
        // 0.62464 on y.
        thresholdXVelocity = MAX_X_VELOCITY * 2.44f;
        thresholdYVelocity = MAX_Y_VELOCITY * 2.44f;
        
        // Regulate fps for each player animation
        ArrayList< Animation > anims = ((Sprite) entityNode.getGeom()).getAnimations();
        int numOfAnim = anims.size();
        for ( int i = 0; i < numOfAnim; i++ ){
        	Animation anim = anims.get(i);
        	if( anim.getName().equals("stay") ){
        		anim.setFps(45);
        	}else if( anim.getName().equals("walk") ){
        		anim.setFps(45);
        	}else if( anim.getName().equals("climb") ){
        		anim.setFps(45);
        	}else if( anim.getName().equals("hang") ){
        		anim.setFps(45);
        	}else if( anim.getName().equals("fall") ){
        		anim.setFps(45);
        	}
        }
        
        // Grave sprite with a single animation named "grave"; dead selects it by that name.
        Animation[] graveAnimation = new Animation[1];
        graveNode = new Node("graveNode");
        graveAnimation[0] = new Animation( "grave", R.drawable.hq_tomb_anim, 512, 256, 128, 128, 12 );
        graveSprite = new Sprite( "grave", graveAnimation, 12, 1.0f );
        graveNode.setGeom(graveSprite);
        // dead looks this bound up by the name "graveBound" to place the grave on the tile.
        graveNode.setBoundingQuad( 1, "graveBound");
        
        endStage = false;
        
        //Init bonus effect static primitive
        Animation[] garlicAnimation = new Animation[1];
        garlicAnimation[0] = new Animation( "garlic", R.drawable.hq_fx_bon_04, 512, 256, 128, 128, 12 );
        
        this.garlicBonusEffect = new Sprite("garlicBonusEffect", garlicAnimation, 12, 1.0f, 2.0f);
        
        Animation[] waterAnimation = new Animation[1];
        waterAnimation[0] = new Animation( "water", R.drawable.hq_fx_bon_01, 512, 256, 128, 128, 12 );
        
        this.waterBonusEffect = new Sprite("waterBonusEffect", waterAnimation, 12, 1.0f, 2.0f);
        
        this.mandrakeBonusEffect = new Image( "mandrakeBonusEffect", R.drawable.hq_effect_mandrake_01, 1.0f, 1.5f);
        
        // bonusNode is added to the root once and hidden; receive attaches an effect and shows it,
        // and updateBonusState hides it again.
        this.bonusNode = new Node("bonusNode");
        this.bonusNode.setTrasparency(true, 1);
        SceneGraph.root.addChild(this.bonusNode);
        this.bonusNode.hide();
        
        
        // Lifetimes are read back through getTimeToLive; flashing starts 2000 before the end of
        // the malus and enemy timers.
        this.ignoreMalusTimer = TimerManager.createTimer("ignoreMalus", 15000);
        this.ignoreEnemyTimer = TimerManager.createTimer("ignoreEnemy", 10000);
        this.slowEnemyTimer = TimerManager.createTimer("slowEnemy", 6000);
        this.digTimer = TimerManager.createTimer("diggTimer", 200);
        this.shieldFlashTimer = TimerManager.createTimer("shieldFlashTimer", 50);
        
        this.justDetached = false;
        this.slowEnemy = false;
        this.ignoreEnemy = false;
        this.ignoreMalus = false;
        
    }
    
    /**********************************************
	 * Initialize player collision and bonus state
	 **********************************************
	 */
    public void init() {
    	
    	// These four topics are unregistered by reset, so init and reset should be called in
    	// pairs.
    	Messenger.register("Gate-Reached", this);
    	Messenger.register("Nullify-MalusEnemy", this);
    	Messenger.register("Nullify-Enemy", this);
    	Messenger.register("Slow-Enemy", this);
        
        // A new camera pulls the view back to its starting distance.
        this.playerCam = new PlayerCamera(this);
    }
    
    /****************************************************************
     * Very important method, receive the current player action and
     * manage the right sprite animation, invoking the right method
     * @param action has the information of the current player action
     ****************************************************************
     */
    @Override
    public void update( int action, float deltaTime ){
        
        //**********************************FRUSTUM*********************************//
        
    	if( entityNode.isInView() == false ){
    		// Leaving the view ends the game: vibrate if enabled, pause enemies and send
    		// "gameover"; the rest of the update still runs this frame.
    		if( GameActivity.vibrator != null && UserData.isVibEnable()) GameActivity.vibrator.vibrate(2000);
    		Messenger.send("Pause-Enemy", null);
    		Messenger.send("gameover", null);
    	}
    	
    	// No rope was touched this frame, so there is no rope left to detach from.
    	if( currentRope == null ){
    		toDetachRope = null;
    	}
    	
    	// Runs before the movement switch so the moves below see this frame's zoom and scroll
    	// limits.
    	this.playerCam.updateCollisionState(deltaTime);
	        
    	boolean diggEnd = false;
    	
        //Update character movement
        switch( this.endStage ? MovementHandler.EXIT : action ){
        	
        	// The camera moves before the player here, so it follows the displacement recorded
        	// since its last call, not this frame's step.
        	case MovementHandler.MOVE_LEFT :
        		playerCam.moveLeft();
        		if( collisionState == ON_STAIRS ){
        			moveLeftOnStairs( deltaTime );
        		}else if(  collisionState == ON_ROPE ){
        			moveLeftOnRope( deltaTime );
        		}else{
        			moveLeft( deltaTime );
        		}
        		break;
        		
        	case MovementHandler.MOVE_RIGHT :
        		playerCam.moveRight();
        		if( collisionState == ON_STAIRS ){
        			moveRightOnStairs( deltaTime );
        		}else if(  collisionState == ON_ROPE ){
        			moveRightOnRope( deltaTime );
        		}else{
        			moveRight( deltaTime );
        		}
        		break;
        	
        	// Climbing happens only on stairs, and it needs MovementHandler.currentStairs to be
        	// set; on a rope the player hangs, elsewhere the player stands.
        	case MovementHandler.MOVE_UP :
        		if( collisionState == ON_STAIRS ){
        			centerToStairs(deltaTime);
        			moveUp( deltaTime );
        			playerCam.moveUp();
        		}else if(  collisionState == ON_ROPE ){
        			stayOnRope();
        		}else{
        			stay();
        		}
        		break;	
        	
        	case MovementHandler.MOVE_DOWN :
        		if( collisionState == ON_STAIRS ){
        			centerToStairs(deltaTime);
        			moveDown( deltaTime );
        			playerCam.moveDown();
        		}else if(  collisionState == ON_ROPE ){
        			stayOnRope();
        		}else{
        			stay();
        		}
    			break; 
        	
    		case MovementHandler.STAY :
    			if( collisionState == ON_STAIRS ){
    				stayOnStairs();
    			}else if(  collisionState == ON_ROPE ){
        			stayOnRope();
    			}else{
    				stay();
    			}
    			break;	
        			
        	// The camera follows downward before the fall step is applied.
        	case MovementHandler.FALL :
        		playerCam.moveDown();
        		fall();
				break; 

        	// The result is kept so that, after the switch, a finished dig can hand control back
        	// to the previous action.
        	case MovementHandler.DIGG :
        		diggEnd = digg();
				break;
        		
        	// dead is called every frame of the DEAD action and sends "gameover" on each frame it
        	// returns true.
        	case MovementHandler.DEAD :
        		if( dead() ){
        			Messenger.send( "gameover", null );
        		}
        		break;
        		
        	// exit runs every frame once endStage is set, because the switch forces EXIT then.
        	case MovementHandler.EXIT:
        		if( exit( deltaTime ) ){
            		Messenger.send( "nextLevel", null);
            	}
        		break;
				
    		default:{
    			break;
    			}
        }
        
        
        
        // Bonus timers are updated every frame, whatever the action.
        this.updateBonusState();
        
        // Digging finished: restore the action that preceded it
        if( diggEnd == true ){
        	// A fresh timer makes the next dig wait a full period before its first attempt.
        	this.digTimer.reset();
        	// With no recorded action, the player falls back to standing.
        	if( MovementHandler.lastAction == MovementHandler.NONE ){
        		MovementHandler.currentAction = MovementHandler.STAY;
        	}else{
        		MovementHandler.currentAction = MovementHandler.lastAction;
        	}
        	if( MovementHandler.lastAction == MovementHandler.MOVE_DOWN ){
        		MovementHandler.pressedDown = true;//Press down manually for next update
        	}else if( MovementHandler.lastAction == MovementHandler.MOVE_UP ){
        		MovementHandler.pressedUp = true;//Press up manually for next update
        	}
        }
        
        // Per-frame collision state is wiped here. Collision code must set it again before the
        // next update, otherwise collisionState NONE matches no ON_ value and movement falls to the
        // ground branches.
        currentRope = null;
        collisionState = NONE;
        this.playerTileBound = null;
        justDetached = false;
        
    }
    
    
    
    /**************************************************
     * Reset the player to default state
     **************************************************
     */
    public void reset() {
        
    	// Mirrors the registrations made in init.
    	Messenger.unregister("Gate-Reached", this);
    	Messenger.unregister("Nullify-MalusEnemy", this);
    	Messenger.unregister("Nullify-Enemy", this);
    	Messenger.unregister("Slow-Enemy", this);
    	
    	//Reset Timers
    	ignoreMalusTimer.reset();
    	ignoreEnemyTimer.reset();
    	slowEnemyTimer.reset();
        digTimer.reset();
        
        //Clear player camera
        playerCam.clear();
    }

    /****************************************************************
     * Allows, previous the climb to the top of the stairs,
     * to centrify the player to the stairs in order to let
     * him/her move up and down
     * @param deltaTime has the information about the duration of last frame
     ****************************************************************
     */
    private void centerToStairs(float deltaTime) {
    	
    	// Within 0.2 of the stairs the player snaps onto them; otherwise it steps toward them by
    	// deltaTime * 0.01. For example, 0.25 away with deltaTime 20 moves 0.2, leaving 0.05,
    	// which snaps on the next call.
    	float stairsAbsPosX = MovementHandler.currentStairs.getPosition()[0];
    	float playerAbsPosX = entityNode.getAbsolutePosition()[0];
    	
    	if( playerAbsPosX <= stairsAbsPosX + 0.2f && playerAbsPosX >= stairsAbsPosX - 0.2f ){
    		entityNode.setXAbsolutePosition( stairsAbsPosX );
    	}else{
    		if( playerAbsPosX > stairsAbsPosX ){
    			entityNode.updatePosition(false, deltaTime * -0.2f / 20, 0, 0);
    		}else if( playerAbsPosX < stairsAbsPosX ){
    			entityNode.updatePosition(false, deltaTime * 0.2f / 20, 0, 0);
    		}
    	}
	}
    
    /****************************************************************
	 * The player is about to dig, changes its sprite animation
	 * and, depending on the type of tile to break, performs 
	 * or not to perform the digging.
	 * @return true when digging is finished
     ****************************************************************
     */
    public boolean digg( ){
    	
    	
		// Once the dig or dig2 animation is running, this branch drives the timer; otherwise the
		// else branch below picks the animation from the tile type.
		if( entitySprite.getCurrentAnimation().getName().equals("dig") || entitySprite.getCurrentAnimation().getName().equals("dig2") ){
			
			if( TileHandler.tileToBreak != null ){
				
				// A NONE tile whose first bound lacks the "ghost" tag ends the dig at once; a
				// ghost NONE tile falls to the last else and ends when the timer expires.
				if( TileHandler.tileToBreak.getString("type").equals("NONE") ){
					
					BoundingVolume diggingToNone = ((Node) TileHandler.tileToBreak.get("node")).getBounds().get(0);
					
					if( !diggingToNone.hasTag("ghost") ){
						return true;
					}
				}
				
				// On each timer expiry the tile is marked for removal and the animation jumps to
				// frame 8; the dig ends when the sprite stops.
				if( TileHandler.tileToBreak.getString("type").equals("BREAK") ){
					
					if( digTimer.updateTimer() ){
						Messenger.send("Dig-Break", null);
						TileHandler.tileToBreak.putBoolean( "toRemove", true );
						this.digTimer.reset();
						this.entitySprite.getCurrentAnimation().setCurrentFrame(8);
					}
					
				}else if( TileHandler.tileToBreak.getString("type").equals("UNBREAK")
						&& this.entitySprite.getCurrentAnimation().getCurrentFrame() < 8 && this.entitySprite.getState() != 3 ){
					
					if( digTimer.updateTimer() ){
						Messenger.send("Dig-Unbreak", null);
						this.digTimer.reset();
						this.entitySprite.getCurrentAnimation().setCurrentFrame(8);
					}
					
				}else{
					if( digTimer.updateTimer() ){
						return true;
					}
				}
				
				// state 3: animation stopped
				if( this.entitySprite.getState() == 3 ){
					return true;
				}else{
					return false;
				}
			}else{
				// With no tile to break, the dig ends when the timer expires or when the animation
				// stops.
				if( digTimer.updateTimer() ){
					return true;
				}else{
					return this.entitySprite.getState() == 3;
				}
			}
		}else{
			// Before digging, BREAK selects "dig" and UNBREAK selects "dig2"; NONE, a missing type
			// or no tile at all end the dig at once, and any other type returns false.
			if( TileHandler.tileToBreak != null && TileHandler.tileToBreak.containsKey("type") ){
				
				if( TileHandler.tileToBreak.getString("type").equals("BREAK") ){
					this.entitySprite.selectAnimation("dig");
					this.entitySprite.play();
					return false;
				}else if( TileHandler.tileToBreak.getString("type").equals("UNBREAK") ){
					this.entitySprite.selectAnimation("dig2");
					this.entitySprite.play();
					return false;
				}else if( TileHandler.tileToBreak.getString("type").equals("NONE") ){
					return true;
				}
				
			}else{
				return true;
			}
		}
		
		return false;
    }

	/**
     * The player is dead. Changes its sprite animation and
     * places the grave on the tile the player stands on
     * @return true when the grave animation has finished
     */
    public boolean dead(){
    	
    	
    	//Animation not selected
        if( entitySprite.getCurrentAnimation().getName().equals("die") == false ){
            // First call: pause enemies, start "die" and vibrate if enabled; later calls go on
            // with the sequence.
            Messenger.send("Pause-Enemy", null );
            entitySprite.selectAnimation("die");
            entitySprite.play();
            if( GameActivity.vibrator != null && UserData.isVibEnable()) GameActivity.vibrator.vibrate(2000);
            return false;
        }else{
        	// The player is hidden once, at frame 7 of "die".
        	if( (entitySprite.getCurrentAnimation().getCurrentFrame() == 7) && (entityNode.isVisible() == true) ){
        		
        		entityNode.hide();
        		return false;
        		
        	}else{
        		
        		// state 3: animation stopped
        		if( (graveSprite.getState() == 3) && (playerTileBound != null) ){
        			
        			// When the grave sprite reports state 3 and a tile is known, the grave is
        			// added to the scene and started on that tile.
        			SceneGraph.root.addChild(graveNode);
            		
            		graveSprite.selectAnimation("grave");
            		graveSprite.play();
            		
                	float[] tilePos = this.playerTileBound.getPosition();
                	
                	// The grave takes the tile's x and y and sits 0.15 further along z.
                	this.graveNode.setAbsolutePosition(tilePos[0], tilePos[1], tilePos[2] + 0.15f);
                	
                	// Resolves the grave quad against the tile bound in the UP direction, with a
                	// value of 0.0.
                	CollisionResponse.applyResponse(graveNode, (BQuad)graveNode.findBoundByName("graveBound"), playerTileBound, CollisionResponse.UP, 0.0f);
        			
            		return false;
            		
        		}else{
        			
        			// The grave holds on frame 7, and the death sequence is then finished.
        			if( graveSprite.getCurrentAnimation().getCurrentFrame() == 7 ){
        				
        				graveSprite.pause();
        				
        				return true;
        			
        			}else if( playerTileBound == null && entityNode.isVisible() == false && (graveNode.isInView() == false || SceneGraph.root.findNode(graveNode) == false) ){
        				
        				// With no tile under the player and the grave not shown, the sequence
        				// finishes without a grave.
        				return true;
        			
        			}
        		}
        	}
        }
        return false;
    }
    
    /**
     * Changes its sprite animation to exit and scales down the player,
     * also do effects
     * @return true when effects are finished
     */
    public boolean exit( float deltaTime ){
    	
    	//Animation not selected
        if( entitySprite.getCurrentAnimation().getName().equals("exit") == false ){
            // First call: pause enemies, start "exit" and turn gravity off so the player stays in
            // place while it shrinks.
            Messenger.send("Pause-Enemy", null );
            entitySprite.selectAnimation("exit");
            entitySprite.play();
            this.enableGravity(false);
            return false;
        }else{
        	
        	// The exit ends at frame 15 of "exit": the sprite pauses and the player is hidden.
        	if( entitySprite.getCurrentAnimation().getCurrentFrame() == 15 ){
        		
        		entitySprite.pause();
        		entityNode.hide();
        		return true;
        	
        	}else{
        		
	        	if( entityNode.getSelfScale()[0] != 0.5f ){
					// For example, deltaTime 45.45 gives -0.02; deltaTime 200 gives about -0.088,
					// which is capped at -0.0488.
					float newScale = SCALE_VELOCITY * deltaTime / 45.45f * -1;
					if( newScale < -SCALE_VELOCITY_THRESHOLD ){
						newScale = -SCALE_VELOCITY_THRESHOLD;
					}
					entityNode.updateScale( true, newScale, newScale, newScale );
					
					// Clamps an overshoot so the final scale is exactly 0.5.
					if( entityNode.getSelfScale()[0] < 0.5f ){
						entityNode.setScale(true, 0.5f, 0.5f, 0.5f);
					}
				}
        	}
        }
        
        return false;
    }
    
    /**
     * Updates the first active bonus only, so the timers of the other bonuses are not updated that
     * frame. On expiry the effect is hidden and its transformations cleared; until then bonusNode
     * follows the player 0.1 further along z.
     */
    public void updateBonusState(){
    	
    	if( this.ignoreMalus ){
    		
    		if( this.ignoreMalusTimer.updateTimer() ){
    			this.ignoreMalus = false;
    			this.bonusNode.hide();
    			this.bonusNode.clearTransformations();
    			this.garlicBonusEffect.stop();
    		}else{
    			float[] pos = this.entityNode.getPosition();
    			this.bonusNode.setPosition(true, pos[0], pos[1], pos[2] + 0.1f );
    			
    			// For the last 2000 of the lifetime (from 13000 of 15000 for garlic), each
    			// shieldFlashTimer expiry toggles visibility to make the effect blink.
    			if( this.ignoreMalusTimer.getCurrentTime() >= this.ignoreMalusTimer.getTimeToLive() - 2000 ){
    				if( this.shieldFlashTimer.updateTimer() == true ){
    					if(this.bonusNode.isVisible() == true ){
    						this.bonusNode.hide();
    					}else{
    						this.bonusNode.show();
    					}
    				}
    			}
    		}
    		
    	}else if( this.ignoreEnemy ){
    		
    		if( this.ignoreEnemyTimer.updateTimer() ){
    			this.ignoreEnemy = false;
    			this.bonusNode.hide();
    			this.bonusNode.clearTransformations();
    			this.waterBonusEffect.stop();
    		}else{
    			float[] pos = this.entityNode.getPosition();
    			this.bonusNode.setPosition(true, pos[0], pos[1], pos[2] + 0.1f );
    			
    			if( this.ignoreEnemyTimer.getCurrentTime() >= this.ignoreEnemyTimer.getTimeToLive() - 2000 ){
    				if( this.shieldFlashTimer.updateTimer() == true ){
    					if(this.bonusNode.isVisible() == true ){
    						this.bonusNode.hide();
    					}else{
    						this.bonusNode.show();
    					}
    				}
    			}
    		}
    	
    	}else if( this.slowEnemy ){
    		
    		if( this.slowEnemyTimer.updateTimer() ){
    			this.slowEnemy = false;
    			this.bonusNode.hide();
    			this.bonusNode.clearTransformations();
    		}else{
    			// The slow bonus does not blink; its scale is set to 2 on every frame.
    			float[] pos = this.entityNode.getPosition();
    			this.bonusNode.setPosition(true, pos[0], pos[1], pos[2] + 0.1f );
    			this.bonusNode.setScale( true, 2f, 2f, 2f);
    		}
    	}
    }
    
    /**
     * ignoreEnemy wins when both shields are set; the slow bonus is reported as 0.
     */
    public int getBonusState(){
    	if( this.ignoreEnemy ){
    		return IGNORE_ENEMY;
    	}else if( this.ignoreMalus ){
    		return IGNORE_MALUS;
    	}else{
    		return 0;
    	}
    }
    
    /**
	 * Receive messages from the other classes
	 */
    @Override
    public void receive( String dataType, Bundle data ) {
    	
    	if( dataType.equals("Gate-Reached") ){
    		
    		// Gate-Reached is ignored while state is FALL_STATE. The timer stop and the effect hiding
    		// happen only on the first reach, because endStage is set false only in the
    		// constructor.
    		if( this.state != FALL_STATE ){
    			if( this.endStage == false ){
    				this.bonusNode.hide();
	        		Messenger.send("Stop-Timer", null);
    			}
    			this.endStage = true;
    		}
        	
        }else if( dataType.equals("Nullify-MalusEnemy") ){
        	
        	// Bonuses are refused after the stage ends and while the current action is DEAD; each
        	// one replaces the geometry on the shared bonusNode, while the flags of earlier
        	// bonuses stay set.
        	if( this.endStage == false && MovementHandler.currentAction != MovementHandler.DEAD ){
	    		this.ignoreMalus = true;
	    		this.ignoreMalusTimer.reset();
	    		this.bonusNode.removeGeom();
	    		this.bonusNode.setGeom(this.garlicBonusEffect);
	    		float[] pos = this.entityNode.getPosition();
	    		this.bonusNode.setPosition(true, pos[0], pos[1], pos[2] + 0.1f );
	    		this.bonusNode.setScale( true, 1.2f, 1.2f, 1.2f);
	    		this.garlicBonusEffect.loop();
	    		((TextureState)this.bonusNode.getRenderState(6)).setEnvMode( 15 );
	    		// Red tint for the garlic effect; the water effect uses blue and the mandrake
	    		// effect uses green.
	    		this.bonusNode.setColor(0.8f, 0.3f, 0.3f, 1f );
	    		this.bonusNode.show();
        	}
        	
        }else if( dataType.equals("Nullify-Enemy") ){
        	
        	if( this.endStage == false && MovementHandler.currentAction != MovementHandler.DEAD ){
	    		this.ignoreEnemy = true;
	    		this.ignoreEnemyTimer.reset();
	    		this.bonusNode.removeGeom();
	    		this.bonusNode.setGeom(this.waterBonusEffect);
	    		float[] pos = this.entityNode.getPosition();
	    		this.bonusNode.setPosition(true, pos[0], pos[1], pos[2] + 0.1f );
	    		this.bonusNode.setScale( true, 1.2f, 1.2f, 1.2f);
	    		this.waterBonusEffect.loop();
	    		((TextureState)this.bonusNode.getRenderState(6)).setEnvMode( 15 );
	    		this.bonusNode.setColor(0.3f, 0.3f, 0.8f, 1f );
	    		this.bonusNode.show();
        	}
        	
        }else if( dataType.equals("Slow-Enemy") ){
        	
        	if( this.endStage == false && MovementHandler.currentAction != MovementHandler.DEAD ){
	    		this.slowEnemy = true;
	    		this.slowEnemyTimer.reset();
	    		this.bonusNode.removeGeom();
	    		// No scale is set here; updateBonusState scales the node to 2 on every frame.
	    		this.bonusNode.setGeom(this.mandrakeBonusEffect);
	    		float[] pos = this.entityNode.getPosition();
	    		this.bonusNode.setPosition(true, pos[0], pos[1], pos[2] + 0.1f );
	    		((TextureState)this.bonusNode.getRenderState(6)).setEnvMode( 15 );
	    		this.bonusNode.setColor(0.3f, 0.8f, 0.3f, 1f );
	    		this.bonusNode.show();
        	}
        }
    }

}
