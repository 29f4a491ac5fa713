/*
 * Drives a beholder enemy that moves along a sine-shaped interval toward endPoint, limited to two
 * loops, and latches onto the player when it hits them. Its states match the bat's: ACTIVE shows
 * the node and starts the looped interval, and FLAP checks for the interval's end and runs
 * applyMalus while a hit is active. A hit, received as name + "-Apply-Malus", halves the player's
 * velocity and sends "Add-LastKey" rather than costing time. The velocity is doubled back either
 * when applyMalus finds the malus over or when a nullify message arrives.
 */
package halloween.enemyController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.interval.PosLinearInterval;
import com.obsator.droidengine.graphics.interval.PosSinInterval;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.loopController.free.R;
import halloween.worldController.Player;

public class Beholder extends MalusEnemy {
	/**
	 * State value for a beholder in flight, used alongside the parent's ACTIVE and DEACTIVE.
	 */
	protected static final int FLAP = 2;
	
	private Timer behColorTimer;
	/**
	 * Tint while the beholder blinks on the player, switched between 6 and 0.
	 */
	private int behColor;

	public Beholder(String name) {
		super(name);

		Animation[] anims = new Animation[] { new Animation("attack", R.drawable.hq_beholder_anim, 256, 256, 128, 128, 20) };
		enemySprite = new Sprite("beholder", anims, 12, 1.0f, 1.8f);
		enemyNode.setGeom(enemySprite);

		TextureState texState = (TextureState) enemyNode.getRenderState(6);
		texState.setEnvMode(6);

		BQuad boundingQuad = new BQuad(1, name, 0.5f, 0.5f);
		boundingQuad.setTag("enemy", "beholder");
		enemyNode.setBound(boundingQuad);

		enemyNode.hide();
		SceneGraph.root.addChild(enemyNode);

		// The malus lasts 3000 timer units, and the colour timer fires every 50 to make the
		// beholder blink.
		malusTime = 3000;
		malusTimer = TimerManager.createTimer(name + "malusTimer", malusTime);
		behColorTimer = TimerManager.createTimer("behColorTimer", 50);
		
		behColor = 6;
	}

	@Override
	public void init() {
		super.init();

		// Rebuilt on each init with half the bat's duration. Unlike the bat, the interval is
		// capped at two loops with auto-flip turned off, and init does not flip the sprite itself.
		enemyInterval = new PosSinInterval("beholderInterval", endPoint, 30000, 0, 5.0f, 3.0f);
		((PosSinInterval)enemyInterval).setLoopMax(2);
		((PosSinInterval)enemyInterval).setAutoFlip(false);
		enemyNode.setInterval(enemyInterval);
		
		enemyNode.setColor(6);
		behColor = 6;
	}

	@Override
	public final void update() {
		super.update();

		switch (state) {
			case FLAP :
				flap();
				break;

			// ACTIVE: start flying
			case ACTIVE :
				enemyNode.show();
				// Started with loop rather than play, to go with the loop limit set in init.
				enemyInterval.loop();
				enemySprite.loop();
				state = FLAP;
				break;

			default :
				break;
		}
	}

	private final void flap() {
		// interval finished: back to idle
		if (enemyInterval.getState() == 3) {
			state = DEACTIVE;
			enemySprite.stop();
		}
		
		// Runs on each frame in which the beholder is in flight and a hit is active.
		if(applyMalus)
			applyMalus();
	}

	@Override
	protected final void applyMalus() {
		super.applyMalus();
		
		// The parent call may clear applyMalus. While it stays set, the beholder follows the
		// player's position and switches its tint each time the colour timer fires.
		if(applyMalus) {
			float pos[] = player.getPosition();
			enemyNode.setPosition(pos[0], pos[1], pos[2]);
			
			if (behColorTimer.updateTimer()) {
				if (behColor == 6)
					behColor = 0;
				else if (behColor == 0)
					behColor = 6;
				
				enemyNode.setColor(behColor);
			}
		} else {
			// The hold is over, so the beholder returns to startPoint with the default tint and
			// the player's speed is restored.
			state = DEACTIVE;
			enemySprite.stop();
			enemyInterval.stop();
			// The two interval calls after this set the interval's start position again and set
			// its end to endPoint.
			enemyNode.setPosition(startPoint[0], startPoint[1], startPoint[2]);
			
			enemyNode.setColor(6);
			behColor = 6;
			
			((PosLinearInterval) enemyInterval).setIntervalStartPos();
			((PosLinearInterval) enemyInterval).setIntervalEndPos(endPoint);
			
			// Doubles what receive halved: a y velocity of -3 becomes -1.5 on a hit and -3 again
			// here, with a threshold of -3 * 2.44 = -7.32.
			float xVelocity = player.getXVelocity() * 2;
			player.thresholdXVelocity = xVelocity * 2.44f;
			float yVelocity = player.getYVelocity() * 2;
			player.thresholdYVelocity = yVelocity * 2.44f;
			
			player.setVelocity(xVelocity, yVelocity, 0);
		}
	}

	@Override
	public void receive(String message, Bundle data) {
		super.receive(message, data);

		// Ignored while a malus is active, and when the player's bonus state is IGNORE_MALUS or IGNORE_ENEMY.
		if (message.equals(name + "-Apply-Malus") && !applyMalus) {
			int realBonusState = player.getBonusState();
			if(realBonusState != Player.IGNORE_ENEMY && realBonusState != Player.IGNORE_MALUS) {
				applyMalus = true;
				// Pausing the interval stops it from advancing while the beholder sits on the
				// player.
				enemyInterval.pause();
				
				float xVelocity = player.getXVelocity() / 2;
				player.thresholdXVelocity = xVelocity * 2.44f;
				float yVelocity = player.getYVelocity() / 2;
				player.thresholdYVelocity = yVelocity * 2.44f;
				
				player.setVelocity(xVelocity, yVelocity, 0);
				// Where a bat hit sends Decrease-Time, a beholder hit sends Add-LastKey.
				Messenger.send("Add-LastKey", null);
			}
		} else if ((message.equals("Nullify-Enemy") || message.equals("Nullify-MalusEnemy")) && applyMalus) {
			// Refills the malus timer so the next hit lasts the full 3000 again, then sends the
			// beholder back to startPoint and doubles the player's speed back.
			malusTimer.setTimeToLive(malusTime);
			malusTimer.reset();
			applyMalus = false;
			
			state = DEACTIVE;
			enemySprite.stop();
			enemyInterval.stop();
			enemyNode.setPosition(startPoint[0], startPoint[1], startPoint[2]);
			
			float xVelocity = player.getXVelocity() * 2;
			player.thresholdXVelocity = xVelocity * 2.44f;
			float yVelocity = player.getYVelocity() * 2;
			player.thresholdYVelocity = yVelocity * 2.44f;
			
			player.setVelocity(xVelocity, yVelocity, 0);
		}
	}
}
