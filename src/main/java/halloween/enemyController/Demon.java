/*
 * Runs an enemy that, besides the inherited path-following movement, stops from time to time to
 * play a "shoot" animation and launch a fire shot toward the player's last reported position. Each
 * frame, update first advances any active shots, then either continues the attack through action
 * and fireAttack or runs the inherited AI and movement. A randomly timed action timer gates
 * attacks, and an attack starts only while the demon is on ground, has no ghost tile and is in
 * view. Shots come from a fixed pool and are released when they leave the level rectangle sent in
 * "Level-Bounds" messages, which init and clear register and unregister.
 */
package halloween.enemyController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.primitive.Image;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;
import com.obsator.droidengine.utility.Vector3D;

import halloween.enemyController.aiDataStructures.AIGraph;
import halloween.loopController.free.R;

import java.util.ArrayList;

public class Demon extends Enemy {
	
	private static final long serialVersionUID = 1L; // Recommended to avoid warnings from Eclipse...
	
	/**
	 * A reusable fire shot: a hidden node on the scene root with its own bound tagged "enemy";
	 * isFree tells the owner whether it can be launched again.
	 */
	private class DemonFire {
		
		private Node shootNode;
		private Image shootImage;
		
		private float[] startPos;
		private float[] endPos;
		
		private Vector3D shootDirection;
		
		private float t;
		
		private boolean isFree;
		
		public DemonFire() {
			shootNode = new Node("shoot");
			float[] color = new float[] {1.0f, 1.0f, 1.0f, 0.6f};
			shootNode.setColor(color[0], color[1], color[2], color[3]);
			shootNode.setTrasparency(true, 1);
			shootImage = new Image("fire", R.drawable.hq_demon_fire, 1.0f, 0.7f);
			shootNode.setGeom(shootImage);
			((TextureState)shootNode.getRenderState(6)).setEnvMode(6);
			shootNode.setBoundingQuad(0, name+"shootBound");
			SceneGraph.root.addChild(shootNode);
			shootNode.hide();
			
			// Add shoot volume...
			BQuad shootVolume = new BQuad(1, name+"fireBound", 0.5f, 0.45f);
			shootVolume.setTag("enemy", "true");
			shootNode.setBound(shootVolume);
			
			startPos = new float[] {0.0f, 0.0f, 0.0f};
			endPos = new float[] {0.0f, 0.0f, 0.0f};
			
			shootDirection = new Vector3D(0);
			
			t = 0.0f;
			
			isFree = true;
		}
		
		/**
		 * Places the shot at the demon's position plus ADJUST_POSITION, with the x offset mirrored
		 * by orientation; for any other orientation startPos[0] keeps its previous value. endPos
		 * becomes start plus the unit direction to the player, e.g. start (3.7, 0.28) and player
		 * (3.7, 4.28) give end (3.7, 1.28).
		 */
		private final void init() {
			float[] curPos = entityNode.getAbsolutePosition();
			
			int curOrientation = entitySprite.getCurrentOrientation();
			
			if (curOrientation == 12)
				startPos[0] = curPos[0] - ADJUST_POSITION[0];
			else if (curOrientation == 11)
				startPos[0] = curPos[0] + ADJUST_POSITION[0];
			
			startPos[1] = curPos[1] + ADJUST_POSITION[1];
			startPos[2] = curPos[2] + ADJUST_POSITION[2];
			
			endPos[0] = playerPos[0];
			endPos[1] = playerPos[1];
			endPos[2] = playerPos[2];
			
			endPos[0] -= startPos[0];
			endPos[1] -= startPos[1];
			endPos[2] -= startPos[2];
			
			shootDirection.setXYZ(endPos[0], endPos[1], endPos[2]);
			shootDirection.normalize();
			
			endPos[0] = startPos[0]+shootDirection.getX();
			endPos[1] = startPos[1]+shootDirection.getY();
			
			isFree = false;
			
			shootNode.setAbsolutePosition(startPos[0], startPos[1], startPos[2]);
			shootNode.show();
		}
		
		/**
		 * Moves the shot along the start-to-end line with t growing past 1, so the shot keeps
		 * flying beyond endPos until it leaves the level.
		 */
		private final void update(float dt) {
			float[] curAbsPosition = shootNode.getAbsolutePosition();
			
			// Did we exceeded the limits in the level?
			// If yes, hide and free the fire shot...
			if ((curAbsPosition[0] > levelBound[3]) || (curAbsPosition[0] < levelBound[2])
					|| (curAbsPosition[1] > levelBound[0]) || (curAbsPosition[1] < levelBound[1])) {
				shootNode.hide();
				t = 0.0f;
				isFree = true;
				return;
			}
			
			// ANIMATE...
			
			// Adapt the value of t from the distance between start and end,
			// t is used to find the intermediate point along the fire path...
			float halfDistance = (Math.abs(endPos[0]-startPos[0])+Math.abs(endPos[1]-startPos[1]))/2;
			// For a flat shot |dx|+|dy| of the unit direction lies between 1 and about 1.41, so
			// halfDistance is 0.5 to 0.71; a vertical shot gives 1/0.5 = 2, and 2/5.5 ≈ 0.36 added
			// to t when dt equals FPS_QUOTIENT.
			float inverseDistance = 1.0f/halfDistance;
			
			float xVelocity = Math.abs(inverseDistance/5.5f);
						
			float adjustedCoeff = dt*xVelocity/FPS_QUOTIENT;
			
			// Caps the per-frame step so a long frame cannot make the shot jump far past
			// obstacles.
			if (adjustedCoeff > 0.58f)
				adjustedCoeff = 0.58f;
			
			t += adjustedCoeff;
			
			shootNode.setXAbsolutePosition(startPos[0]+t*(endPos[0]-startPos[0]));
			shootNode.setYAbsolutePosition(startPos[1]+t*(endPos[1]-startPos[1]));
		}
		
	}
	
	/**
	 * Offset from the demon's position to where a shot appears; the x component's sign follows the
	 * facing.
	 */
	private static final float[] ADJUST_POSITION = {-1.3f, 0.28f, 0.0f};
	
	private Timer actionTimer;
	private Timer fireShootAnimTimer;
	
	/**
	 * executeAction is true for the whole attack; shootDone becomes true once the shot has been
	 * launched in it.
	 */
	private boolean executeAction;
	private boolean shootDone;
	
	private DemonFire demonFires[];
	
	private float[] levelBound;
	
	public Demon(String name, Node node, AIGraph graph) {
		super(name, node, graph);
		
		maxXVelocity = 0.30f;
		minXVelocity = 0.025f;
		maxYVelocity = 0.24f;
		minYVelocity = 0.05f;
		
		velocity[0] = maxXVelocity;
		velocity[1] = maxYVelocity;
		
		// With THRESHOLD_CONST 2.44 these give 0.732 and about 0.586.
		thresholdXVelocity = maxXVelocity*THRESHOLD_CONST;
		thresholdYVelocity = maxYVelocity*THRESHOLD_CONST;
		
		// Change default animations speed of the demon to suit its speed...
		ArrayList<Animation> demonAnimas = ((Sprite)entityNode.getGeom()).getAnimations();
		int numAnimas = demonAnimas.size();
		Animation anim = null;
		// Each of the five named animations gets 45 fps; any other animation keeps its own speed.
		for (int i = 0; i < numAnimas; i++) {
			anim = demonAnimas.get(i);
			if (anim.getName().equals("stay")) {   
				anim.setFps(45);
			}
			else if (anim.getName().equals("walk")) {
				anim.setFps(45);
			}
			else if (anim.getName().equals("climb")) {
				anim.setFps(45);
			}
			else if (anim.getName().equals("hang")) {
				anim.setFps(45);
			}
			else if (anim.getName().equals("fall")) {
				anim.setFps(45);
			}
		}
		
		// Three shots in the pool, so at most three are in flight at once.
		demonFires = new DemonFire[] {new DemonFire(), new DemonFire(), new DemonFire()};
		
		levelBound = new float[4];
		
		// 5 sec at least...
		actionTimer = TimerManager.createTimer("actionTimer", (long)(5000+20000*Math.random()));
		// Delay after the shot is launched before the attack ends and normal movement resumes.
		fireShootAnimTimer = TimerManager.createTimer("fireShootAnimTimer", 700L);
		
		executeAction = false;
		shootDone = false;
	}
	
	@Override
	public void init() {
		super.init();
		
		Messenger.register("Level-Bounds", this);
	}
	
	@Override
	public void clear() {
		super.clear();
		
		Messenger.unregister("Level-Bounds", this);
	}
		
	@Override
	public void update(float dt) {
		int numDemonFires = demonFires.length;
		// Shots advance in both branches, so they keep moving while the demon attacks.
		for (int i = 0; i < numDemonFires; i++) {
			if (!demonFires[i].isFree)
				demonFires[i].update(dt);
		}
		
		// During an attack the AI, movement and per-frame resets are all skipped, so the demon
		// stands still.
		if (executeAction) {
			if (action()) {
				// Polled only after action reports the shot done, so the 700 ms count starts then.
				if (fireShootAnimTimer.updateTimer()) {
					executeAction = false;
					shootDone = false;
					// A new random delay is picked for each attack.
					actionTimer.setTimeToLive((long)(5000+20000*Math.random()));
					actionTimer.reset();
					fireShootAnimTimer.reset();
				}
			}
		}
		else {
			// Start a new attack when the timer expires and the demon is on ground and visible...
			if (actionTimer.updateTimer() && (collisionState == ON_GROUND)
					&& currentGhostTile == null && entityNode.isInView()) {
				executeAction = true;
			}
			
			if (currentRope == null)
				toDetachRope = null;
			
			enemyAI();
			
			enemyMove(dt);
			
			currentRope = null;
			enemyNodes.clear();
			currentStairs = null;
		}
	}
	
	/**
	 * The first call switches to "shoot" at 15 fps and returns false; later calls wait in
	 * fireAttack until the shot is launched.
	 */
	private boolean action() {
		if (!entitySprite.getCurrentAnimation().getName().equals("shoot")) {
			entitySprite.selectAnimation("shoot");
			entitySprite.play(15);
			
			return false;
		}
		else {
			if (shootDone)
				return true;
		}
		
		return fireAttack();
	}
	
	// If fire attack start return true else false...
	// When the demon is not in camera view the sprite is animated here,
	// so that its state keeps advancing.
	private boolean fireAttack() {
		if (!entityNode.isInView()) {
			TextureState texState = (TextureState)entityNode.getRenderState(6);
			entitySprite.animate(texState);
		}
		
		int animState = entitySprite.getState();
		
		if (animState == 3) {
			// Take the first free fire shot...
			DemonFire curDemonFire = null;
			for (int i = 0; i < demonFires.length; i++) {
				if (demonFires[i].isFree) {
					curDemonFire = demonFires[i];
					break;
				}
			}
			
			// Init the current fire demon...
			if (curDemonFire != null)
				curDemonFire.init();
			
			// Set even when every shot was busy, so the attack still ends without firing.
			shootDone = true;
		
			return true;
		}
			
		return false;
	}
	
	@Override
	public void receive(String msgType, Bundle msgValues) {
		super.receive(msgType, msgValues);
		
		// Bound nodes whose "cam_bound" tag is none of the four names are ignored.
		if (msgType.equals("Level-Bounds")) {
			ArrayList<Node> levelBounds = (ArrayList<Node>)msgValues.getSerializable("levelBounds");
			int numBounds = levelBounds.size();
			Node currBound = null;
			for (int i = 0; i < numBounds; i++) {
				currBound = levelBounds.get(i);
				String boundTag = currBound.getStringTagValue("cam_bound");
				if (boundTag.equals("top"))
					levelBound[0] = currBound.getSelfPosition()[1];
				else if (boundTag.equals("bottom"))
					levelBound[1] = currBound.getSelfPosition()[1];
				else if (boundTag.equals("left"))
					levelBound[2] = currBound.getSelfPosition()[0];
				else if (boundTag.equals("right"))
					levelBound[3] = currBound.getSelfPosition()[0];
			}
		}
	}
}
