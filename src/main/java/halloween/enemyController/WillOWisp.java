/*
 * Builds a malus enemy with one looping "attack" sprite and an "enemy"/"wow" tagged bound,
 * attaches its node directly to the scene root, and gives it a 3000 ms malus timer; init, update
 * and applyMalus simply defer to MalusEnemy, whose appear timer activates it after 5 to 15
 * seconds.
 */
package halloween.enemyController;

import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.TimerManager;

import halloween.loopController.free.R;

public class WillOWisp extends MalusEnemy {

    public WillOWisp(String name) {
        super(name);
        Animation[] animation = new Animation[1];
        animation[0] = new Animation("attack", R.drawable.hq_fuocofatuo_anim_01, 128, 128, 64, 64, 20);
        enemySprite = new Sprite("wow", animation, 11, 1f, 1.5f);
        enemyNode.setGeom(enemySprite);

        BQuad bound = new BQuad(1, name, 0.5f, 0.5f);
        bound.setTag("enemy", "wow");
        enemyNode.setBound(bound);

        SceneGraph.root.addChild(enemyNode);
        malusTime = 3000;
        // The timer name includes the enemy name, so each instance gets its own timer;
        // MalusEnemy.applyMalus rearms it with malusTime once it expires.
        malusTimer = TimerManager.createTimer(name + "malusTimer", malusTime);
        enemySprite.loop();
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public final void update() {
        super.update();
    }

    @Override
    protected final void applyMalus() {
        super.applyMalus();
    }
}
