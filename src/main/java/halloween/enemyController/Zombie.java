package halloween.enemyController;

import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.Animation;

import halloween.enemyController.aiDataStructures.AIGraph;

import java.util.ArrayList;

/**
 * Classe dove viene definito l'enemy Zombie.
 */
public class Zombie extends Enemy {
    /**
     * Zombie only sets speeds and animation rates; all behaviour comes from Enemy.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Costruttore che inizializza lo Zombie.
     *
     * @param name      nome per il Zombie.
     * @param sceneNode nodo al quale verra' applicato il bounding del Zombie.
     * @param personal  grafo che permette di far eseguire movimenti particolari
     *                  allo Zombie.
     */
    public Zombie(String name, Node sceneNode, AIGraph personal) {
        super(name, sceneNode, personal);
        this.maxXVelocity = 0.225f;
        this.minXVelocity = 0.025f;
        this.maxYVelocity = 0.18f;
        this.minYVelocity = 0.025f;
        this.velocity[0] = maxXVelocity;
        this.velocity[1] = maxYVelocity;
        this.thresholdXVelocity = maxXVelocity * THRESHOLD_CONST;
        // The thresholds are 0.225 * 2.44 = 0.549 on x and 0.18 * 2.44 = 0.4392 on y, the same
        // values as Jason.
        this.thresholdYVelocity = maxYVelocity * THRESHOLD_CONST;
        // ciascuna animazione viene impostata a 45 FPS
        ArrayList<Animation> animations = ((Sprite) entityNode.getGeom()).getAnimations();
        // Only animations with exactly these names are set to 45 FPS. Any other name keeps the
        // rate it was created with.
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
    }

}
