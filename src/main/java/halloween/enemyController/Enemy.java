package halloween.enemyController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.enemyController.aiDataStructures.AIGraph;
import halloween.enemyController.aiDataStructures.AINode;
import halloween.enemyController.aiDataStructures.Arc;
import halloween.enemyController.aiDataStructures.SPTree;
import halloween.worldController.Entity;

import java.util.ArrayList;

public abstract class Enemy extends Entity implements MessengerReceiver{
	
	private static final long serialVersionUID = 1L; // Recommended to avoid warnings from Eclipse...
	
	public static final float Y_EXTENT = 1.4f;
	public static final float X_EXTENT = 0.6f;
	
	public static final float MAX_LOAD = 50;
	
	protected static final float FPS_QUOTIENT = 45.45f;
	
	// Possible enemy actions to be performed...
	protected static final int MOVE_LEFT  = 1;
	protected static final int MOVE_RIGHT = 2;
	protected static final int MOVE_UP    = 3;
	protected static final int MOVE_DOWN  = 4;
	protected static final int FALL       = 6;
	protected static final int STOP       = 7;
	protected static final int STAY       = 8;
	protected static final int BLOCK	  = 9;
	
	// Restriction settings used for current action to be
	// performed...
	protected static final int ON_GROUND = 0;
	protected static final int ON_STAIRS = 1;
	protected static final int ON_ROPE   = 2;
	protected static final int ON_FALL   = 3;
	
	protected static final float THRESHOLD_CONST = 2.44f;
	
	private static final String[] stairsTags = new String[] {"stairs"};
	private static final String[] groundTags = new String[] {"stairs", "solid"};
	private static final String[] ropeTags = new String[] {"rope"};
	private static final String[] aiNodeTags = new String[] {"ai_node_name"};
	private static final String[] tileTags = new String[] {"solid"};
	
	protected int currentAction;
	
	protected float maxXVelocity;
	protected float minXVelocity;	
	
	protected float maxYVelocity;
	protected float minYVelocity;
	
	private AIGraph aiGraph;
	protected ArrayList<AINode> enemyNodes;
	private ArrayList<AINode> playerNodes;
	private ArrayList<AINode> currentPath;
	protected float[] playerPos;
	protected BQuad currentRope;
	protected BQuad currentStairs;
	protected BQuad currentGhostTile;	
	protected BQuad toDetachRope;
	// Used to decide correct direction to follow...
	private AINode playerNode;
	private AINode lastPlayerNode;
	private AINode lastEnemyNode;
	private int indexToChoose;
	private Integer id;
	private boolean catchMode;
	private boolean noDecision;
	
	private boolean slow;
	private Timer slowEnemyTimer;
	
	public Enemy(String name, Node rootNode, AIGraph graph) {
		super(name, rootNode);
		aiGraph = graph;
		
		collisionState = ON_GROUND;
		
		currentPath = new ArrayList<AINode>();
		enemyNodes =  new ArrayList<AINode>();
		playerNodes = new ArrayList<AINode>();
		
		// Specify bounding volume for the moving objects...
		BQuad contCollVolume = new BQuad(0, name+"Bound", X_EXTENT, Y_EXTENT);		
		contCollVolume.setTag("enemy", "zombie");
		
		BQuad gravityControlBound = new BQuad(0, name+"GravityControlBound", X_EXTENT, 0.20f);
		entityNode.setBound(contCollVolume);
		entityNode.setBound(gravityControlBound);
		
		contCollVolume.setLocalTranslation(new float[] {0, -0.15f, 0});
		// This places the gravity bound below the body bound, at the feet. For a yExtent of 1.4
		// the offset is -1.55.
		gravityControlBound.setLocalTranslation(new float[] {0, -contCollVolume.yExtent-0.15f, 0});
		
		slowEnemyTimer = TimerManager.createTimer("slowEnemy", 6000L);
		slow = false;
	}
	
	public void init() {      
    	Messenger.register("Collision-Results", this);
    	Messenger.register("Player-AIinfo", this);
    	Messenger.register("Slow-Enemy", this);
    	Messenger.register("Slow-Single-Enemy", this);
    	
    	// The hash code serves as this enemy's id for the shortest-path tree and for arc loads.
    	id = hashCode();
		
    	enableGravity(true);
    	
    	currentStairs = null;
    	currentGhostTile = null;
    	
    	currentAction = STAY;
    	indexToChoose = 0;
		catchMode = false;
		noDecision = false;
    	
    	entitySprite.loop();
    }
	
	public void clear() {
		Messenger.unregister("Collision-Results", this);
		Messenger.unregister("Player-AIinfo", this);
		Messenger.unregister("Slow-Enemy", this);
		Messenger.unregister("Slow-Single-Enemy", this);
	}
	
	// Call: enemyAI(), enemyMove() and then reset variables...
	public void update(float dt) {		
		// currentRope is filled by collision responses before update(). toDetachRope is kept only
		// while the enemy still touches a rope.
		if (currentRope == null)
			toDetachRope = null;
		
		enemyAI();
		
		enemyMove(dt);
		
		// These are reset after moving, so the next Collision-Results message refills them from
		// scratch.
		currentRope = null;
		enemyNodes.clear();
		currentStairs = null;
	}
	
	// If we are blocked then not perform AI ...
	public void enemyAI() {
		if (currentAction == BLOCK)
			return;
		
		// Move toward node until this is reached...
		// Then select next node
		if (currentPath.size() == 1) {
			
			AINode endPathNode = currentPath.get(0);
			
			// Do we reach at least one of the possible end nodes?
			BQuad enemyBound = (BQuad) entityNode.findBoundByName(name+"Bound"); 
			
			BQuad nodeBQuad = endPathNode.getBQuad();
			
			if (enemyBound.isContainedBy(nodeBQuad)) {
				catchPlayer();
				if (nodeBQuad.hasTag("no_decision"))
					noDecision = true;
			} 
			else
				noDecision = false;
		}
		// Follow path recursively...
		else if (currentPath.size() >= 2) {
			catchMode = false;
			noDecision = false;
			int pathSize = currentPath.size();
			AINode nextNode = currentPath.get(pathSize-1);
			AINode nextNextNode = currentPath.get(pathSize-2);
			
			BQuad enemyBound = (BQuad) entityNode.findBoundByName(name+"Bound");
			
			BQuad nodeBQuad = nextNode.getBQuad();
			// An action is taken only once the body lies fully inside the next node. On stairs,
			// nodes tagged no_decision do not change the action.
			if (enemyBound.isContainedBy(nodeBQuad)
					&& ((collisionState != ON_STAIRS)
							|| (collisionState == ON_STAIRS && !nodeBQuad.hasTag("no_decision")))) {
				// Extract the arc that connect the two nodes...
				ArrayList<Arc> nextNodeEdges = nextNode.getArcs();
				int numEdges = nextNodeEdges.size();
				for (int i = 0; i < numEdges; i++) {
					Arc curArc = nextNodeEdges.get(i);
					if (curArc.getSecondNode() == nextNextNode) {
						// Other arc types keep the current action.
						switch (curArc.getType()) {
							case Arc.RIGHT:
								currentAction = MOVE_RIGHT;
								break;
							case Arc.LEFT:
								currentAction = MOVE_LEFT;
								break;
							case Arc.UP:
								currentAction = MOVE_UP;
								break;
							case Arc.DOWN:
								currentAction = MOVE_DOWN;
								break;
						}
					}
				}
			}
			// A node is dropped only once the enemy no longer overlaps it.
			if (!enemyNodes.contains(nextNode))
				currentPath.remove(nextNode);
		} 
		
		// Clear player nodes queue...
		playerNodes.clear();
	}
	
	public void enemyMove(float dt) {
		if (slow) {
			// The slowdown lasts 6 s, after which the maximum speeds and their thresholds are
			// restored.
			if (slowEnemyTimer.updateTimer()) {
				slow = false;
				slowEnemyTimer.reset();
				velocity[0] = maxXVelocity;
		    	velocity[1] = maxYVelocity;
				thresholdXVelocity = velocity[0]*THRESHOLD_CONST;
				thresholdYVelocity = velocity[1]*THRESHOLD_CONST;
			}
		}
		
		// Fall if is not near the stairs or does not on the rope
    	// or is blocked...
    	if (currentAction != BLOCK) {
	    	// NONE means no collision response arrived since the last move, and the enemy falls.
	    	if (collisionState == NONE)
	    		collisionState = ON_FALL;
	    	
	    	// Gravity is on only while falling, unless the enemy is blocked.
	    	if (collisionState != ON_FALL)
	    		enableGravity(false);
	    	else {
	    		// Override right now everything else with fall action...
				currentAction = FALL;
	    		enableGravity(true);
	    	}
    	}
    	    	
    	// Execute action based on enemy AI...
    	switch (currentAction) {
    		case MOVE_RIGHT:
    			// Move right only if player actually is on ground, stairs or rope,
    			// otherwise performe currentAction depending on next move
    			if (collisionState == ON_STAIRS) {
    				moveRightOnStairs(dt);
    			}
    			else if (collisionState == ON_ROPE)
    				moveRightOnRope(dt);
    			else
    				moveRight(dt);
    			break;
    		case MOVE_LEFT:
    			// Move left only if player actually is on ground, stairs or rope,
    			// otherwise performe currentAction depending on next move 
    			if (collisionState == ON_STAIRS)
    				moveLeftOnStairs(dt);
    			else if (collisionState == ON_ROPE)
    				moveLeftOnRope(dt);
    			else
    				moveLeft(dt);
    			break;
    		case MOVE_UP:
    			// Center to stairs object...
    			centerToStairs(dt);
    			
    			if (collisionState == ON_STAIRS)
    				moveUp(dt);
    			break;
    		case MOVE_DOWN:
    			// Is there a collision?... if yes then
    			// move down, otherwise stops
    			if (collisionState != ON_ROPE) {
    				centerToStairs(dt);
    				moveDown(dt);
    			}
    			else
    				stayOnRope();
    			break;
    		case FALL:
    			fall();
    			break;
    		case BLOCK:
    			blockToTile();
    			break;
    	}
    	
    	// Collision responses must set the state again before the next move, or the enemy falls.
    	collisionState = NONE;
	}
	
	public void blockToTile() {
		// The setup runs once. Later calls find "pose" already selected and do nothing.
		if (!entitySprite.getCurrentAnimation().getName().equals("pose")) {
			entitySprite.selectAnimation("pose");
			entityNode.setScale(true, 0.5f, 0.5f, 0.5f);
			float[] pos = currentGhostTile.getPosition();
			// The enemy is snapped to the tile's x and y and keeps its own z.
			entityNode.setAbsolutePosition(pos[0], pos[1], entityNode.getAbsolutePosition()[2]);
			entityNode.findBoundByName(name+"Bound").setTag("blocked", "true");
		}
	}
	
	public void sblockFromTile() {
		// Perform correction if enemy goes through the side of a tile...
    	if (direction == RIGHT_DIR)   			
			currentAction = MOVE_RIGHT;    
    	else if (direction == LEFT_DIR)
    		currentAction = MOVE_LEFT;
		
		// Apply collision response and move enemy to a right position...
		BQuad enemyBound = (BQuad)entityNode.findBoundByName(name+"Bound");
		
		// The tile is used here and then cleared, so it must still be set when this is called.
		EnemyCollisionResponse.applyResponse(entityNode, enemyBound, currentGhostTile, EnemyCollisionResponse.UP, 0.01f);
		currentGhostTile = null;
		
		entityNode.setScale(true, 1.0f, 1.0f, 1.0f);
		entityNode.findBoundByName(name+"Bound").removeTag("blocked");
	}
	
	public void catchPlayer() {
		catchMode = true;
		// Decide which direction move toward and set appropriate currentAction...
    	if (playerNode.getMoveType() == AINode.HORIZONTAL_MOVE) {
    		// When x is equal, the current action is kept. When y is equal, the enemy moves up.
    		if (getPosition()[0] < playerPos[0])
    			currentAction = MOVE_RIGHT;
    		else if (getPosition()[0] > playerPos[0])
    			currentAction = MOVE_LEFT;
    	}
    	else if (playerNode.getMoveType() == AINode.VERTICAL_MOVE) {
    		if (getPosition()[1] <= playerPos[1])
    			currentAction = MOVE_UP;
    		else if (getPosition()[1] > playerPos[1])
    			currentAction = MOVE_DOWN;
    	}
	}
	
	private void centerToStairs(float dt) {
		// Do we move according to AI but we are not stairs?? 
		if (currentStairs == null)
			return;
		
		float stairsPos = currentStairs.getPosition()[0];
		float entityPos = entityNode.getAbsolutePosition()[0];
		
		// When dt equals FPS_QUOTIENT the step is 0.1.
		float step = dt*0.1f/FPS_QUOTIENT;
		// A step never exceeds the half-width of the snap window, so it cannot jump over the
		// ±0.244 window.
		if (step > 0.244f)
			step = 0.244f;
		 
		if ((entityPos <= (stairsPos+0.244f)) && (entityPos >= (stairsPos-0.244f)))
			entityNode.setXAbsolutePosition(stairsPos);
		else {
			if (entityPos > stairsPos)
	    		entityNode.updatePosition(false, -step, 0.0f, 0.0f);
	    	else if (entityPos < stairsPos)
	    		entityNode.updatePosition(false, step, 0.0f, 0.0f);
		}
	}
	
	@Override
	public void receive(String msgType, Bundle msgValues) {
		// Sent after check for all collisions...
		if (msgType.equals("Collision-Results")) {
			ArrayList collisionSetUp = (ArrayList)msgValues.getSerializable("collision");
			
			// Check if enemy collide with a rope...
			EnemyCollisionResponse.enemyOnRope(collisionSetUp, this, name+"Bound", ropeTags, true);
			
			// Answer is response to stairs...
			EnemyCollisionResponse.enemyOnStairs(collisionSetUp, this, name+"GravityControlBound", stairsTags, false);
			
			// Answer is response to tiles...
			EnemyCollisionResponse.enemyOnTile(collisionSetUp, this, name+"Bound", tileTags, true);
			
			// Answer is response to ground...
			EnemyCollisionResponse.enemyOnGround(collisionSetUp, this, name+"GravityControlBound", groundTags, true);
			
			// Check if the current ai node affect the enemy...
			EnemyCollisionResponse.enemyOnAINode(collisionSetUp, this, name+"Bound", aiNodeTags, aiGraph, true);
		}
		// Some player update informations must be received...
		else if (msgType.equals("Player-AIinfo")) {
			playerPos = msgValues.getFloatArray("PlayerPos");	
			
			// Get all the ai node connected with the player
			// (since it can be in more than one AINode)...
			ArrayList<String> currPlayerNodes = (ArrayList<String>)msgValues.getSerializable("AINodeNames");
			int numAINodes = currPlayerNodes.size();
			// Cleared here too, as enemyAI returns before its own clear while the enemy is blocked.
			playerNodes.clear();
			for (int i = 0; i < numAINodes; i++)
				playerNodes.add(aiGraph.getAINode(currPlayerNodes.get(i)));
			
			// The path is recomputed only while the enemy is in exactly one AI node.
			if (enemyNodes.size() == 1) {
				
				// Special case
				if ((enemyNodes.get(0) != playerNode)
						&& catchMode) {
					indexToChoose++;
				}
				// Specical case 2
				else if (catchMode && noDecision && (currentAction == MOVE_DOWN)) {
					indexToChoose++;
				}
				
				// Select node of the player to chase...
				// If the player is in more than one node,
				// get the currently indexed possible node...
				if (numAINodes > 1) {
					// The index wraps to 0 when it runs past the player's node count.
					if (indexToChoose >= numAINodes)
						indexToChoose = 0;
					
					playerNode = playerNodes.get(indexToChoose);
				}
				else if (numAINodes == 1)
					playerNode = playerNodes.get(0);

				AINode enemyCurrentNode = enemyNodes.get(0);
				
				// The couple...
				if ((lastEnemyNode == null) && (lastPlayerNode == null))
					;
				else if ((lastEnemyNode == enemyCurrentNode) && (lastPlayerNode == playerNode))
					return;
					
				lastEnemyNode = enemyCurrentNode;
				lastPlayerNode = playerNode;
				
				// Reset path...
				currentPath.clear();
				
				// Compute the shortest path...
				SPTree.SPT_S(aiGraph, enemyCurrentNode, id);
				enemyCurrentNode.findNodePath(currentPath, playerNode);
				
				int pathSize = currentPath.size();
				if (pathSize >= 2) {
					AINode nextNode = currentPath.get(pathSize-1);
					AINode nextNextNode = currentPath.get(pathSize-2);
					
					// Extract the arc that connect the two nodes...
					ArrayList<Arc> nextNodeEdges = nextNode.getArcs();
					int numEdges = nextNodeEdges.size();
					for (int i = 0; i < numEdges; i++) {
						Arc curArc = nextNodeEdges.get(i);
						
						if (curArc.getSecondNode() == nextNextNode) {
							// Set the load of the arc to a certain value...
							curArc.addLoad(MAX_LOAD, id);

							break;
						}
					}
				}
			}
		}
		else if (msgType.equals("Slow-Enemy")) {
			slow = true;
			velocity[0] = minXVelocity;
	    	velocity[1] = minYVelocity;
			thresholdXVelocity = velocity[0]*THRESHOLD_CONST;
			thresholdYVelocity = velocity[1]*THRESHOLD_CONST;
		}
		else if (msgType.equals("Slow-Single-Enemy")) {
			BoundingVolume enemyBound = entityNode.findBoundByTag("slowdown");
			// Only an enemy whose bound carries "slowdown" is slowed. The tag is removed, so each
			// tag slows the enemy once.
			if (enemyBound != null) {
				enemyBound.removeTag("slowdown");
				slow = true;
				velocity[0] = minXVelocity;
		    	velocity[1] = minYVelocity;
				thresholdXVelocity = velocity[0]*THRESHOLD_CONST;
				thresholdYVelocity = velocity[1]*THRESHOLD_CONST;
			}
		}
	}
	
	public void setEnemyNode(AINode node) {
		enemyNodes.add(node);
	}
	
	@Override
	public void update(int action, float elapsedTime) {}
}
