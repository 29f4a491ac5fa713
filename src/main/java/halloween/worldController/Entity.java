package halloween.worldController;

import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.Animation;

import java.io.Serializable;

/**
 * Base for game characters that move a Sprite attached to a scene graph node. Subclasses supply
 * update(), and the node passed to the constructor must hold a Sprite geometry, or the
 * constructor's cast fails.
 */
public abstract class Entity implements Serializable {
	
	/**
	 * Fixed because the class is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public static final int NORMAL_STATE = 0;
	
	// possible directions
	public static final int LEFT_DIR = 0;
	public static final int RIGHT_DIR = 1;
	
	// collision state
	public static final int NONE = -1;
	
	// Entity scene graph node
	public Node entityNode;
	
	// Entity sprite
	public Sprite entitySprite;
	
	// entity status
	public int state;
	
	// entity direction
	public int direction;
	
	// entity velocity
	public float[] velocity;
	public String name;
	
	// collision state
	public int collisionState;
	
	// Animations
	public Animation[] animations;
	
	// VX and VY thresholds
	public float thresholdXVelocity;
	/**
	 * These cap the distance moved per call, not the velocity. The constructor never sets them, so
	 * they start at 0 and every move is clamped to 0 until a subclass assigns them.
	 */
	public float thresholdYVelocity;
	
	// gravity acceleration
	private static final float GRAVITY = 0.35f;
	
	// Gravity threshold velocity
	private static final float GRAVITY_THRESHOLD = 0.85400003f;
	
	// constructor method
	public Entity(String name, Node node) {
		
		// set entity name
		this.name = name;
		
		// set node
		this.entityNode = node;
		
		// set sprite
		this.entitySprite = (Sprite) node.getGeom();
		
		// set zeroed entity velocity
		this.velocity = new float[] {0.0f, 0.0f, 0.0f};
		
		// set initial state
		this.state = NORMAL_STATE;
		
		// set collision state
		this.collisionState = NONE;
		
		// set initial direction
		this.direction = RIGHT_DIR;
		
	}
	
	// Add this entity to the scene graph
	public void addToScene() {
		// Attaches the node under the global root, not under any parent it may already have.
		SceneGraph.root.addChild(entityNode);
	}
	
	// return the entity node
	public Node getNode() {
		return this.entityNode;
	}
	
	// set an initial animation for the sprite
	public void setAnimation(int index) {
		entitySprite.selectAnimation(index);
		// Loops from the selected animation so it keeps repeating instead of playing once.
		entitySprite.loop();
	}
	
	// Set the entity position
	public void setPosition(float[] pos) {
		// pos must have at least three elements; only the first three are read.
		entityNode.setPosition(pos[0], pos[1], pos[2]);
	}
	
	/**
	 * Same as the array form without allocating an array.
	 */
	public void setPosition(float x, float y, float z) {
		entityNode.setPosition(x, y, z);
	}
	
	// Set the entity x position
	public void setXPosition(float x) {
		// This reads the node's own position, while getPosition() returns the absolute one. The
		// two differ when the node has a positioned parent.
		float[] pos = entityNode.getPosition();
		entityNode.setPosition(x, pos[1], pos[2]);
	}
	
	// Set the entity y position
	public void setYPosition(float y) {
		float[] pos = entityNode.getPosition();
		entityNode.setPosition(pos[0], y, pos[2]);
	}
	
	// Set the entity z position
	public void setZPosition(float z) {
		float[] pos = entityNode.getPosition();
		entityNode.setPosition(pos[0], pos[1], z);
	}
	
	// Get the entity position
	public float[] getPosition() {
		// Absolute position, so it includes any parent offset; see setXPosition.
		return entityNode.getAbsolutePosition();
	}
	
	// Stay action
	public void stay() {
				
		// flip the model according to the current direction (11: left, 12: right)
		if(direction == LEFT_DIR) {
			if(entitySprite.getCurrentOrientation() != 11) {
				entitySprite.flip(entityNode, 11);
			}
		}
		else if(direction == RIGHT_DIR) {
			if(entitySprite.getCurrentOrientation() != 12) {
				entitySprite.flip(entityNode, 12);
			}
		}
				
		// check if current animation is "stay"
		if(!entitySprite.getCurrentAnimation().getName().equals("stay")) {		
			// setup model animation
			entitySprite.selectAnimation("stay");
			// Re-selected only when the animation changes, so calling this every frame does not
			// keep re-looping the running animation.
			entitySprite.loop();
		}
	}
	
	// fall
	public void fall() {
		
		// flip
		if(entitySprite.getCurrentOrientation() != 12) {
			// Falling always faces right (12), whatever the current direction.
			entitySprite.flip(entityNode, 12);
		}
		
		// check if current animation is "fall"
		if(!entitySprite.getCurrentAnimation().getName().equals("fall")) {		
			// setup model animation
			entitySprite.selectAnimation("fall");
			entitySprite.loop();
		}
	}
	
	// Move right action
	public void moveRight(float elapsedTime) {
		
		// set direction
		this.direction = RIGHT_DIR;
		
		// rotate the model
		if(entitySprite.getCurrentOrientation() == 11) {
			// Only flips when facing left (11); any other orientation value is left as it is.
			entitySprite.flip(entityNode, 12);
		}
		
		// check if current animation is "walk"
		if(!entitySprite.getCurrentAnimation().getName().equals("walk")) {		
			// setup model animation
			entitySprite.selectAnimation("walk");
			entitySprite.loop();
		}
		
		// compute VX
		float VX = velocity[0] * elapsedTime / 45.45f;
		
		// compute threshold
		if(VX > thresholdXVelocity) {
			// The step is velocity * elapsedTime / 45.45, e.g. velocity 1.0 and elapsedTime 90.9
			// give 2.0. With a threshold of 1.5 that becomes 1.5.
			VX = thresholdXVelocity;
		}
		
		// update entity node position
		entityNode.updatePosition(false, VX, 0.0f, 0.0f);
		
	}
	
	// Move left action
	public void moveLeft(float elapsedTime) {
		
		// set direction
		this.direction = LEFT_DIR;
		
		// rotate the model
		if(entitySprite.getCurrentOrientation() == 12) {
			entitySprite.flip(entityNode, 11);
		}
		
		// check if current animation is "walk"
		if(!entitySprite.getCurrentAnimation().getName().equals("walk")) {		
			// setup model animation
			entitySprite.selectAnimation("walk");
			entitySprite.loop();
		}
		
		// compute VX
		float VX = -velocity[0] * elapsedTime / 45.45f;
		
		// compute threshold
		if(VX < -thresholdXVelocity) {
			// Mirror of moveRight: the step is negative, so the clamp bounds it from below.
			VX = -thresholdXVelocity;
		}
		
		// update entity node position
		entityNode.updatePosition(false, VX, 0.0f, 0.0f);
		
	}
	
	// move up action
	public void moveUp(float elapsedTime) {
		
		// check if current animation is "climb" and not paused
		if(!entitySprite.getCurrentAnimation().getName().equals("climb") ||
			entitySprite.getState() == 2) {			
			// setup model animation
			entitySprite.selectAnimation("climb");
			// The state 2 test also re-loops a "climb" that is already selected but sits in that
			// state, so climbing resumes. Vertical moves never change direction or orientation.
			entitySprite.loop();
		}
		
		// compute VY
		float VY = velocity[1] * elapsedTime / 45.45f;
		
		// compute threshold
		if(VY > thresholdYVelocity) {
			// Same formula as moveRight, applied to velocity[1] and clamped by thresholdYVelocity.
			VY = thresholdYVelocity;
		}
		
		// update entity node position
		entityNode.updatePosition(false, 0.0f, VY, 0.0f);
		
	}
	
	// move down action
	public void moveDown(float elapsedTime) {
		
		// check if current animation is "climb" and not paused
		if(!entitySprite.getCurrentAnimation().getName().equals("climb") ||
			entitySprite.getState() == 2) {			
			// setup model animation
			entitySprite.selectAnimation("climb");
			entitySprite.loop();
		}
		
		// compute VY
		float VY = -velocity[1] * elapsedTime / 45.45f;
		
		// compute threshold
		if(VY < -thresholdYVelocity) {
			VY = -thresholdYVelocity;
		}
		
		// update entity node position
		entityNode.updatePosition(false, 0.0f, VY, 0.0f);
		
	}
	
	// stand on stairs
	public void stayOnStairs() {
		
		// setup the model animation
		entitySprite.selectAnimation("climb");
		
		// pause the animation
		entitySprite.pause();
		
	}
	
	// move right on stairs
	public void moveRightOnStairs(float elapsedTime) {
		
		// set direction
		this.direction = RIGHT_DIR;
		
		// check if current animation is "climb" and not paused
		if(!entitySprite.getCurrentAnimation().getName().equals("climb") ||
				entitySprite.getState() == 2) {			
			// setup model animation
			entitySprite.selectAnimation("climb");
			entitySprite.loop();
		}
		
		// compute VX
		float VX = velocity[0] * elapsedTime / 45.45f;
		
		// compute threshold
		if(VX > thresholdXVelocity) {
			VX = thresholdXVelocity;
		}
		
		// update entity node position
		entityNode.updatePosition(false, VX, 0.0f, 0.0f);
		
	}
	
	// move left on stairs
	public void moveLeftOnStairs(float elapsedTime) {
		
		// set direction
		this.direction = LEFT_DIR;
		
		// check if current animation is "climb" and not paused
		if(!entitySprite.getCurrentAnimation().getName().equals("climb") ||
				entitySprite.getState() == 2) {			
			// setup model animation
			entitySprite.selectAnimation("climb");
			entitySprite.loop();
		}
		
		// compute VX
		float VX = -velocity[0] * elapsedTime / 45.45f;
		
		// compute threshold
		if(VX < -thresholdXVelocity) {
			VX = -thresholdXVelocity;
		}
		
		// update entity node position
		entityNode.updatePosition(false, VX, 0.0f, 0.0f);
		
	}
	
	// stand on rope
	public void stayOnRope() {
		
		// flip the model according to the current direction (11: left, 12: right)
		if(direction == LEFT_DIR) {
			if(entitySprite.getCurrentOrientation() != 11) {
				entitySprite.flip(entityNode, 11);
			}
		}
		else if(direction == RIGHT_DIR) {
			if(entitySprite.getCurrentOrientation() != 12) {
				entitySprite.flip(entityNode, 12);
			}
		}
		
		// setup the model animation
		entitySprite.selectAnimation("hang");
		// Selected and paused right away, so hanging still shows a frozen "hang" frame. The rope
		// moves loop it again.
		entitySprite.pause();
		
	}
	
	// move right on rope
	public void moveRightOnRope(float elapsedTime) {
		
		// set direction
		this.direction = RIGHT_DIR;
		
		// rotate the model
		if(entitySprite.getCurrentOrientation() == 11) {
			entitySprite.flip(entityNode, 12);
		}
		
		// check if current animation is "hang" and not paused
		if(!entitySprite.getCurrentAnimation().getName().equals("hang") ||
				entitySprite.getState() == 2) {			
			// setup model animation
			entitySprite.selectAnimation("hang");
			entitySprite.loop();
		}
		
		// compute VX
		float VX = velocity[0] * elapsedTime / 45.45f;
		
		// compute threshold
		if(VX > thresholdXVelocity) {
			VX = thresholdXVelocity;
		}
		
		// update entity node position
		entityNode.updatePosition(false, VX, 0.0f, 0.0f);
		
	}
	
	// move left on rope
	public void moveLeftOnRope(float elapsedTime) {
		
		// set direction
		this.direction = LEFT_DIR;
		
		// rotate the model
		if(entitySprite.getCurrentOrientation() == 12) {
			entitySprite.flip(entityNode, 11);
		}
		
		// check if current animation is "hang" and not paused
		if(!entitySprite.getCurrentAnimation().getName().equals("hang") ||
				entitySprite.getState() == 2) {			
			// setup model animation
			entitySprite.selectAnimation("hang");
			entitySprite.loop();
		}
		
		// compute VX
		float VX = -velocity[0] * elapsedTime / 45.45f;
		
		// compute threshold
		if(VX < -thresholdXVelocity) {
			VX = -thresholdXVelocity;
		}
		
		// update entity node position
		entityNode.updatePosition(false, VX, 0.0f, 0.0f);
		
	}
	
	// set the entity velocity on all the axis
	public void setVelocity(float vx, float vy, float vz) {
		// Values are treated as magnitudes. moveLeft and moveDown negate them, and each clamp
		// bounds only one side.
		velocity[0] = vx;
		velocity[1] = vy;
		velocity[2] = vz;
	}
	
	// set the entity velocity on the x axis
	public void setXVelocity(float vx) {
		velocity[0] = vx;
	}
	
	// set the entity velocity on the y axis
	public void setYVelocity(float vy) {
		velocity[1] = vy;
	}
	
	// set the entity velocity on the z axis
	public void setZVelocity(float vz) {
		velocity[2] = vz;
	}
	
	// get the x axis velocity
	public float getXVelocity() {
		return velocity[0];
	}
	
	// get the y axis velocity
	public float getYVelocity() {
		return velocity[1];
	}
	
	// get the z axis velocity
	public float getZVelocity() {
		return velocity[2];
	}
	
	// enable/disable gravity
	public void enableGravity(boolean enable) {
		
		// The gravity parameters are reapplied on every enable call, even when gravity is already
		// on.
		if(enable) {
			// set gravity acceleration
			entityNode.setGravity(Entity.GRAVITY, 3, Entity.GRAVITY_THRESHOLD);
			// The node is toggled only when its state actually changes.
			if(!entityNode.isGravityEnabled()) {
				entityNode.enableGravity(enable);
			}
		}
		else {
			if(entityNode.isGravityEnabled()) {
				entityNode.enableGravity(enable);
			}
		}
		
	}
	
	// entity specific update method
	public abstract void update(int action, float elapsedTime);
	
}
