package halloween.enemyController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.CollisionEntry;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;

import halloween.enemyController.aiDataStructures.AIGraph;

import java.util.ArrayList;

//======================================================================================================================
//  Collision responses for the enemies.
//======================================================================================================================

public class EnemyCollisionResponse {
    
    //==================================================================================================================
    //  Constants
    //==================================================================================================================
    private static final int NONE = -1;    
    
    /**
     * Side of the tile the enemy is pushed out to, as returned by calculateMTDDirection and taken
     * by applyResponse. NONE (-1) matches no branch in applyResponse, so it moves nothing.
     */
    protected static final int UP = 2;
    
    private static final int DOWN = 3;
    
    private static final int RIGHT = 1;

    private static final int LEFT = 0;
    
    
    //==================================================================================================================
    //  Data
    //==================================================================================================================
    //  The filtered bounds.
    private static ArrayList<BoundingVolume> filteredBounds = null;
  
    //  The enemy tile info.
    private static Bundle enemyTileInfo = null;
  
    
    //==================================================================================================================
    //  @ Init
    //==================================================================================================================
    public static void init() {

        // Must run before any other method here. filterCollisions clears and refills this one list
        // on every call, and every tile message reuses this one Bundle, so a null field fails on
        // the first collision.
        filteredBounds = new ArrayList<BoundingVolume>();
        enemyTileInfo = new Bundle();
    }
    
    
    //==================================================================================================================
    //  @ Enemy On Tile
    //==================================================================================================================
    public static void enemyOnTile(ArrayList<CollisionEntry> collisions, Enemy enemy, String boundName, String[] tags, 
                                   boolean unregister) {

        //  Return immediately if the enemy is blocked on a ghost tile.
        if (enemy.currentAction == Enemy.BLOCK) {

            // BLOCK is set by enemyOnGround when the enemy is left over a ghost tile. While it
            // holds, no push-out is applied here.
            return;
        }

        //  Get the enemy node.
        Node node = enemy.getNode();

        //  Get the enemy bound.
        BQuad enemyBound = (BQuad) node.findBoundByName(boundName);

        //  Filter the collisions.
        ArrayList<BoundingVolume> tempBounds = filterCollisions(boundName, tags, collisions, unregister);

        //  Get the temp bounds size.
        final int size = tempBounds.size();

        //  The tile bound.
        BQuad tileBound = null;

        //  Declare the direction.
        int direction = NONE;
        
        //  Respond to collisions.
        for (int i = 0; i < size; i++) {

            //  Get the tile bound.
            tileBound = (BQuad) tempBounds.get(i);

            //  Skip the tile if it is an active ghost tile.
            if (!(tileBound.hasTag("ghost") && tileBound.getTagValue("ghost").equals("active"))) {
                
                //  Get the direction.
                direction = calculateMTDDirection(enemyBound, tileBound);

                //  Apply the response.
                applyResponse(node, enemyBound, tileBound, direction, 0.13f);
                // The bounds are refreshed after each move, so the next tile in this loop measures
                // penetration against the moved bound. The 0.13 offset leaves that much gap
                // between the edges.
                SceneGraph.applyBoundsTransformations();
            }
        }
    }


    //==================================================================================================================
    //  @ Enemy On Stairs
    //==================================================================================================================
    public static void enemyOnStairs(ArrayList<CollisionEntry> collisions, Enemy enemy, String boundName, String[] tags, 
                                     boolean unregister) {

        //  Skip the stairs response for FALL.
        if (enemy.currentAction == Enemy.FALL) {

            // FALL skips the stairs check entirely, leaving collisionState and currentStairs
            // unchanged.
            return;
        }

        //  Get the enemy node.
        Node node = enemy.getNode();

        //  Get the enemy bound.
        BQuad enemyBound = (BQuad) node.findBoundByName(boundName);

        //  Filter the collisions.
        ArrayList<BoundingVolume> tempBounds = filterCollisions(boundName, tags, collisions, unregister);

        //  Get the temp bounds size.
        final int size = tempBounds.size();

        //  The stairs bounds.
        BQuad stairsBound = null;

        //  The enemy bound values.
        float enemyBoundYExtent = 0.0f;
        float enemyBottom = 0.0f;
        float enemyTop = 0.0f;

        //  The stairs bound values.
        float stairsYExtent = 0.0f;
        float stairsBottom = 0.0f;
        float stairsTop = 0.0f;

        //  Respond to each stairs bound.
        for (int i = 0; i < size; i++) {

            //  Get the stairs bound.
            stairsBound = (BQuad) tempBounds.get(i);

            //  Get the enemy bound values.
            enemyBoundYExtent = enemyBound.yExtent;
            // Recomputed on each pass because the push-up below moves the enemy bound. Edges here
            // are centre ± yExtent, while enemyOnRope treats finalPosition[1] as the bottom.
            enemyBottom = enemyBound.finalPosition[1] - enemyBoundYExtent;
            enemyTop = enemyBound.finalPosition[1] + enemyBoundYExtent;

            //  Get stairs bound values.
            stairsYExtent = stairsBound.yExtent;
            stairsBottom = stairsBound.finalPosition[1] - stairsYExtent;
            stairsTop = stairsBound.finalPosition[1] + stairsYExtent;

            //  Check for the enemy collision state and update the enemy state accordingly.
            if (enemyBottom <= stairsBottom) {

                //  Enemy is on bottom of the stairs.
                if (enemy.currentAction == Enemy.MOVE_DOWN) {

                    //  Set the collision state.
                    enemy.collisionState = Enemy.ON_GROUND;

                    //  Set the current stairs.
                    enemy.currentStairs = stairsBound;
                }

                else if (enemy.currentAction == Enemy.MOVE_UP) {
                    
                    //  Set the collision state.
                    enemy.collisionState = Enemy.ON_STAIRS;

                    //  Set the current stairs.
                    enemy.currentStairs = stairsBound;
                }
            }

            //  Enemy is on top of the stairs.
            else if (enemyTop >= stairsTop) {

                // The top and bottom branches set opposite states for MOVE_UP and MOVE_DOWN. Any other
                // action leaves the state unchanged in both, while the middle branch always sets
                // ON_STAIRS.
                if (enemy.currentAction == Enemy.MOVE_DOWN) {

                    //  Set the collision state.
                    enemy.collisionState = Enemy.ON_STAIRS;

                    //  Set the current stairs.
                    enemy.currentStairs = stairsBound;
                }

                else if (enemy.currentAction == Enemy.MOVE_UP) {

                    //  Set the collision state.
                    enemy.collisionState = Enemy.ON_GROUND;

                    //  Set the current stairs.
                    enemy.currentStairs = stairsBound;

                    //  Apply a response.
                    applyResponse(node, enemyBound, stairsBound, UP, 0.0f);
                    // Only MOVE_UP at the top is lifted onto the stairs, with zero gap. The
                    // bounds are then refreshed for the next stairs bound.
                    SceneGraph.applyBoundsTransformations();
                }
            }

            //  Enemy is between top and the bottom of the stairs.
            else {

                //  Set the collision state.
                enemy.collisionState = Enemy.ON_STAIRS;

                //  Set the current stairs.
                enemy.currentStairs = stairsBound;
            }
        }
    }


    //==================================================================================================================
    //  @ Enemy On Rope
    //==================================================================================================================
    public static void enemyOnRope(ArrayList<CollisionEntry> collisions, Enemy enemy, String boundName, String[] tags, 
                                   boolean unregister) {

        //  Get the enemy node.
        Node node = enemy.getNode();

        //  Get the enemy bound.
        BQuad enemyBound = (BQuad) node.findBoundByName(boundName);

        //  Get the temp bounds.
        ArrayList<BoundingVolume> tempBounds = filterCollisions(boundName, tags, collisions, unregister);

        //  The bound bottom and top values - a rope could be longer in Y-Axis then our enemy.
        float enemyBottom = 0.0f;
        float enemyTop = 0.0f;
        float ropeTop = 0.0f;
        float ropeBottom = 0.0f;

        //  Get the temp bounds size.
        final int size = tempBounds.size();

        //  Solve the collision.
        for (int i = 0; i < size; i++) {

            //  Get the current rope.
            BQuad rope = (BQuad) tempBounds.get(i);
            // Set for every filtered bound, so the last bound in the list is the one left after
            // the loop.
            enemy.currentRope = rope;

            //  Check if we have really a rope or not ... the rope is not a solid object.
            if (rope.hasTag("rope")) {

                //  Get the top and the bottom values.
                enemyBottom = enemyBound.finalPosition[1];
                // Example: ropeBottom 2.0, enemy yExtent 0.5 and bound local Y 0.0 place the
                // attached node at Y 1.5. The detach test skips only the rope saved in
                // toDetachRope.
                enemyTop = enemyBottom + enemyBound.yExtent;
                ropeBottom = rope.finalPosition[1];
                ropeTop = ropeBottom + rope.yExtent;

                //  Attach the enemy to the rope if it is not above the rope top and it is not detaching from it.
                if ((enemyTop <= ropeTop) && ((enemy.currentRope != enemy.toDetachRope) || 
                                              (enemy.toDetachRope == null))) {

                    //  Get the enemy y transformation ,because for animated enemies it could be a valid value.
                    float animEnemyYPos = enemyBound.getLocalTranslation()[1];

                    //  Adjust the enemy position.
                    node.setYAbsolutePosition(ropeBottom - enemyBound.yExtent - animEnemyYPos);

                    //  Change the enemy collision state.
                    enemy.collisionState = Enemy.ON_ROPE;

                    //  Disable gravity.
                    enemy.enableGravity(false);
                }

                //  Save the rope to detach from.
                if ((enemy.currentAction == Enemy.MOVE_DOWN) && (enemy.collisionState == Enemy.ON_ROPE)) {

                    // Remembering this rope while MOVE_DOWN runs keeps the attach branch above from
                    // snapping the enemy back onto the same rope.
                    enemy.toDetachRope = enemy.currentRope;
                }
            }
        }
    }


    //==================================================================================================================
    //  @ Enemy On Ground
    //==================================================================================================================
    public static void enemyOnGround(ArrayList<CollisionEntry> collisions, Enemy enemy, String boundName, String[] tags, 
                                     boolean unregister) {

        //  Filter the collisions.
        ArrayList<BoundingVolume> tempBounds = filterCollisions(boundName, tags, collisions, unregister);

        //  Skip the ground response for these states.
        if ((enemy.collisionState == Enemy.ON_STAIRS) || (enemy.collisionState == Enemy.ON_ROPE) || 
            (enemy.currentAction == Enemy.BLOCK)) {

            //  Restore the enemy state accordingly.
            if (enemy.currentAction == Enemy.BLOCK) {

                // While BLOCK holds, the state is forced back to ON_GROUND.
                enemy.collisionState = Enemy.ON_GROUND;
            }

            // The collisions were already filtered, and removed when unregister is set, before
            // this return. A skipped response therefore still consumes its entries. ON_STAIRS and
            // ON_ROPE are set by the stairs and rope responses.
            return;
        }

        //  Get the size.
        final int size = tempBounds.size();

        if (size > 0) {
            
            //  Get the enemy node.
            Node node = enemy.getNode();

            //  Get the enemy bound.
            BQuad enemyBound = (BQuad) node.findBoundByName(enemy.name + "Bound");

            //  The tile bound.
            BQuad tileBound = null;

            // The bound is looked up as name + "Bound", not by boundName. A ghost tile only
            // records itself and the loop goes on. A stairs tile hit from above grounds the enemy
            // and returns, as the first plain tile does.
            for (int i = 0; i < size; i++) {

                //  Get the tile bound.
                tileBound = (BQuad) tempBounds.get(i);

                //  Check if the enemy is on a ghost tile.
                if (tileBound.hasTag("ghost") && !(tileBound.hasTag("ghost") && 
                                                   tileBound.getTagValue("ghost").equals("withEnemy"))) {

                    // Ghost tiles tagged "withEnemy" fall through to the checks below. The tile
                    // recorded here is what triggers the blocked state after the loop.
                    enemy.currentGhostTile = tileBound;
                }

                //  Check if the tile has stairs - in this case we must check if the enemy is hitting it 
                //  perpendicularly or not.
                else if (tileBound.hasTag("stairs")) {

                    //  Get the direction.
                    int direction = calculateMTDDirection(enemyBound, tileBound);

                    // Only a push-out through the top counts as standing. Hitting stairs from the
                    // side or from below changes nothing here.
                    if (direction == UP) {

                        //  Adjust the enemy position.
                        applyResponse(node, enemyBound, tileBound, UP, 0.01f);
                        SceneGraph.applyBoundsTransformations();

                        //  Put in grounded state.
                        enemy.collisionState = Enemy.ON_GROUND;

                        //  Disable gravity.
                        enemy.enableGravity(false);

                        //  Save the info of the tile tha the enemy is actually touching.
                        enemyTileInfo.clear();
                        enemyTileInfo.putSerializable("enemyTile", tileBound);
                        // enemyTileInfo is one shared Bundle, cleared and refilled for each
                        // message. Anything holding on to it sees the keys of the next message.
                        Messenger.send("Enemy-Tile", enemyTileInfo);

                        // Stops here, as a plain tile does, so the state set after the loop
                        // cannot replace the grounded state set here.
                        return;
                    }
                }

                else {

                    //  Adjust the enemy position for FALL.
                    if (enemy.currentAction == Enemy.FALL) {

                        //  Adjust the enemy position.
                        applyResponse(node, enemyBound, tileBound, UP, 0.0f);
                        // Only a falling enemy is snapped onto the tile top with zero gap;
                        // otherwise its position is left as is.
                        SceneGraph.applyBoundsTransformations();
                    }

                    //  The enemy is on a solid tile.
                    enemy.collisionState = Enemy.ON_GROUND;

                    //  Disable gravity.
                    enemy.enableGravity(false);

                    //  Save the info of the tile tha the enemy is actually touching.
                    enemyTileInfo.clear();
                    enemyTileInfo.putSerializable("enemyTile", tileBound);
                    Messenger.send("Enemy-Tile", enemyTileInfo);

                    // The first plain tile ends the method, so later tiles in the list are not
                    // examined.
                    return;
                }

            }

            //  The enemy is not standing on a tile.
            enemy.collisionState = Enemy.ON_FALL;

            //  Check for a ghost tile.
            if (enemy.currentGhostTile != null) {

                //  Change the enemy state.
                enemy.currentAction = Enemy.BLOCK;
                // Reached only when no plain tile and no stairs tile hit from above returned.
                // BLOCK makes enemyOnTile return early while it holds.
                enemy.enableGravity(false);

                //  Move at the maximum Y velocity.
                enemy.velocity[1] = enemy.maxYVelocity;

                //  Send the enemy tile info.
                enemyTileInfo.clear();
                enemyTileInfo.putSerializable("tileWithEnemy", enemy.currentGhostTile);
                enemyTileInfo.putSerializable("enemy", enemy);
                Messenger.send("Enemy-Blocked", enemyTileInfo);
            }
        }

        else if (enemy.currentAction != Enemy.BLOCK) {

            // No filtered tile at all: the state is ON_FALL unless the enemy is blocked by a ghost
            // tile, which gives ON_GROUND.
            enemy.collisionState = Enemy.ON_FALL;
        }

        else {

            enemy.collisionState = Enemy.ON_GROUND;
        }
    }


    //==================================================================================================================
    //  @ Enemy On Ghost Tile
    //==================================================================================================================
    public static void enemyOnGhostTile(ArrayList<CollisionEntry> collisions, Enemy enemy, String boundName, 
                                        String[] tags, ArrayList<BQuad> ghostTiles, boolean unregister) {

        //  Filter the collisions.
        ArrayList<BoundingVolume> tempBounds = filterCollisions(boundName, tags, collisions, unregister);

        //  Get the tempBounds size.
        final int size = tempBounds.size();

        //  Add the ghost tile to the current list.
        for (int i = 0; i < size; i++) {

            // Appends to the caller's list without clearing it or dropping duplicates. The enemy
            // argument is not read.
            ghostTiles.add((BQuad) tempBounds.get(i));
        }
    }


    //===========================================================================================
    //  @ Enemy On AI Node
    //===========================================================================================
    public static void enemyOnAINode(ArrayList<CollisionEntry> collisions, Enemy enemy, String boundName, 
                                     String[] tags, AIGraph aiGraph, boolean unregister) {

        //  Filter the collisions.
        ArrayList<BoundingVolume> tempBounds = filterCollisions(boundName, tags, collisions, unregister);

        //  The enemy node name.
        String enemyNodeName = null;

        //  Get the temp bounds size.
        final int size = tempBounds.size();

        //  Respond to collisions.
        for (int i = 0; i < size; i++) {

            //  Get the node name.
            enemyNodeName = tempBounds.get(i).getTagValue("ai_node_name");

            //  Save the current AI enemy node.
            enemy.setEnemyNode(aiGraph.getAINode(enemyNodeName));
        }
    }
    
    
    //==================================================================================================================
    //  @ Get Hand Tile
    //==================================================================================================================
    public static BQuad getHandTile(ArrayList<CollisionEntry> collisions, String boundName, String[] tags, 
                                    boolean unregister) {
        
        //  Filter the collisions.
        ArrayList<BoundingVolume> tempBounds = filterCollisions(boundName, tags, collisions, unregister);
        
        //  Return the tile where is the hand stored.
        return !tempBounds.isEmpty() ? (BQuad) tempBounds.get(0) : null;
    }

    
    //==================================================================================================================
    //  @ Filter Collisions
    //==================================================================================================================
    public static ArrayList<BoundingVolume> filterCollisions(String boundName, String[] tags, 
            ArrayList<CollisionEntry> collisions, boolean unregister) {

      //  Clear the filtered bounds.
      if (filteredBounds.isEmpty() == false) {
    	  
          // The returned list is this shared field, not a copy. The next call clears and refills
          // it, so callers must finish with the result first.
          filteredBounds.clear();
      }

      final int size2 = tags.length;
      int size = 0;
      
      //  Get the collisions size.
      int collSize = collisions.size();

      int i = 0;

      // collSize shrinks as entries are removed, so the loop never reads past the end of the list.
      while (i < collSize) {

        CollisionEntry entry = collisions.get(i);

        boolean removed = false;

        if (entry.getBoundFrom().getName().equals(boundName)) {

            ArrayList<BoundingVolume> boundsInto = entry.getBoundsInto();
            size = boundsInto.size();

            for (int j = 0; j < size; j++) {

                 BoundingVolume bound = boundsInto.get(j);

                 for (int k = 0; k < size2; k++) {
                      if (bound.hasTag(tags[k])) {

                         // The break adds a bound that carries several of the tags only once. The
                         // same bound reached through two entries is still added twice.
                         filteredBounds.add(bound);

                         //  Remove the collision entry.
                         if ((unregister) && (collisions.remove(entry))) {

                             // The caller's collisions list is modified here. Once the entry is
                             // gone, remove returns false, so later matching bounds of the same
                             // entry are still added but do not shrink collSize a second time.
                             collSize--;
                             removed = true;
                         }

                         break;
                      }
                 }
            }
        }

        //  Stay on the same index if the entry has been removed.
        if (!removed) {

            // After a removal the next entry has shifted into index i, so i must not advance.
            i++;
        }
      }
        
      return filteredBounds;
    }

  
    //==================================================================================================================
    //  @ Calculate MTD Direction
    //==================================================================================================================
    public static int calculateMTDDirection(BQuad enemy, BQuad tile) {

        //  Compute the penetration depths on each side of the bounds.
        float leftDepth = enemy.finalPosition[0] + enemy.xExtent - (tile.finalPosition[0] - tile.xExtent);
        // Penetration depth on each side; the smallest one wins. Example: enemy x 0 with xExtent
        // 0.5 and tile x 0.8 with xExtent 0.5 give leftDepth 0.5 - 0.3 = 0.2 and rightDepth 1.3 +
        // 0.5 = 1.8, so LEFT with depth 0.2.
        float rightDepth = tile.finalPosition[0] + tile.xExtent - (enemy.finalPosition[0] - enemy.xExtent);
        float depth = rightDepth < leftDepth ? rightDepth : leftDepth;
        // Ties go to LEFT. Later sides replace the choice only when strictly smaller, so on equal
        // depths the preference is LEFT, RIGHT, DOWN, UP.
        int direction = rightDepth < leftDepth ? RIGHT : LEFT;

        float bottomDepth = enemy.finalPosition[1] + enemy.yExtent - (tile.finalPosition[1] - tile.yExtent);
        if (bottomDepth < depth) {

            depth = bottomDepth;
            direction = DOWN;
        }

        float topDepth = tile.finalPosition[1] + tile.yExtent - (enemy.finalPosition[1] - enemy.yExtent);
        // Continuing the example with enemy y 0 and yExtent 0.5, and tile y -0.9 and yExtent 0.5:
        // bottomDepth is 1.9 and topDepth is 0.1, so UP wins and the enemy is pushed onto the tile
        // top.
        direction = topDepth < depth ? UP : direction;
        return direction;
    }


    //==================================================================================================================
    //  @ Apply Response
    //==================================================================================================================
    public static void applyResponse(Node node, BQuad enemy, BQuad tile, int direction, float offset) {
      
        if (direction == LEFT) {

            // Places the bound edge against the tile edge, with offset as extra gap. Horizontal
            // moves use the extents only; the bound's local X translation is not taken into
            // account.
            node.setXAbsolutePosition(tile.finalPosition[0] - tile.xExtent - enemy.xExtent - offset);
        }

        else if (direction == RIGHT) {

            node.setXAbsolutePosition(tile.finalPosition[0] + tile.xExtent + enemy.xExtent + offset);
        }

        else if (direction == DOWN) {

            node.setYAbsolutePosition(tile.finalPosition[1] - tile.yExtent - enemy.yExtent -
                                      enemy.getLocalTranslation()[1] - offset);            
        }

        else if (direction == UP) {

            // The bound's local Y translation is subtracted because the node, not the bound, is
            // positioned. Example: tile top -0.4, enemy yExtent 0.5, local Y -0.5 and offset 0
            // give node Y 0.6, so the bound centre is 0.1 and its bottom is -0.4.
            node.setYAbsolutePosition(tile.finalPosition[1] + tile.yExtent + enemy.yExtent -
                                      enemy.getLocalTranslation()[1] + offset);
        }
    }   

}
