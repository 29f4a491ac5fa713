package halloween.enemyController;

import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.Point3D;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.enemyController.aiDataStructures.AIGraph;
import halloween.loopController.free.R;

import java.util.ArrayList;

/**
 * Classe dove viene definito l'enemy Skeleton.
 */
public class Skeleton extends Enemy {
    private static final long serialVersionUID = 1L;

    /**
     * Per-frame skull step is timePerFrame * 0.4 / 45.45, capped at 0.976. For example, 33 gives
     * about 0.290, and the cap is reached from about 110.9.
     */
    private static final float SKULL_VELOCITY = 0.4f;

    private Node skullNode;

    private Sprite skullSprite;

    private Animation[] skullAnimation;

    /**
     * Copy of the skull position at release. Both the 7-unit outward range and the return check
     * are measured from it.
     */
    private float[] startPos;

    /**
     * Skull offset from the skeleton. Its x is negated when facing orientation 12.
     */
    private float[] adjustPos;

    private boolean reachTarget;

    private boolean reverseAnimation;

    private boolean executeAction;

    private Timer actionTimer;

    /**
     * Costruttore che inizializza lo Skeleton.
     *
     * @param name      come nome per lo Skeleton.
     * @param sceneNode nodo al quale verra' applicato il bounding dello Skeleton.
     * @param personal  grafo che permette di far eseguire movimenti particolari allo Skeleton.
     */
    public Skeleton(String name, Node sceneNode, AIGraph personal) {
        super(name, sceneNode, personal);
        this.maxXVelocity = 0.24f;
        this.minXVelocity = 0.025f;
        this.maxYVelocity = 0.195f;
        this.minYVelocity = 0.025f;
        this.velocity[0] = maxXVelocity;
        this.velocity[1] = maxYVelocity;
        // 0.24 * 2.44 = 0.5856 on x and 0.195 * 2.44 = 0.4758 on y.
        this.thresholdXVelocity = maxXVelocity * THRESHOLD_CONST;
        this.thresholdYVelocity = maxYVelocity * THRESHOLD_CONST;

        // ciascuna animazione viene impostata a 45 FPS
        ArrayList<Animation> animations = ((Sprite) entityNode.getGeom()).getAnimations();
        for (int i = 0, length = animations.size(); i < length; i++) {
            Animation animation = animations.get(i);
            if (animation.getName().equals("stay"))
                animation.setFps(45);
            else if (animation.getName().equals("walk"))
                animation.setFps(45);
            else if (animation.getName().equals("climb"))
                animation.setFps(45);
            else if (animation.getName().equals("hang"))
                animation.setFps(45);
            else if (animation.getName().equals("fall"))
                animation.setFps(45);
            else if (animation.getName().equals("throw"))
                animation.setFps(45);
            else if (animation.getName().equals("attack"))
                animation.setFps(45);
        }

        // costruzione del teschio
        skullNode = new Node("skull");
        skullAnimation = new Animation[1];
        skullAnimation[0] = new Animation("attack", R.drawable.hq_skeleton_skull_anim, 64, 64, 32, 32, 45);
        skullSprite = new Sprite("skull", skullAnimation, 12, 1.50f, 0.45f);
        adjustPos = new float[]{-2.2f, 0.38f, 0f};
        skullNode.setGeom(skullSprite);
        BQuad skullBound = new BQuad(1, name + "SkullBound", 0.5f, 0.45f);
        skullBound.setTag("enemy", "true");
        skullNode.setBound(skullBound);
        entityNode.addChild(skullNode);
        // The skull is a child of the skeleton node and stays hidden until it is released during
        // the throw.
        skullNode.setPosition(adjustPos[0], adjustPos[1], adjustPos[2]);
        skullNode.hide();
        reachTarget = false;
        reverseAnimation = false;

        // timer per l'azione di lancio teschio
        actionTimer = TimerManager.createTimer("actionTimer", (long) (Math.random() * 10000 + 5000));
        executeAction = false;
    }

    /**
     * Aggiorna il nemico all'interno della scena.
     *
     * @param timePerFrame valore che corrisponde al tempo intercorso tra un
     *                     frame e l'altro del gioco, per cui ogni movimento sulla
     *                     scena e' dipendente da tale valore.
     */
    @Override
    public void update(float timePerFrame) {
        // While the throw is running, AI and movement are skipped, so the skeleton stands still.
        // The timer is rearmed only after the whole throw ends.
        if (executeAction) {
            if (action(timePerFrame)) {
                executeAction = false;
                actionTimer.setTimeToLive((long) (Math.random() * 10000 + 5000));
                actionTimer.reset();
            }
        } else {
            // updateTimer comes first in the condition, so it is called every frame. The other
            // checks are evaluated only once it reports expiry.
            if (actionTimer.updateTimer() && collisionState == ON_GROUND
                    && currentGhostTile == null && entityNode.isInView())
                executeAction = true;
            else {
                // annulla il riferimento alla corda da staccare se il nemico
                // non si trova su una corda
                if (currentRope == null)
                    toDetachRope = null;

                // ottiene informazioni piu' particolari del nemico (in grado di
                // agire sul movimento del nemico)
                enemyAI();

                // muove il nemico all'interno della scena
                enemyMove(timePerFrame);
            }

            // eliminazione dei collegamenti correnti
            currentRope = null;
            // The links are cleared on ordinary frames and on the frame that triggers the throw.
            // They are not cleared while the throw is executing.
            enemyNodes.clear();
            currentStairs = null;

        }
    }

    /**
     * The first call only switches to "throw" and returns false. The skull phase starts on the
     * next frame.
     */
    private boolean action(float timePerFrame) {
        if (!entitySprite.getCurrentAnimation().getName().equals("throw")) {
            entitySprite.selectAnimation("throw");
            entitySprite.play();
            return false;
        } else
            return skullAttack(timePerFrame);
    }

    private boolean skullAttack(float timePerFrame) {
        if (skullSprite.getState() == 3) { // se il proiettile non e' in azione
            Animation currentAnimation = entitySprite.getCurrentAnimation();
            if (!entityNode.isInView()) {
                // se il nodo corrente non e' inquadrato dalla telecamera si aggiornano
                // le immagini utilizzate
                TextureState skeletonTS = (TextureState) entityNode.getRenderState(6);
                entitySprite.animate(skeletonTS);
            }
            // The skull is released on the second-to-last frame, for example frame 8 of a 10-frame
            // animation.
            if (currentAnimation.getCurrentFrame() == currentAnimation.getFrameCount() - 2) {
                skullNode.show();

                int currentOrientation = entitySprite.getCurrentOrientation();
                if (currentOrientation == 12) {
                    // memorizza la posizione del teschio
                    skullSprite.flip(skullNode, 12);
                    // clone keeps startPos fixed while the skull node moves afterwards.
                    skullNode.setPosition(false, -adjustPos[0], adjustPos[1], adjustPos[2]);
                    startPos = skullNode.getPosition().clone();

                } else if (currentOrientation == 11) {
                    // memorizza la posizione del teschio
                    skullSprite.flip(skullNode, 11);
                    skullNode.setPosition(false, adjustPos[0], adjustPos[1], adjustPos[2]);
                    startPos = skullNode.getPosition().clone();
                }

                skullSprite.selectAnimation("attack");
                skullSprite.loop();
            }
            return false;
        } else { // teschio in movimento
            if (!reverseAnimation) {
                Animation currentAnimation = entitySprite.getCurrentAnimation();
                if (!entityNode.isInView()) {
                    // se il nodo corrente non e' inquadrato dalla telecamera si aggiornano
                    // le immagini utilizzate
                    TextureState skeletonTS = (TextureState) entityNode.getRenderState(6);
                    entitySprite.animate(skeletonTS);
                }
                // The throw animation holds its last frame while the skull flies.
                if (currentAnimation.getCurrentFrame() == currentAnimation.getFrameCount() - 1)
                    entitySprite.pause();

                if (!reachTarget && skullSprite.getCurrentOrientation() == 12) {
                    // movimento del teschio in avanti (orientamento 12)
                    float move = timePerFrame * SKULL_VELOCITY / FPS_QUOTIENT;
                    if (move > 0.976f)
                        move = 0.976f;
                    skullNode.updatePosition(false, move, 0, 0);
                    float[] skullPos = skullNode.getPosition();

                    // controllo se eseguire il return del teschio
                    float distance = Point3D.getDistanceFrom(startPos, skullPos);
                    // After 7 units the skull turns around by flipping to the opposite
                    // orientation.
                    if (distance >= 7f) {
                        reachTarget = true;
                        skullSprite.flip(skullNode, 11);
                    }
                } else if (!reachTarget && skullSprite.getCurrentOrientation() == 11) {
                    // movimento del teschio in avanti (orientamento 11)
                    float move = timePerFrame * -SKULL_VELOCITY / FPS_QUOTIENT;
                    if (move < -0.976f)
                        move = -0.976f;
                    skullNode.updatePosition(false, move, 0, 0);
                    float[] skullPos = skullNode.getPosition();

                    // controllo se eseguire il return del teschio
                    float distance = Point3D.getDistanceFrom(startPos, skullPos);
                    if (distance >= 7f) {
                        reachTarget = true;
                        skullSprite.flip(skullNode, 12);
                    }
                } else if (reachTarget) { // esegue il return del teschio
                    // movimento del teschio di ritorno
                    if (skullSprite.getCurrentOrientation() == 11) {
                        float move = timePerFrame * -SKULL_VELOCITY / FPS_QUOTIENT;
                        if (move < -0.976f)
                            move = -0.976f;
                        skullNode.updatePosition(false, move, 0, 0);
                    } else if (skullSprite.getCurrentOrientation() == 12) {
                        float move = timePerFrame * SKULL_VELOCITY / FPS_QUOTIENT;
                        if (move > 0.976f)
                            move = 0.976f;
                        skullNode.updatePosition(false, move, 0, 0);
                    }
                    float[] skullPos = skullNode.getPosition();

                    // controllo se il teschio e' tornato al punto di partenza
                    float distance = Point3D.getDistanceFrom(startPos, skullPos);
                    // The threshold equals the step cap, and the skull moves only along x. A
                    // returning skull therefore always lands within it on some frame instead of
                    // passing the start point.
                    if (distance <= 0.976f) {
                        reverseAnimation = true;
                        // Playing the throw backwards hides the skull again at the second-to-last
                        // frame.
                        entitySprite.playReverse();
                    }
                }
                return false;
            } else if (reverseAnimation) {
                Animation currentAnimation = entitySprite.getCurrentAnimation();
                if (!entityNode.isInView()) {
                    // se il nodo corrente non e' inquadrato dalla telecamera si aggiornano
                    // le immagini utilizzate
                    TextureState skeletonTS = (TextureState) entityNode.getRenderState(6);
                    entitySprite.animate(skeletonTS);
                }

                if (currentAnimation.getCurrentFrame() == currentAnimation.getFrameCount() - 2) {
                    skullNode.hide();
                    return false;
                }

                // controllo se reimpostare i flag false
                if (entitySprite.getState() == 3) {
                    skullSprite.stop();
                    reverseAnimation = false;
                    reachTarget = false;
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    public Sprite getSkullSprite() {
        return skullSprite;
    }
}
