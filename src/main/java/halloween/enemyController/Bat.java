/*
 * Drives a bat enemy that flies along a sine-shaped interval toward endPoint and clings to the
 * player when it hits them. update runs a small state machine: ACTIVE shows the node and starts
 * the flight, and FLAP checks each frame whether the interval has finished and, while a hit is
 * active, runs applyMalus. A hit arrives as the message name + "-Apply-Malus"; it halves the
 * player's velocity and sends "Decrease-Time". The velocity is doubled back when applyMalus finds
 * the malus over or when a nullify message arrives.
 */
package halloween.enemyController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.interval.PosSinInterval;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.loopController.free.R;
import halloween.worldController.Player;

public class Bat extends MalusEnemy {
	/**
	 * State value for a bat in flight, used alongside the parent's ACTIVE and DEACTIVE.
	 */
	protected static final int FLAP = 2;

	private Timer batColorTimer;
	/**
	 * Current tint while the bat blinks on the player, either 6 or 0.
	 */
	private int batColor;
	
	public Bat(String name) {
		super(name);

		Animation[] anims = new Animation[] { new Animation("attack", R.drawable.hq_bat_anim, 256, 256, 128, 128, 20) };
		enemySprite = new Sprite("bat", anims, 11, 1.0f, 1.5f);
		enemyNode.setGeom(enemySprite);

		TextureState texState = (TextureState) enemyNode.getRenderState(6);
		texState.setEnvMode(6);

		BQuad boundingQuad = new BQuad(1, name, 0.5f, 0.5f);
		boundingQuad.setTag("enemy", "bat");
		enemyNode.setBound(boundingQuad);

		enemyNode.hide();
		SceneGraph.root.addChild(enemyNode);

		// The malus lasts 3000 timer units, and the colour timer fires every 50 so the bat blinks
		// during it.
		malusTime = 3000;
		malusTimer = TimerManager.createTimer(name + "malusTimer", malusTime);
		batColorTimer = TimerManager.createTimer("batColorTimer", 50);

		batColor = 6;
	}

	@Override
	public void init() {
		super.init();

		// A new interval is built on each init, heading for endPoint.
		enemyInterval = new PosSinInterval("batInterval", endPoint, 60000, 1, 10.0f, 3.0f);
		enemyNode.setInterval(enemyInterval);

		enemyNode.setColor(6);
		batColor = 6;

		// Flips the sprite when the bat's end point lies at a larger x than its start.
		if (endPoint[0] > startPoint[0])
			enemySprite.flip(enemyNode, 12);
	}

	@Override
	public final void update() {
		super.update();

		// ACTIVE starts the flight and moves to FLAP; any other state does nothing here.
		switch (state) {
			case FLAP :
				flap();
				break;

			// ACTIVE: start flying
			case ACTIVE :
				enemyNode.show();
				enemyInterval.play();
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
		
		// Runs on each frame in which the bat is in flight and a hit is active.
		if(applyMalus)
			applyMalus();
	}

	@Override
	protected final void applyMalus() {
		super.applyMalus();
		
		// The parent call may clear applyMalus. While it stays set, the bat stays on the player's
		// position and switches its tint each time the colour timer fires.
		if(applyMalus) {
			float pos[] = player.getPosition();
			enemyNode.setPosition(pos[0], pos[1], pos[2]);

			if (batColorTimer.updateTimer()) {
				if (batColor == 6)
					batColor = 0;
				else if (batColor == 0)
					batColor = 6;
				
				enemyNode.setColor(batColor);
			}
		} else {
			// The malus is over, so the bat goes back to startPoint with the default tint, and the
			// player's speed is restored.
			state = DEACTIVE;
			enemySprite.stop();
			enemyInterval.stop();
			enemyNode.setPosition(startPoint[0], startPoint[1], startPoint[2]);

			enemyNode.setColor(6);
			batColor = 6;
			
			// Undoes the halving done in receive: an x velocity of 2 becomes 4, with a threshold
			// of 4 * 2.44 = 9.76.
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

		// Repeat hits are ignored while a malus is active, and the player's bonus states
		// IGNORE_MALUS and IGNORE_ENEMY block it.
		if (message.equals(name + "-Apply-Malus") && !applyMalus) {
			int realBonusState = player.getBonusState();
			if(realBonusState != Player.IGNORE_ENEMY && realBonusState != Player.IGNORE_MALUS) {
				// Pausing the interval stops the flight from advancing while the bat rides on the
				// player.
				applyMalus = true;
				enemyInterval.pause();
				
				// Halves the speed, so an x velocity of 4 becomes 2 with a threshold of 2 * 2.44 =
				// 4.88.
				float xVelocity = player.getXVelocity() / 2;
				player.thresholdXVelocity = xVelocity * 2.44f;
				float yVelocity = player.getYVelocity() / 2;
				player.thresholdYVelocity = yVelocity * 2.44f;
				
				player.setVelocity(xVelocity, yVelocity, 0);
				Messenger.send("Decrease-Time", null);
			}
		} else if ((message.equals("Nullify-Enemy") || message.equals("Nullify-MalusEnemy")) && applyMalus) {
			// A nullify message ends the malus at once. The timer is refilled to malusTime for the
			// next hit, the bat returns to startPoint and the player's speed is doubled back.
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
