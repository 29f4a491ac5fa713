package halloween.enemyController;

import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.Animation;

import halloween.enemyController.aiDataStructures.AIGraph;

import java.util.ArrayList;

/**
 * Jason carries an extra chainsaw bound on its node, added and removed in update according to
 * collision state and current action.
 */
public class Jason extends Enemy {
    private static final long serialVersionUID = 1L;


    // bound della motosega di Jason
    private final BQuad chainsawBound;

    /**
     * Costruttore che inizializza Jason.
     *
     * @param name      come nome per il Jason.
     * @param sceneNode nodo al quale verra' applicato il bounding del Jason.
     * @param personal  grafo che permette di far eseguire movimenti particolari
     *                  a Jason.
     */
    public Jason(String name, Node sceneNode, AIGraph personal) {
        super(name, sceneNode, personal);
        this.maxXVelocity = 0.225f;
        this.minXVelocity = 0.025f;
        this.maxYVelocity = 0.18f;
        this.minYVelocity = 0.025f;
        this.velocity[0] = maxXVelocity;
        this.velocity[1] = maxYVelocity;
        // The thresholds are 2.44 times the maxima: 0.225 * 2.44 = 0.549 on x and 0.18 * 2.44 =
        // 0.4392 on y.
        this.thresholdXVelocity = maxXVelocity * THRESHOLD_CONST;
        this.thresholdYVelocity = maxYVelocity * THRESHOLD_CONST;

        ArrayList<Animation> animations = ((Sprite) entityNode.getGeom()).getAnimations();
        // Only animations with exactly these names are set to 45 FPS; any other name keeps its own
        // rate.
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

        // The chainsaw bound is 0.90 by 0.20 and sits 1.7 units along x from the node.
        chainsawBound = new BQuad(1, name + "ChainSawBound", 0.90f, 0.20f);
        chainsawBound.setTag("enemy", "true");
        entityNode.setBound(chainsawBound);
        chainsawBound.setLocalTranslation(new float[]{1.7f, 0f, 0f});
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
        // rimuove il bound della motosega in collisione, lo ripristina
        // durante le azioni 1 e 2
        if (collisionState != ON_GROUND)
            entityNode.removeBound(chainsawBound);
        else if (entityNode.findBound(chainsawBound) == null && (currentAction == MOVE_LEFT || currentAction == MOVE_RIGHT))
            entityNode.setBound(chainsawBound);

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
        // These links are cleared after moving, so they must be set again before the next update
        // or they stay null and empty.
        enemyNodes.clear();
        currentStairs = null;
    }
}
