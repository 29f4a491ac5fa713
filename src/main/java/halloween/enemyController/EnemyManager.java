package halloween.enemyController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.enemyController.aiDataStructures.AIGraph;

import java.util.ArrayList;

//======================================================================================================================
//  Creates, updates, pauses and clears the enemies.
//======================================================================================================================

public class EnemyManager implements MessengerReceiver {
    
    //==================================================================================================================
    //  Data
    //==================================================================================================================
    //  The pause flag.
    private boolean paused = false;
    
    //  The AI graph.
    private AIGraph aiGraph = new AIGraph();
    
    //  The enemies.
    private ArrayList<Enemy> enemies = new ArrayList<Enemy>();

    //  The malus enemies.
    private ArrayList<MalusEnemy> malusEnemies = new ArrayList<MalusEnemy>();

    //  The cleanup timer.
    private Timer cleanerTimer = TimerManager.createTimer("cleanerTimer", 7000);
    
    
    //==================================================================================================================
    //  @ Init Enemy
    //==================================================================================================================
    public void initEnemy() {
        
        // clearEnemy unregisters these same four names, so both lists must stay in step.
        Messenger.register("AI-Nodes", this);
        Messenger.register("Enemy-Nodes", this);
        Messenger.register("Appear-Points", this);
        Messenger.register("Pause-Enemy", this);
        
        this.paused = false;
    }

    
    //==================================================================================================================
    //  @ Create Enemies
    //==================================================================================================================
    private final void createEnemies(ArrayList<Node> nodes) {
        
        //  The enemy node.
        Node enemyNode = null;
        
        //  The enemy type.
        String enemyType = null;
        
        //  The enemy.
        Enemy enemy = null;
        
        //  Get the node size.
        int size = nodes.size();
        
        // Names take the node index as a suffix, so they are unique within one Enemy-Nodes
        // message. A node whose enemy tag matches none of the five types is skipped.
        for (int i = 0; i < size; i++) {
            
            enemyNode = nodes.get(i);
            enemyType = enemyNode.getStringTagValue("enemy");
            
            //  Check if the enemy is a zombie or not.
            if (enemyType.equals("zombie")) {
                
                enemy = new Zombie("zombie" + i, enemyNode, aiGraph);
                enemy.init();
                enemies.add(enemy);
            }
            
            //  Check if the enemy is a skeleton or not.
            else if (enemyType.equals("skeleton")) {

                enemy = new Skeleton("skeleton" + i, enemyNode, aiGraph);
                enemy.init();
                enemies.add(enemy);
            }
           
            //  Check if the enemy is a Jason or not.
            if (enemyType.equals("jason")) {

                enemy = new Jason("jason" + i, enemyNode, aiGraph);
                enemy.init();
                enemies.add(enemy);
            }

            //  Check if the enemy is a Vampire or not.
            if (enemyType.equals("vampire")) {

                enemy = new Vampire("vampire" + i, enemyNode, aiGraph);
                enemy.init();
                enemies.add(enemy);
            }

            //  Check if the enemy is a Demon or not.
            if (enemyType.equals("demon")) {

                enemy = new Demon("demon" + i, enemyNode, aiGraph);
                enemy.init();
                enemies.add(enemy);
            }    
        }
    }

    
    //==================================================================================================================
    //  @ Create Malus Enemies
    //==================================================================================================================
    private final void createMalusEnemies(ArrayList<Node> nodes) {
        
        //  The enemy node.
        Node enemyNode = null;
        
        //  The enemy name.
        String enemyName = null;
        
        //  The enemy type.
        String enemyType = null;
        
        //  The enemy point.
        String enemyPoint = null;
        
        //  The enemy node position.
        float[] pos = null;
        
        //  The malus enemy.
        MalusEnemy enemy = null;
        
        //  Whether a new malus enemy must be created.
        boolean createNew = true;
        
        //  Get the node size.
        int size = nodes.size();
        
        // An enemy_id may appear on two nodes, one with point "start" and one with "end". The
        // first node seen creates the enemy, and a later node with the same id only sets the other
        // point. An unknown type creates nothing, so its partner node creates nothing either.
        for (int i = 0; i < size; i++) {
            
            //  Get the current enemy and the info from it.
            enemyNode = nodes.get(i);
            enemyName = enemyNode.getStringTagValue("enemy_id");
            // The type is the text before the first underscore, so "bat_2" gives "bat".
            enemyType = enemyName.split("_")[0];
            enemyPoint = enemyNode.getStringTagValue("point");
            pos = enemyNode.getPosition();
            
            //  Find if there is a malus enemy with the same name.
            int enemyCount = malusEnemies.size();
            
            for (int j = 0; j < enemyCount; j++) {
                
                //  Get the enemy. 
                enemy = malusEnemies.get(j);
                
                // Matching uses enemy_id exactly as given, so both nodes of a pair must carry the
                // identical id.
                if (enemy.getName().equals(enemyName)) {
                    
                    //  Set enemy start and end point accordingly.
                    if (enemyPoint.equals("start")) {
                        
                        enemy.setStartPoint(pos[0], pos[1], pos[2]);
                    }
                    
                    else if (enemyPoint.equals("end")) {
                        
                        enemy.setEndPoint(pos[0], pos[1], pos[2]);
                    }
                    
                    //  Don't create a new enemy.
                    createNew = false;
                }
            }
            
            //  Add the enemy if there is not a malus one with the same name.
            if (createNew) {
                
                //  Check if the enemy type is bat or not.
                if (enemyType.equals("bat")) {
                    
                    Bat bat = new Bat(enemyName);

                    //  Set enemy start and end point accordingly.
                    if (enemyPoint.equals("start")) {
                        
                        bat.setStartPoint(pos[0], pos[1], pos[2]);
                    }
                    
                    else if (enemyPoint.equals("end")) {
                        
                        bat.setEndPoint(pos[0], pos[1], pos[2]);
                    }
                    
                    malusEnemies.add(bat);
                }
                
                //  Check if the enemy type is beholder or not.
                else if (enemyType.equals("beholder")) {
                    
                    Beholder beholder = new Beholder(enemyName);

                    //  Set enemy start and end point accordingly.
                    if (enemyPoint.equals("start")) {
                        
                        beholder.setStartPoint(pos[0], pos[1], pos[2]);
                    }
                    
                    else if (enemyPoint.equals("end")) {
                        
                        beholder.setEndPoint(pos[0], pos[1], pos[2]);
                    }
                    
                    malusEnemies.add(beholder);
                }
                
                //  Check if the enemy type is hand or not.
                else if (enemyType.equals("hand")) {
                    
                    // A hand takes its start point from the first node with its id, whatever that
                    // node's point tag says.
                    Hand hand = new Hand(enemyName);

                    //  Set enemy start point accordingly.
                    hand.setStartPoint(pos[0], pos[1], pos[2]);
                    
                    malusEnemies.add(hand);
                }
            }
            
            // Reset for the next node. Without this reset, one match would block creation for
            // every later node.
            createNew = true;
        }
    }

    
    //==================================================================================================================
    //  @ Update Enemies
    //==================================================================================================================
    public void updateEnemy(float frameTime) {
        
        // While paused nothing is updated, the cleaner timer included. Only initEnemy clears the
        // flag.
        if (paused) {
            
            return;
        }
        
        int size = enemies.size();
        
        for (int i = 0; i < size; i++) {
            
            enemies.get(i).update(frameTime);
        }
        
        size = malusEnemies.size();
        
        for (int i = 0; i < size; i++) {
            
            malusEnemies.get(i).update();
        }
        
        // Each time the cleaner timer expires, the AI graph's overloads are cleared and the timer
        // restarts.
        if (cleanerTimer.updateTimer()) {
            
            aiGraph.clearOverloads();
            cleanerTimer.reset();
        }
    }
    
    
    //==================================================================================================================
    //  @ Pause Enemy
    //==================================================================================================================
    public void pauseEnemy() {
        
        paused = true;
        
        final int enemyCount = enemies.size();
        Enemy enemy = null;
        Node enemyNode = null;
        
        for (int i = 0; i < enemyCount; i++) {
            
            enemy = enemies.get(i);
            // Every enemy node's geometry must be a Sprite. A skeleton's separate skull sprite is
            // paused as well.
            enemyNode = enemy.getNode();
            ((Sprite) enemyNode.getGeom()).pause();
            enemyNode.enableGravity(false);
            
            if (enemy instanceof Skeleton) {
                
                ((Skeleton) enemy).getSkullSprite().pause();
            }
        }
        
        final int malusEnemyCount = malusEnemies.size();
        MalusEnemy malusEnemy = null;
        
        for (int i = 0; i < malusEnemyCount; i++) {
            
            malusEnemy = malusEnemies.get(i);
            malusEnemy.pause();
        }
    }
    
    
    //==================================================================================================================
    //  @ Clear Enemy
    //==================================================================================================================
    public void clearEnemy() {
        
        // Once cleared, this manager no longer receives the node, appear-point or pause messages.
        Messenger.unregister("AI-Nodes", this);
        Messenger.unregister("Enemy-Nodes", this);
        Messenger.unregister("Appear-Points", this);
        Messenger.unregister("Pause-Enemy", this);
        
        int size = enemies.size();
        
        for (int i = 0; i < size; i++) {
            
            // Each enemy is cleared before the lists drop their references.
            enemies.get(i).clear();
        }
        
        size = malusEnemies.size();
        
        for (int i = 0; i < size; i++) {
            
            malusEnemies.get(i).clear();
        }
        
        enemies.clear();
        malusEnemies.clear();
        aiGraph.clear();
        cleanerTimer.reset();
    }
    
    
    //==================================================================================================================
    //  @ Receive
    //==================================================================================================================
    @Override
    public void receive(String name, Bundle info) {

        //  The Transformed AI nodes.
        ArrayList<Node> transformedNodes = null;
        
        //  Check if the message is for the AI graph nodes.
        if (name.equals("AI-Nodes")) {

            //  Get the node informations.
            transformedNodes = (ArrayList<Node>) info.getSerializable("nodes");
            // The bound transforms are refreshed before the received nodes are used. The same step
            // runs for the other two node messages.
            SceneGraph.applyBoundsTransformations();
                
            //  Create the AI graph.
            aiGraph.createAIGraph((ArrayList) transformedNodes);            
        }
        
        //  Check if the message is for the Enemy graph nodes.
        else if (name.equals("Enemy-Nodes")) {
            
            //  Get the node informations.
            transformedNodes = (ArrayList<Node>) info.getSerializable("nodes");
            SceneGraph.applyBoundsTransformations();

            //  Create enemies.
            createEnemies(transformedNodes);
        }

        //  Check if the message is for the Enemy appear points.
        else if (name.equals("Appear-Points")) {
            
            //  Get the node informations.
            transformedNodes = (ArrayList<Node>) info.getSerializable("nodes");
            SceneGraph.applyBoundsTransformations();

            //  Create enemies.
            createMalusEnemies(transformedNodes);
            
            //  Initialize the malus enemies once all the appear points have been set.
            final int enemyCount = malusEnemies.size();
            // init runs only after every appear point in the message has been read, since a
            // start/end pair may arrive on two separate nodes. It covers the whole list, including
            // enemies created by an earlier Appear-Points message.
            MalusEnemy malusEnemy = null;            
            
            for (int i = 0; i < enemyCount; i++) {
                
                malusEnemy = malusEnemies.get(i);
                malusEnemy.init();
            }
        }

        //  Check if we must pause the enemies or not.
        else if (name.equals("Pause-Enemy")) {
            
            pauseEnemy();
        }
    }
}
