/*
 * Runs a bonus-delivery cycle: after a random delay a crow flies on a straight path from
 * startPoint to endPoint carrying a randomly chosen bonus sprite, drops it under gravity once the
 * crow reaches the player's x, and discards it when it has fallen out of view below the player.
 * update() drives a three-state machine (DEACTIVE, ACTIVE, FLAP) and is meant to be called every
 * frame after init, setStartPoint and setEndPoint. Messages received through Messenger remove
 * collected diamonds, shift the flight path vertically, cancel the bonus or pause the sprites, and
 * two spark sprites replay at the player's position as pickup feedback.
 */
package halloween.worldController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.interval.PosLinearInterval;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.DeviceConfiguration;
import com.obsator.droidengine.utility.Point3D;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.loopController.free.R;

import java.util.ArrayList;

/**
 * Class for handling the bonus spawn and action when they hit the player 
 *
 */
public class BonusHandler implements MessengerReceiver{
	/**
	 * States of update(): DEACTIVE waits on appearTimer, ACTIVE sets up one flight during a single
	 * frame, and FLAP moves the crow until its interval ends.
	 */
	protected static final int ACTIVE = 1;
	protected static final int DEACTIVE = 0;
	protected static final int FLAP = 2;
	
	private static final float GRAVITY = 0.25f;
	private static final float GRAVITY_THRESHOLD = 0.61f;
	
	/**
	 * Diamond nodes registered through addDiamond; Remove-Diamond takes out the one owning the hit
	 * bound, and reset reports how many remain.
	 */
	private ArrayList<Node> diamondList = new ArrayList<Node>();
	// nodes
	private Node mandragoraNode;
	private Node garlicNode;
	private Node holywaterNode;
	private Node hourglassNode;
	private Node crowNode;
	/**
	 * Bonus chosen for the current flight; it stays set afterwards, so later messages and the
	 * release check act on the last chosen bonus.
	 */
	private Node currentBonus;
	private Node sparkNodeBonus;
	private Node sparkNodeDiamond;
	// geometry
	private Sprite mandragoraSprite;
	private Sprite garlicSprite;
	private Sprite holywaterSprite;
	private Sprite hourglassSprite;
	private Sprite crowSprite;
	private Sprite superDiamond;
	private Sprite sparkSpriteBonus;
	private Sprite sparkSpriteDiamond;
	// misc
	private float[] startPoint;
	private float[] endPoint;
	private PosLinearInterval crowInterval;
	private Timer appearTimer;
	private Timer crowColorTimer;
	private Player player;
	/**
	 * Absolute x captured at the drop and reapplied every frame while the bonus falls, so it does
	 * not follow the crow it is still attached to.
	 */
	private float bonusXPosition;
	/**
	 * True from the drop until the bonus leaves view below the player or a bonus message clears
	 * it; while true, the idle state does not poll the respawn timer.
	 */
	private boolean bonusReleased;
	/**
	 * True while the crow still carries an undropped bonus; cleared at the drop or when a bonus
	 * message cancels it.
	 */
	private boolean toRelease;
	private int state;
	/**
	 * Crow flight time in milliseconds, recomputed by either setter once both endpoints are known.
	 */
	private long timeInterval;
	/**
	 * Colour index toggled between 5 and 6 while the crow blinks; 6 is restored whenever blinking
	 * stops.
	 */
	private int crowColor;
	
/*****************************************************************************************************************************************************/	
	/**
	 * Initialize all variables for creation and animation
	 * @param player reference to the main player character
	 */
	public void init(Player player) {
		// These seven registrations let receive handle the messages; reset unregisters the same
		// names.
		Messenger.register("Remove-Diamond", this);
		Messenger.register("Update-Position", this);
		Messenger.register("Slow-Enemy", this);
		Messenger.register("Nullify-MalusEnemy", this);
		Messenger.register("Nullify-Enemy", this);
		Messenger.register("Add-Time", this);
		Messenger.register("Pause-Enemy", this);
		Animation animations[] = {new Animation("attack", R.drawable.hq_crow_anim, 256, 256, 128, 128, 15)};
		crowSprite = new Sprite("crow", animations, 12, 1.0f, 1.4f);
		crowNode = new Node("crow");
		crowNode.setGeom(crowSprite);
		crowNode.setColor(6);
		((TextureState)crowNode.getRenderState(6)).setEnvMode(6);
		// The crow stays hidden until the first ACTIVE frame shows it.
		crowNode.hide();
		SceneGraph.root.addChild(crowNode);

		animations = new Animation[1];
		animations[0] = new Animation("mandragora", R.drawable.hq_bon_mandragora_anim, 256, 256, 64, 128, 20);
		mandragoraSprite = new Sprite("mandragora", animations,12, 0.7f, 1f);
		mandragoraNode = new Node("mandragora");
		mandragoraNode.setGeom(mandragoraSprite);
		// Each bonus gets a bound tagged "bonus" with its own name; bonus nodes are not added to
		// the scene root here and join the graph only when attached to the crow.
		BQuad bound = new BQuad(1, "mandragora", 0.6f, 1f);
		mandragoraNode.setBound(bound);
		bound.setTag("bonus", "mandragora");
		
		animations = new Animation[1];
		animations[0] = new Animation("garlic", R.drawable.hq_bon_garlic_anim, 512, 256, 128, 128, 20);
		garlicSprite = new Sprite("garlic", animations, 12, 1f, .7f);
		garlicNode = new Node("garlic");
		garlicNode.setGeom(garlicSprite);
		bound = new BQuad(1, "garlic", .7f, .7f);
		garlicNode.setBound(bound);
		bound.setTag("bonus", "garlic");

		animations = new Animation[1];
		animations[0] = new Animation("holywater", R.drawable.hq_bon_holywater_anim, 512, 128, 128, 128, 10);
		holywaterSprite = new Sprite("holywater", animations, 12, 1f, .8f);
		holywaterNode = new Node("holywater");
		holywaterNode.setGeom(holywaterSprite);
		bound = new BQuad(1, "holywater", 0.7f, 1f);
		holywaterNode.setBound(bound);
		bound.setTag("bonus", "holywater");

		animations = new Animation[1];
		animations[0] = new Animation("hourglass", R.drawable.hq_bon_hourglass_anim3, 512, 256, 128, 128, 20);
		hourglassSprite = new Sprite("hourglass", animations, 12, 1f, .8f);
		hourglassNode = new Node("hourglass");
		hourglassNode.setGeom(hourglassSprite);
		bound = new BQuad(1, "hourglass", .7f, 1f);
		hourglassNode.setBound(bound);
		bound.setTag("bonus", "hourglass");
		
		// First appearance comes after 15000 to 35000 ms; the same range is drawn again each time
		// the timer fires.
		appearTimer = TimerManager.createTimer("respawnTimer", (long)(15000f + (Math.random() * 20000f)));
		crowColorTimer = TimerManager.createTimer("crowColorTimer", 25);
		this.crowColor = 6;
		state = DEACTIVE;
		bonusReleased = false;
		toRelease = true;
		this.player = player;
		crowInterval = null;
		
		
		animations = new Animation[1];
		animations[0] = new Animation("sparkling", R.drawable.hw_stars_03_01, 512, 256, 128, 128, 13);
		// Separate spark sprites let a diamond pickup and an Add-Time pickup play at once; the
		// bonus spark is tinted blue and the diamond spark red.
		sparkSpriteBonus = new Sprite("spark", animations, 12, 1.0f, 2.5f);
		sparkNodeBonus = new Node("sparkNode");
		sparkNodeBonus.setGeom(sparkSpriteBonus);
		((TextureState)sparkNodeBonus.getRenderState(6)).setEnvMode(15);
		sparkNodeBonus.setTrasparency(true, 1);
		sparkNodeBonus.setColor(0.1f, 0.1f, 1f, 0.8f);
		SceneGraph.root.addChild(sparkNodeBonus);
		sparkNodeBonus.hide();
	
		animations = new Animation[1];
		animations[0] = new Animation("sparkling", R.drawable.hw_stars_03_01, 512, 256, 128, 128, 13);
		sparkSpriteDiamond = new Sprite("spark", animations, 12, 1.0f, 2.0f);
		sparkNodeDiamond = new Node("sparkNode");
		sparkNodeDiamond.setGeom(sparkSpriteDiamond);
		((TextureState)sparkNodeDiamond.getRenderState(6)).setEnvMode(15);
		sparkNodeDiamond.setTrasparency(true, 1);
		sparkNodeDiamond.setColor(1f, 0f, 0f, 0.8f);
		SceneGraph.root.addChild(sparkNodeDiamond);
		sparkNodeDiamond.hide();
	}
	
/*****************************************************************************************************************************************************/	
	/**
	 * Set the starting point from where the bonus will appear
	 * @param startPoint
	 */
	public void setStartPoint(float[] startPoint) {
		this.startPoint = startPoint;
		// Example: a distance of 21 between the points gives 8*1000*21/42 = 4000 ms of flight.
		// Both setters recompute, so their call order does not matter.
		if (endPoint != null) 
			timeInterval = (long)(8 * 1000 * Point3D.getDistanceFrom(startPoint, endPoint)/42f);
	}
	
/*****************************************************************************************************************************************************/	
	/**
	 * Set the ending point to where the bonus will fly
	 * @param endPoint
	 */
	public void setEndPoint(float[] endPoint) {
		this.endPoint = endPoint;
		if (startPoint != null) 
			timeInterval = (long)(8 * 1000 * Point3D.getDistanceFrom(startPoint, endPoint)/42f);
	}

/*****************************************************************************************************************************************************/	
	/**
	 * Update the state of the bonus spawns, drawn depending of their state 
	 */
	public void update() {
		switch (state) {
		case ACTIVE: {
			if (!crowNode.isVisible())
				crowNode.show();
			// Each flight restarts at startPoint with a fresh interval toward endPoint; both
			// arrays must be set or this throws.
			crowNode.setPosition(startPoint[0], startPoint[1], startPoint[2]);
			crowInterval = new PosLinearInterval("crowInterval", endPoint, (int)timeInterval);
			crowNode.setInterval(crowInterval);
			crowInterval.play();
			crowSprite.loop();
			// rnd ranges over 0 to 3: 0 picks holy water, 1 garlic, 2 hourglass and 3 mandragora.
			int rnd = (int)(Math.random() * 4);
			switch (rnd) {
			case 1:
				currentBonus = garlicNode;
				garlicSprite.loop();
				break;
			case 2:
				currentBonus = hourglassNode;
				hourglassSprite.loop();
				break;
			case 3:
				currentBonus = mandragoraNode;
				mandragoraSprite.loop();
				break;
			case 4:
				currentBonus = mandragoraNode;
				mandragoraSprite.loop();
				break;
			default:
				currentBonus = holywaterNode;
				holywaterSprite.loop();
				break;
			}
			// The bonus rides as a child of the crow, offset below it, until flap drops it.
			currentBonus.attachNode(crowNode);
			currentBonus.setPosition(0.5f, -1f, -0.01f);
			toRelease = true;
			state = FLAP;
		} break;
			
		case FLAP:{
			flap();
			// blink the crow while it still carries the bonus
			if (crowColorTimer.updateTimer() && !bonusReleased && toRelease) {
				switch (crowColor) {
				case 5:
					crowColor = 6;
					break;
				case 6:
					crowColor = 5;
					break;
				}
				crowNode.setColor(crowColor);
			}
		}break;
		case DEACTIVE: {
			// While a dropped bonus is still falling the timer is not polled, so the next flight
			// waits until that bonus has been cleared.
			if (!bonusReleased && appearTimer.updateTimer()) {
				appearTimer.setTimeToLive((long)(15000f + (Math.random() * 20000f)));
				appearTimer.reset();
				state = ACTIVE;
			}
		}break;
		}
		// This runs in every state because the bonus keeps falling after the crow has gone idle.
		if (bonusReleased) {
			currentBonus.setXAbsolutePosition(bonusXPosition);
			// The bonus is discarded only when it is both out of view and below the player's y;
			// leaving view above the player does not clear it.
			if (!currentBonus.isInView() && currentBonus.getAbsolutePosition()[1] < player.getPosition()[1]) {
				bonusReleased = false;
				currentBonus.detachNode();
				currentBonus.clearTransformations();
				currentBonus.enableGravity(false);
				((Sprite)currentBonus.getGeom()).stop();
				crowColor = 6;
				crowNode.setColor(6);
			}
		}
		
		// Each spark node is hidden once its sprite reports state 3 after play(3).
		if (sparkSpriteDiamond.getState() == 3) {
			sparkNodeDiamond.hide();
		}
		if (sparkSpriteBonus.getState() == 3) {
			sparkNodeBonus.hide();
		}
	}

/*****************************************************************************************************************************************************/	
	/** Drop the bonus once the crow passes the player and deactivate the crow when its flight ends */
	private final void flap() {
		// The drop fires once, on the first frame the crow's x is at or left of the player's x;
		// clearing toRelease prevents repeats.
		if (toRelease && crowNode.getPosition()[0] <= player.getPosition()[0]) {
			bonusXPosition = currentBonus.getAbsolutePosition()[0];
			currentBonus.setXAbsolutePosition(bonusXPosition);
			currentBonus.setGravity(GRAVITY, 3, GRAVITY_THRESHOLD);
			currentBonus.enableGravity(true);
			toRelease = false;
			bonusReleased = true;
			crowColor = 6;
			crowNode.setColor(6);
			Messenger.send("Crow-Release", null);
		}
		// The end of the crow's flight returns the machine to DEACTIVE even while the dropped
		// bonus is still falling.
		if (crowInterval.getState() == 3) {
			state = DEACTIVE;
			crowSprite.stop();
			crowNode.removeInterval(crowInterval, true);
			crowInterval = null;
			crowColor = 6;
			crowNode.setColor(6);
		}
	}

/*****************************************************************************************************************************************************/	
	public void pause() {
		// Requires addSuperDiamond to have been called first, since superDiamond is otherwise
		// null. Gravity is switched off on all four bonus nodes whether or not one is falling.
		superDiamond.pause();
		if (crowInterval != null) crowInterval.pause();
		crowSprite.pause();
		mandragoraSprite.pause();
		mandragoraNode.enableGravity(false);
		garlicSprite.pause();
		garlicNode.enableGravity(false);
		holywaterSprite.pause();
		holywaterNode.enableGravity(false);
		hourglassSprite.pause();
		hourglassNode.enableGravity(false);
	}

/*****************************************************************************************************************************************************/	
	/** De-register and clear the bonus */
	public void reset() {
		Messenger.unregister("Remove-Diamond", this);
		Messenger.unregister("Update-Position", this);
		Messenger.unregister("Slow-Enemy", this);
		Messenger.unregister("Nullify-MalusEnemy", this);
		Messenger.unregister("Nullify-Enemy", this);
		Messenger.unregister("Add-Time", this);
		Messenger.unregister("Pause-Enemy", this);
		// The uncollected diamond count is sent before the list is cleared.
		Bundle toSend = new Bundle();
		toSend.putInt("diamonds", diamondList.size());
		Messenger.send("Diamonds-Left", toSend);
		diamondList.clear();
		bonusReleased = false;
		toRelease = true;
		// With the endpoints dropped, setStartPoint and setEndPoint must be called again before
		// the next ACTIVE frame.
		startPoint = null;
		endPoint = null;
		this.crowColor = 6;
		crowNode.setColor(6);
	}
	
/*****************************************************************************************************************************************************/	
	/** Set the super diamond sprite, looping it when hardware GL is available */
	public void addSuperDiamond(Sprite diamond) {
		superDiamond = diamond;
		if (DeviceConfiguration.hasHWGL) superDiamond.loop();
	}

/*****************************************************************************************************************************************************/	
	/** Add a diamond node to the list of diamond nodes */
	public void addDiamond(Node node) {
		diamondList.add(node);
	}

/*****************************************************************************************************************************************************/	
	@Override
	public void receive(String message, Bundle data) {
		if (message.equals("Remove-Diamond")) {
			// The bound in the message identifies the collected diamond; only the first node
			// owning it is removed, and the break also keeps the index valid after remove.
			BQuad diamond = (BQuad)data.get("diamondToRemove");
			int max = diamondList.size();
			
			for (int i = 0; i < max; ++i) {
				Node diamondNode = diamondList.get(i);
				if (diamondNode.findBound(diamond) != null) {
					diamondNode.hide();
					diamondList.remove(i);
					float[] pos = player.getPosition();
					// The spark plays at the player's position, slightly forward on z, and its
					// texture coordinates are reset to the restarted animation's frame before it
					// plays.
					sparkNodeDiamond.setPosition(pos[0], pos[1], pos[2] + 0.1f);
					sparkNodeDiamond.show();
					sparkSpriteDiamond.stop();
					((TextureState)sparkNodeDiamond.getRenderState(6)).setTexCoordBuffer(sparkSpriteDiamond.getCurrentAnimation().getCurrentTexCoordBuffer());
					sparkSpriteDiamond.play(3);
					break;
				}
			}
		} else if (message.equals("Update-Position")) {
			float offset =  data.getFloat("deltaY");
			// Both endpoint arrays shift in place by the same deltaY, so their distance and
			// timeInterval stay valid; the arrays handed to the setters are the ones modified.
			startPoint[1] += offset;
			endPoint[1] += offset;
		} else if (message.equals("Slow-Enemy") ||
				   message.equals("Nullify-MalusEnemy") ||
				   message.equals("Nullify-Enemy") ||
				   message.equals("Add-Time")) {
			// Any of these four messages cancels the carried or falling bonus, and relies on
			// currentBonus having been chosen by an earlier flight.
			bonusReleased = false;
			toRelease = false;
			currentBonus.detachNode();
			currentBonus.clearTransformations();
			currentBonus.enableGravity(false);
			((Sprite)currentBonus.getGeom()).stop();
			crowColor = 6;
			crowNode.setColor(6);
			// Only Add-Time shows the blue spark at the player.
			if (message.equals("Add-Time")) {
				float[] pos = player.getPosition();
				sparkNodeBonus.setPosition(pos[0], pos[1], pos[2] + 0.1f);
				sparkNodeBonus.show();
				sparkSpriteBonus.stop();
				((TextureState)sparkNodeBonus.getRenderState(6)).setTexCoordBuffer(sparkSpriteBonus.getCurrentAnimation().getCurrentTexCoordBuffer());
				sparkSpriteBonus.play(3);
			}

		} else if (message.equals("Pause-Enemy")) {
			pause();
		}
	}
}
