package halloween.enemyController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.CollisionEntry;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.TimerManager;

import halloween.loopController.free.R;
import halloween.worldController.Player;

import java.util.ArrayList;

//======================================================================================================================
//  The hand malus enemy.
//======================================================================================================================

public class Hand extends MalusEnemy {

    //==================================================================================================================
    //  Constants
    //==================================================================================================================
    //  The hand states.
    protected static final int REVERSE = 2;
    
    
    //==================================================================================================================
    //  Data
    //==================================================================================================================
    //  The hand tag to filter.
    private static final String[] tileTags = {"solid"};
    
    //  The current hand tile.
    private BQuad handTile = null;
    
    //  The unregister flag.
    private boolean toUnregister = false;
    
    //  The hand bundle.
    private Bundle handBundle = null;
    
    
    //==================================================================================================================
    //  Constructor
    //==================================================================================================================
    public Hand(String name) {
        
        //  Call Super.
        super(name);
                
        //  Create animation.
        Animation[] anims = new Animation[1];
        anims[0] = new Animation("attack", R.drawable.hq_hand_grab_anim_01, 512, 512, 128, 128, 30);

        //  Create sprite.
        enemySprite = new Sprite("hand", anims, 12, 1.0f, 1.0f);
        enemyNode.setGeom(enemySprite);
        
        //  Create bound.
        BQuad enemyBound = new BQuad(0, name, 0.5f, 0.7f);
        // This bound is replaced in update once a hand tile is found. The replacement differs only
        // in its first constructor argument.
        enemyBound.setTag("enemy", "hand");
        enemyBound.setLocalTranslation(new float[] { 0.0f, -0.5f, 0.0f });
        
        //  Add bound to enemy node and to the scene graph root.
        enemyNode.setBound(enemyBound);
        SceneGraph.root.addChild(enemyNode);
        
        //  Create timer.
        malusTime = 2000;
        // malusTime is kept so the nullify branches can restore the timer to this value before
        // resetting it.
        malusTimer = TimerManager.createTimer(name + "malusTimer", malusTime);
        
        //  Create bundle.
        handBundle = new Bundle();
    }
    
    
    //==================================================================================================================
    //  @ Init Enemy
    //==================================================================================================================
    @Override
    public void init() {
        
        super.init();
        
        //  Check the side of the hand.
        if (Math.random() <= 0.5) {
            
            // Math.random() returns a value in [0, 1), so roughly half of the hands are flipped.
            enemySprite.flip(enemyNode, 11);
        }
        
        // Registered on every init. receive schedules the unregistration once a tile has been
        // found.
        Messenger.register("Collision-Results", this);
        this.toUnregister = false;
    }
    
    
    //==================================================================================================================
    //  @ Update Enemy
    //==================================================================================================================
    @Override
    public final void update() {
        
        super.update();
        
        // States: DEACTIVE idle, ACTIVE rising into the attack, REVERSE attack. ACTIVE moves to
        // REVERSE at frame 15, and REVERSE moves to DEACTIVE when the reverse play reaches frame 1.
        // Both ACTIVE and REVERSE drop to DEACTIVE when out of view.
        switch(state) {
            
            //  The idle state.
            case DEACTIVE:
                
                //  Hide the hand when the sprite is in state 3.
                if (enemySprite.getState() == 3) {
                   
                    // The hand is hidden only once the sprite reports state 3.
                    if (enemyNode.isVisible()) {

                        //  Hide the enemy.
                        enemyNode.hide();
                    }
                }
                break;

            //  The attack state.
            case REVERSE:
                
                //  Go back to idle if the hand is out of view.
                if (!enemyNode.isInView()) {
                   
                    //  Put in idle state.
                    state = DEACTIVE;
                   
                    //  Reset the sprite and set the texture.
                    enemySprite.stop();
                    ((TextureState) enemyNode.getRenderState(6)).setTexCoordBuffer(
                            enemySprite.getCurrentAnimation().getCurrentTexCoordBuffer());
                }
                
                else {
                    
                    //  Send the hand tile - if any.
                    if (handTile != null) {
                       
                        // handBundle only ever holds "enemyTile", so the same content is resent
                        // each frame while the hand attacks.
                        Messenger.send("Enemy-Tile", handBundle);
                    }
                    
                    //  Check if a malus has been applied or not.
                    if (applyMalus) {
                        
                        //  Apply the malus.
                        applyMalus();
                    }
                    
                    else {
                    
                        //  Check if the sprite needs to be played in reverse.
                        if (enemySprite.getState() == 2) {
    
                            //  Play the sprite in reverse.
                            enemySprite.playReverse();
                        }
    
                        //  Check if the sprite is back at the first frame.
                        else if (enemySprite.getCurrentAnimation().getCurrentFrame() == 1) {
    
                            // Frame 1 means the reverse play has finished, so the hand returns to
                            // idle.
                            state = DEACTIVE;
                            enemySprite.stop();
                        }
                    }
                }
                break;
                
            //  The idle to attack state.
            case ACTIVE:

                //  Go back to idle if the hand is out of view.
                if (!enemyNode.isInView()) {
                    
                    //  Put in idle state.
                    state = DEACTIVE;
                   
                    //  Reset the sprite and set the texture.
                    enemySprite.stop();
                    ((TextureState) enemyNode.getRenderState(6)).setTexCoordBuffer(
                            enemySprite.getCurrentAnimation().getCurrentTexCoordBuffer());
                }
                    
                else {
                    
                    //  Be sure that the enemy is visible.
                    if (!enemyNode.isVisible()) {
                        
                        //  Show the enemy.
                        enemyNode.show();
                    }
                    
                    //  Send the hand tile - if any.
                    if (handTile != null) {
                       
                        Messenger.send("Enemy-Tile", handBundle);
                        
                        //  Check if we are under a ghost tile - in this case hide the hand.
                        if (handTile.hasTag("ghost")) {
                            
                            //  Put in the idle state.
                            state = DEACTIVE;
                            enemyNode.hide();

                            // This return also skips the pending unregister block at the end of
                            // update until a later frame reaches it.
                            return;
                        }
                    }
                    
                    //  Check if a malus has been applied or not.
                    if (applyMalus) {
                        
                        //  Apply the malus.
                        applyMalus();
                    }
                    
                    else {
                        
                        //  Check if the sprite needs to be played forward.
                        if (enemySprite.getState() == 3) {
    
                            //  Play the sprite.
                            enemySprite.play();
                        }
    
                        //  Check if the sprite is ended.
                        else if (enemySprite.getCurrentAnimation().getCurrentFrame() == 15) {
    
                            //  Put in the attack state.
                            state = REVERSE;
                            // Paused on the last frame; case REVERSE starts the reverse play once the
                            // sprite reports state 2.
                            enemySprite.pause();
                        }
                    }
                }
                
                break;
        }
        
        //  Check if we must unregister from Collision-Results.
        if (toUnregister) {
            
            // Runs once. The flag is cleared at the end, and Collision-Results no longer arrives
            // after this.
            Messenger.unregister("Collision-Results", this);
            
            //  Replace the hand bound.
            enemyNode.removeBound(enemyNode.findBoundByName(name));
            
            //  Create bound.
            BQuad enemyBound = new BQuad(1, name, 0.5f, 0.7f);
            enemyBound.setTag("enemy", "hand");
            enemyBound.setLocalTranslation(new float[] { 0.0f, -0.5f, 0.0f });
            
            //  Add bound to enemy node.
            enemyNode.setBound(enemyBound);

            this.toUnregister = false;
        }
    }
    
    
    //==================================================================================================================
    //  @ Apply Malus
    //==================================================================================================================
    @Override
    protected final void applyMalus() {
        
        super.applyMalus();
        
        //  Check if the malus is terminated or not.
        if (!applyMalus) {
            
            //  Set the state and play in reverse.
            state = DEACTIVE;
            // The flag is read after super.applyMalus, so a change made by that call is acted on
            // in the same frame. The restored velocity (0.352, 0.256, 0) must match the one in
            // both nullify branches.
            enemySprite.playReverse();
            
            //  Restore the player movement.
            player.setVelocity(Player.MAX_X_VELOCITY, Player.MAX_Y_VELOCITY, 0.0f);
        }
    }
    
    
    //==================================================================================================================
    //  @ Receive
    //==================================================================================================================
    @Override
    public void receive(String msgName, Bundle info) {
        
        //  Call Super.
        super.receive(msgName, info);

        //  Check if we must store the hand tile data.
        if (msgName.equals("Collision-Results")) {
            
            //  Get the hand tile.
            this.handTile = EnemyCollisionResponse.getHandTile((ArrayList<CollisionEntry>) info.getSerializable(
                                                                "collision"), name, tileTags, false);
            
            //  Save the tile info into the bundle and schedule to unregister from "Collision-Results".
            if (handTile != null) {

                // getHandTile is called with unregister false, so the collision list stays intact
                // for other receivers. Only the first solid bound is kept.
                handBundle.putSerializable("enemyTile", handTile);
                this.toUnregister = true;
                
                //  Hide the enemy.
                enemyNode.hide();
            }
        }
        
        //  Check if we need to apply the malus while the hand is not idle and no malus is active.
        else if ((msgName.equals(name + "-Apply-Malus")) && (!applyMalus) && (state != DEACTIVE)) {
            
            //  Check if we are at almost the end of the sprite frames.
            Animation anim = enemySprite.getCurrentAnimation();
            
            // The grab counts only from frame 10 on, and not while the player's bonus state is
            // IGNORE_MALUS or IGNORE_ENEMY.
            if (anim.getCurrentFrame() >= 10) {
                
                //  Check for a bonus state.
                int bonusState = player.getBonusState();

                if ((bonusState == Player.IGNORE_ENEMY) || (bonusState == Player.IGNORE_MALUS)) {
                    
                    return;
                }
                
                //  Apply the malus.
                applyMalus = true;
                
                //  Stop the sprite on the last frame.
                enemySprite.stop();
                // Frozen on frame 15, the frame that case 1 treats as the end, for as long as the
                // malus holds.
                anim.setCurrentFrame(15);
                
                //  Pause the player movement.
                player.setXVelocity(0.0f);
                
                //  Move the player to the hand position.
                float[] pos = enemyNode.getPosition();
                // The player takes the hand's X and Y but keeps its own Z. Its X velocity was
                // zeroed just before.
                player.setPosition(pos[0], pos[1], player.getPosition()[2]);

                //  Tell the score manager to decrese the score.
                Messenger.send("Decrease-Score", null);
            }
        }

        //  Check if the malus has been nullified.
        else if (msgName.equals("Nullify-Enemy")) {
            
            //  Reset the malus timer.
            if (applyMalus) {
                
                //  Be sure to be at the used malus time.
                malusTimer.setTimeToLive(malusTime);
                // Restoring malusTime before the reset gives the next malus its full duration.
                malusTimer.reset();
                
                //  Set the hand state.
                applyMalus = false;
                // Nullify-Enemy and Nullify-MalusEnemy run the same steps. Either one does nothing
                // when no malus is active.
                state = DEACTIVE;
                
                //  Play in reverse.
                enemySprite.playReverse();
                
                //  Reset the player movements.
                player.setVelocity(Player.MAX_X_VELOCITY, Player.MAX_Y_VELOCITY, 0.0f);
            }            
        }

        //  Check if the malus has been nullified.
        else if ((msgName.equals("Nullify-MalusEnemy")) && (applyMalus)) {
           
            //  Reset the malus timer.
            if (applyMalus) {
               
               //  Be sure to be at the used malus time.
               malusTimer.setTimeToLive(malusTime);
               malusTimer.reset();
               
               //  Set the hand state.
               applyMalus = false;
               state = DEACTIVE;
               
               //  Play in reverse.
               enemySprite.playReverse();
               
               //  Reset the player movements.
               player.setVelocity(Player.MAX_X_VELOCITY, Player.MAX_Y_VELOCITY, 0.0f);
            }
        }        
    }
}
