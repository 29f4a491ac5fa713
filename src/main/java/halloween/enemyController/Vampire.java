package halloween.enemyController;

import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.enemyController.aiDataStructures.AIGraph;

import java.util.ArrayList;

public class Vampire extends Enemy {
    private static final long serialVersionUID = 1L;

    private Timer actionTimer;

    private boolean invisible;

    private float[] nodeColor;

    // se il nodo e' in fase di blending
    private boolean blending;

    /**
     * Costruttore che inizializza il Vampire.
     *
     * @param name      come nome per il Vampire.
     * @param sceneNode nodo al quale verra' applicato il bounding del Vampire.
     * @param personal  grafo che permette di far eseguire movimenti particolari al Vampire.
     */
    public Vampire(String name, Node sceneNode, AIGraph personal) {
        super(name, sceneNode, personal);
        this.maxXVelocity = 0.27f;
        this.minXVelocity = 0.025f;
        this.maxYVelocity = 0.21f;
        this.minYVelocity = 0.025f;
        this.velocity[0] = maxXVelocity;
        this.velocity[1] = maxYVelocity;
        // 0.27 * 2.44 = 0.6588 on x and 0.21 * 2.44 = 0.5124 on y.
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
        }

        // timer per l'azione di blending/hiding
        actionTimer = TimerManager.createTimer("actionTimer", (long) (Math.random() * 20000 + 6000));
        invisible = false;
        blending = false;
        nodeColor = new float[4];
        nodeColor[0] = 1f;
        nodeColor[1] = 1f;
        nodeColor[2] = 1f;
        nodeColor[3] = 1f;
        // nodeColor mirrors the node color and starts fully opaque. Only its alpha changes
        // afterwards.
        entityNode.setColor(nodeColor[0], nodeColor[1], nodeColor[2], nodeColor[3]);
        ((TextureState) entityNode.getRenderState(6)).setEnvMode(6);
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
        // Action 9 restores full opacity and turns transparency off. The timer is reset, but its
        // last time-to-live is kept.
        if (currentAction == BLOCK) {
            // ristabilisce le condizioni iniziali
            invisible = false;
            blending = false;
            actionTimer.reset();
            nodeColor[3] = 1f;
            entityNode.setColor(nodeColor[0], nodeColor[1], nodeColor[2], nodeColor[3]);
            entityNode.setTrasparency(true, false);
        } else {
            // gestione del blending
            if (actionTimer.updateTimer()) {
                // Each expiry flips between fading out and fading in, and the next interval is
                // drawn at random.
                invisible = !invisible;
                long timeToLive = (long) (Math.random() * 20000 + 6000);
                actionTimer.setTimeToLive(timeToLive);
            }

            if (invisible) {
                // The fade is per frame, not per time. Losing 0.03 per frame takes 1.0 down to the
                // 0.4 floor in about 20 frames. Transparency is enabled once, at the first step.
                if (nodeColor[3] >= 0.4f) {
                    if (!blending) {
                        entityNode.setTrasparency(true, 1);
                        blending = true;
                    }
                    nodeColor[3] -= 0.03f;
                    if (nodeColor[3] < 0.4f)
                        nodeColor[3] = 0.4f;
                    entityNode.setColor(nodeColor[0], nodeColor[1], nodeColor[2], nodeColor[3]);
                }
            } else {
                if (!invisible && nodeColor[3] < 1f) {
                    nodeColor[3] += 0.03f;
                    // Once alpha reaches 1, transparency is switched off and alpha is clamped to
                    // exactly 1.
                    if (nodeColor[3] >= 1f && blending) {
                        entityNode.setTrasparency(true, false);
                        nodeColor[3] = 1f;
                        blending = false;
                    }
                    entityNode.setColor(nodeColor[0], nodeColor[1], nodeColor[2], nodeColor[3]);
                }
            }
        }

        // annulla il riferimento alla corda da staccare se il nemico
        // non si trova su una corda
        if (currentRope == null)
            toDetachRope = null;

        // ottiene informazioni piu' particolari del nemico (in grado di
        // agire sul movimento del nemico)
        enemyAI();

        // muove il nemico all'interno della scena
        enemyMove(timePerFrame);

        // eliminazione dei collegamenti correnti
        currentRope = null;
        // These links are cleared after moving, so they must be set again before the next update.
        enemyNodes.clear();
        currentStairs = null;
    }
}
