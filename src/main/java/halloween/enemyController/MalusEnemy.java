package halloween.enemyController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.interval.Interval;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.worldController.Player;

/**
 * Class for the malus enemies, defined by:
 * - a Node which represents the enemy in the actual game scene
 * - the state of the enemy, either active or not
 * - a start and an end point for the enemy
 * - the interval used for the position animation of the enemy
 * - the name of the enemy
 * - a boolean which indicates if the malus has to be applied on the player
 * - a timer used for applying the malus on the player
 * At creation the enemy is not active; update() switches it to active when
 * appearTimer expires, and appearTimer is reinitialized with a random time.
 */
public class MalusEnemy implements MessengerReceiver {
    // static fields regarding indexes for checking state of the enemy
    protected static final int ACTIVE = 1;
    /**
     * These are the only two values state takes in this class.
     */
    protected static final int DEACTIVE = 0;

    // the node the represents the enemy in the actual game scene
    protected Node enemyNode;
    // the state of the enemy, either active or not
    protected int state;
    // a Sprite which represents the malus enemy
    protected Sprite enemySprite;
    protected String name;
    // a boolean which indicates if the malus has to be applied on the player
    protected boolean applyMalus;
    // the number of milliseconds of the malus for the malusTimer
    protected long malusTime;
    // defines the start point of the enemy
    protected float[] startPoint;
    // defines the end point of the enemy
    protected float[] endPoint;
    // the interval used for the interpolation of the position animation for the
    // enemy
    protected Interval enemyInterval;

    private Timer appearTimer;

    // a timer used for applying the malus on the player
    protected Timer malusTimer;

    protected Player player;

    public MalusEnemy(String name) {
        this.name = name;
        enemyNode = new Node(this.name);
        // The first appearance comes after a random time from 5000 ms up to, but not including,
        // 15000 ms.
        appearTimer = TimerManager.createTimer("actionTimer", (long) (Math.random() * 10000 + 5000));
        applyMalus = false;
        state = DEACTIVE;
        startPoint = new float[3];
        endPoint = new float[3];
    }

    public void setStartPoint(float x, float y, float z) {
        startPoint[0] = x;
        startPoint[1] = y;
        startPoint[2] = z;
    }

    public void setEndPoint(float x, float y, float z) {
        endPoint[0] = x;
        endPoint[1] = y;
        endPoint[2] = z;
    }

    /**
     * Ritorna il nome dell'enemy.
     *
     * @return il nome dell'enemy.
     */
    public String getName() {
        return name;
    }

    /**
     * This registers four message IDs; clear must unregister the same four, including the
     * name-based one. The start point is applied here, so setStartPoint must be called before
     * init.
     */
    public void init() {
        Messenger.register("Player-Object", this);
        Messenger.register(name + "-Apply-Malus", this);
        Messenger.register("Nullify-Enemy", this);
        Messenger.register("Nullify-MalusEnemy", this);

        enemyNode.setPosition(startPoint[0], startPoint[1], startPoint[2]);
    }

    public void clear() {
        Messenger.unregister("Player-Object", this);
        Messenger.unregister(name + "-Apply-Malus", this);
        Messenger.unregister("Nullify-Enemy", this);
        Messenger.unregister("Nullify-MalusEnemy", this);
    }

    /**
     * The appear timer only counts while the enemy is inactive. This method never sets it back to
     * DEACTIVE.
     */
    public void update() {
        if (state == DEACTIVE)
            if (appearTimer.updateTimer()) {
                appearTimer.setTimeToLive((long) (Math.random() * 10000 + 5000));
                appearTimer.reset();
                state = ACTIVE;
            }
    }

    /**
     * Either field may still be null. This class never assigns enemyInterval, and enemySprite is
     * only set by subclasses.
     */
    public void pause() {
        if (enemySprite != null)
            enemySprite.pause();
        if (enemyInterval != null)
            enemyInterval.pause();
    }

    /**
     * malusTimer must be created by a subclass before this runs. When it expires, it is rearmed
     * with malusTime and the malus ends.
     */
    protected void applyMalus() {
        if (malusTimer.updateTimer()) {
            malusTimer.setTimeToLive(malusTime);
            malusTimer.reset();
            applyMalus = false;
        }
    }

    @Override
    public void receive(String msgID, Bundle data) {
        // The other registered messages are ignored here; only the player reference is stored.
        if (msgID.equals("Player-Object"))
            player = (Player) data.getSerializable("player");
    }
}
