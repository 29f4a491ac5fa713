package halloween.worldController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.CollisionEntry;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BSphere;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;

import java.util.ArrayList;

public class CollisionResponse {
	
	
	private static final int RIGHT = 1;
	private static final int LEFT = 0;
	protected static final int UP = 2;
	private static final int DOWN = 3;
	private static final int NONE = -1;
	
	public static boolean onStairs;
	public static boolean onRope;
	

	private static Bundle tileToBreakInfo;
	private static Bundle playerAIinfo;
	private static Bundle itemInfo;
	private static ArrayList<BoundingVolume> filteredBounds;
	private static ArrayList<Node> filteredNodes;
	private static ArrayList<String> aiNodeNames;
	
	/**
	 * Initializes the collision response state
	 */
	public static void init()
	{
		tileToBreakInfo = new Bundle();
		playerAIinfo = new Bundle();
		itemInfo = new Bundle();
		filteredBounds = new ArrayList<BoundingVolume>();
		filteredNodes = new ArrayList<Node>();
		aiNodeNames = new ArrayList<String>();
		onStairs = false;
		onRope = false;
	}
	
	public static void playerOnTile(ArrayList<CollisionEntry> ce, Player p, String bFromName,  String[] responses, boolean remove)
	{
		Node player = p.getNode();
		BQuad playerBound = (BQuad) player.findBoundByName(bFromName);
		
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(bFromName, responses, ce, remove);
		int size = collidingBounds.size();
		for(int i = 0; i < size; i++)
		{
			BQuad tileBound = (BQuad)collidingBounds.get(i);
			
			if(tileBound.hasTag("ghost") && 
					tileBound.getTagValue("ghost").equals("active")) continue;
			
			int direction = calculateMTDDirection(playerBound, tileBound);
			applyResponse(player, playerBound, tileBound, direction, 0.13f);
			// Refreshing bound positions after each push lets the next tile's direction be
			// computed from the corrected position.
			SceneGraph.applyBoundsTransformations();
		}
	}
	
	public static void playerOnEnemy(ArrayList<CollisionEntry> ce, Player p, String bFromName,  String[] responses,
			boolean remove)
	{
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(bFromName, responses, ce, remove);
		int size = collidingBounds.size();
		for(int i = 0; i < size; i++)
		{
			BQuad enemyBound = (BQuad)collidingBounds.get(i);
			
			String enemyType = enemyBound.getTagValue("enemy");
			if(enemyType.equals("hand") || enemyType.equals("bat") ||
					enemyType.equals("beholder"))
			{
				// These enemies apply a malus instead of ending the game
				Messenger.send(enemyBound.getName()+"-Apply-Malus", null);
			}
			else
			{
				// Bonus state 6 slows the enemy instead of ending the run; bounds tagged "blocked"
				// are ignored either way.
				if(p.getBonusState() != Player.IGNORE_ENEMY && 
						!enemyBound.hasTag("blocked"))
				{
					p.state = Player.DEAD_STATE;
					// Once the player is caught, the remaining enemies this frame are not
					// processed.
					break;
				}
				else if(p.getBonusState() == Player.IGNORE_ENEMY && 
						!enemyBound.hasTag("blocked"))
				{
					enemyBound.setTag("slowdown", null);
					Messenger.send("Slow-Single-Enemy", null);
				}
					
			}
			
		}
		
	}
	
	public static void playerOnStairs(ArrayList<CollisionEntry> ce, Player p, String bFromName,  String[] responses, boolean remove)
	{
		// Skipped entirely while the player's state is 1.
		if(p.state == Player.FALL_STATE) return;
		
		Node player = p.getNode();
		
		BQuad playerBound = (BQuad) player.findBoundByName(bFromName);
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(bFromName, responses, ce, remove);
		int size = collidingBounds.size();
		for(int i = 0; i < size; i++)
		{
			BQuad stairsBound = (BQuad)collidingBounds.get(i);
			
			float[] pPos = playerBound.finalPosition;
			float pHalfX = playerBound.xExtent;
			float pHalfY = playerBound.yExtent;
			float pTopRightX = pPos[0] + pHalfX;
			float pTopRightY = pPos[1] + pHalfY;
			float pBotLeftX = pPos[0] - pHalfX;
			float pBotLeftY  = pPos[1] - pHalfY;
			
			float[] tPos = stairsBound.finalPosition;
			float tHalfY = stairsBound.yExtent;
			float tBotLeftY = tPos[1] - tHalfY;
			float tTopRightY = tPos[1] + tHalfY;
			
			if(pBotLeftY <= tBotLeftY)
			{	// We are hitting the stair from lower y than the pivot, we can go up;
				// Key flags are cleared when read, so one press triggers at most one attach or
				// detach.
				if(MovementHandler.pressedUp)
				{	
					// Finally, we are climbing the stairs
					MovementHandler.pressedUp = false;
					// The player must overlap the 1.0-wide band centred on the stairs to attach.
					if(!(pTopRightX < tPos[0]-0.5f || pBotLeftX > tPos[0]+0.5f))
					{
						p.collisionState = Player.ON_STAIRS;
						MovementHandler.currentStairs = stairsBound;
						onStairs = true;
						p.entityNode.updatePosition(false, 0, 0.1f, 0);
						// Returns at once, so any other stairs bounds this frame are not handled.
						return;
					}
				}
			}
			else if(pTopRightY >= tTopRightY)
			{	
				// Now, we are hitting the stair from higher -y than the pivot, we can down
				if(MovementHandler.pressedDown)
				{	
					MovementHandler.pressedDown = false;	
					if(!(pTopRightX < tPos[0]-0.5f || pBotLeftX > tPos[0]+0.5f))
					{
						p.collisionState = Player.ON_STAIRS;
						onStairs = true;
						p.stayOnStairs();
						MovementHandler.currentStairs = stairsBound;
						applyResponse(player, playerBound, stairsBound, UP, -0.522f);	
						SceneGraph.applyBoundsTransformations();	
					}
				}
				else if(MovementHandler.pressedUp)
				{	
					p.collisionState = Player.ON_GROUND;
					onStairs = false;
					applyResponse(player, playerBound, stairsBound, UP, 0);	
					SceneGraph.applyBoundsTransformations();
				}
				else
				{
					p.collisionState = Player.ON_GROUND;
					onStairs = false;
					applyResponse(player, playerBound, stairsBound, UP, 0);	
					SceneGraph.applyBoundsTransformations();
				}
			}

			else if(pTopRightX < tPos[0]-0.5f && (onStairs || p.justDetached))
			{	// We are on stairs and the player is left of the stairs
				applyResponse(player, playerBound, stairsBound, LEFT, 0.01f);
				SceneGraph.applyBoundsTransformations();
				if(onRope)
					p.collisionState = Player.ON_ROPE;
				else
					p.collisionState = Player.ON_FALL;
				onStairs = false;
			}
			else if(pBotLeftX > tPos[0]+0.5f && (onStairs || p.justDetached))
			{	// We are on stairs and the player is right of the stairs
				applyResponse(player, playerBound, stairsBound, RIGHT, 0.01f);
				SceneGraph.applyBoundsTransformations();
				if(onRope)
					p.collisionState = Player.ON_ROPE;
				else
					p.collisionState = Player.ON_FALL;
				onStairs = false;
			}
			else if(!(pTopRightX < tPos[0]-0.5f || pBotLeftX > tPos[0]+0.5f))
			{	// shouldn't fall, but shouldn't move
				p.collisionState = Player.ON_STAIRS;
				MovementHandler.currentStairs = stairsBound;
				onStairs = true;
			}
			
		}
	}
	
	public static void playerOnRope(ArrayList<CollisionEntry> ce, Player p, String bFromName,  String[] responses, boolean remove)
	{
		Node player = p.getNode();
		BQuad playerBound = (BQuad) player.findBoundByName(bFromName);
		
		// Reset every call, so onRope is true only if a rope was hit this frame.
		onRope = false;
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(bFromName, responses, ce, remove);
		int size = collidingBounds.size();
		for(int i = 0; i < size; i++)
		{
			BQuad ropeBound = (BQuad)collidingBounds.get(i);
			
			// Set for every colliding bound, including ones without the "rope" tag; the last one
			// wins.
			p.currentRope = ropeBound;
			
			if(ropeBound.hasTag("rope"))
			{
				float playerY = playerBound.finalPosition[1];
				float ropeY = ropeBound.finalPosition[1];
				// Attaches only if the player's top is not above the rope's top and this rope is
				// not the one just detached from.
				if(playerY + playerBound.yExtent <=  ropeY + ropeBound.yExtent &&
						(p.currentRope != p.toDetachRope || p.toDetachRope == null))
				{
						// If we are falling on a ladder tile with a width != than the player one..
						// we have to magnetize the player position to the ladder position
						player.setYAbsolutePosition(ropeY-playerBound.yExtent-playerBound.getLocalTranslation()[1]);
						p.collisionState = Player.ON_ROPE;
						p.enableGravity(false);
						onRope = true;
				}
				if(MovementHandler.pressedDown && p.collisionState == Player.ON_ROPE)
				{	// Detach from the current rope
					p.toDetachRope = p.currentRope;
					MovementHandler.pressedDown = false;		
					p.justDetached = true;
				}
			}
		}		
	}
	
	public static void playerOnGround(ArrayList<CollisionEntry> ce, Player p, String bFromName,  String[] responses, boolean remove)
	{
		// Filtering happens before the stairs/rope early return, so with remove set the entries
		// are consumed even when ignored.
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(bFromName, responses, ce, remove);
		if(p.collisionState == Player.ON_STAIRS || p.collisionState == Player.ON_ROPE) return;
		
		int size = collidingBounds.size();
		if(size > 0)
		{	// If we are hitting at least with one terrain tile
			Node player = p.getNode();
			BQuad playerBound = (BQuad) player.findBoundByName(bFromName);
	
			for(int i = 0; i < size; i++)
			{
				BQuad tileBound = (BQuad)collidingBounds.get(i);	
				
				if(tileBound.hasTag("ghost") && tileBound.getTagValue("ghost").equals("active")) continue;

				
				if(p.state == Player.FALL_STATE)
				{		
					applyResponse(player, playerBound, tileBound, UP, 0);
					SceneGraph.applyBoundsTransformations();
					p.enableGravity(false);
				}
				p.playerTileBound = tileBound;
				// An existing collisionState of ON_FALL is left unchanged here.
				if(p.collisionState != Player.ON_FALL)
					p.collisionState = Player.ON_GROUND;
				// Only the first non-ghost tile is used; if every tile is an active ghost, the
				// state falls to ON_FALL.
				return;
			}
			p.collisionState = Player.ON_FALL;
				
		}
		else
		{
			p.collisionState = Player.ON_FALL;
		}
			
	}
	
	public static void playerOnItem(ArrayList<CollisionEntry> ce, Player p, String bFromName,  String[] responses, boolean remove)
	{
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(bFromName, responses, ce, remove);
		int size = collidingBounds.size();
		for(int i = 0; i < size; i++)
		{
			BQuad itemBound = (BQuad)collidingBounds.get(i);
			
			if(itemBound.hasTag("key"))
			{
				// Cleared each time so the bundle only ever carries the single item being removed.
				itemInfo.clear();
				itemInfo.putSerializable("keyToRemove", itemBound);				
				Messenger.send("Remove-Key", itemInfo);
			}
			else if(itemBound.hasTag("diamond"))				
			{
				itemInfo.clear();
				itemInfo.putSerializable("diamondToRemove", itemBound);
				Messenger.send("Remove-Diamond", itemInfo);
			}
			else if(itemBound.hasTag("bonus"))
			{
				if(itemBound.getTagValue("bonus").equals("mandragora"))
					Messenger.send("Slow-Enemy", null);
				else if(itemBound.getTagValue("bonus").equals("garlic"))
					Messenger.send("Nullify-MalusEnemy", null);
				else if(itemBound.getTagValue("bonus").equals("holywater"))
					Messenger.send("Nullify-Enemy", null);
				else if(itemBound.getTagValue("bonus").equals("hourglass"))
					Messenger.send("Add-Time", null);					
			}
		}
		
	}
	
	public static void playerOnGate(ArrayList<CollisionEntry> ce, Player p, String bFromName,  String[] responses, boolean remove)
	{
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(bFromName, responses, ce, remove);
		if(!collidingBounds.isEmpty())
		{
			// Snaps the player's x to the first gate hit.
			float xGate = collidingBounds.get(0).getPosition()[0];
			p.getNode().setXAbsolutePosition(xGate);
			Messenger.send("Gate-Reached", null);
		}
	}
	
	public static Bundle tileToBreak(ArrayList<CollisionEntry> ce, Player p, String bFromName,  String[] responses, boolean remove)
	{
		// Returns null while on stairs or rope; otherwise returns the shared tileToBreakInfo bundle, which is
		// never cleared. When type is NONE, "node" may still hold an earlier node, so read "node"
		// only for BREAK or UNBREAK.
		if(p.collisionState == Player.ON_STAIRS || p.collisionState == Player.ON_ROPE) return null;
		
		Node player = p.getNode();
		BSphere playerBound = (BSphere) player.findBoundByName(bFromName);
		
		ArrayList<Node> collidingNodes = filterCollisionNodes(playerBound.getName(), responses, ce, remove);
		int size = collidingNodes.size();
		if(size == 1)
		{
			Node tileNode = collidingNodes.get(0);
			BoundingVolume tileBound = tileNode.getBounds().get(0);
			boolean ghost = tileBound.hasTag("ghost");
			
			if(tileBound.hasTag("solid") && tileBound.getTagValue("solid").equals("break"))
			{					
				// A breakable tile with a ghost tag is reported as NONE but still stored as the
				// node.
				if(ghost)
					tileToBreakInfo.putString("type", "NONE");
				else
					tileToBreakInfo.putString("type", "BREAK");
				tileToBreakInfo.putSerializable("node", tileNode);
			}
			else if(tileBound.hasTag("solid") && tileBound.getTagValue("solid").equals("unbreak"))
			{
				tileToBreakInfo.putString("type", "UNBREAK");
				tileToBreakInfo.putSerializable("node", tileNode);	
			}
			else
				tileToBreakInfo.putString("type", "NONE");
			
			return tileToBreakInfo;
		}
		
		
		// NONE unless a candidate below says otherwise, so no earlier call's type is returned.
		tileToBreakInfo.putString("type", "NONE");
		// Starts above any real horizontal distance, so the first candidate always replaces it.
		float minDistance = Integer.MAX_VALUE;
		for(int i = 0; i < size; i++)
		{
			Node tileNode = collidingNodes.get(i);
			BoundingVolume tileBound = tileNode.getBounds().get(0);
			boolean ghost = tileBound.hasTag("ghost");
			
			float xDistance = Math.abs(
					tileNode.getAbsolutePosition()[0] - 
					player.getAbsolutePosition()[0]);
			// Keep the tile horizontally nearest to the player
			if(xDistance < minDistance)
			{
				if(tileBound.hasTag("solid") && tileBound.getTagValue("solid").equals("break"))
				{					
					if(ghost)
						tileToBreakInfo.putString("type", "NONE");
					else
						tileToBreakInfo.putString("type", "BREAK");
					tileToBreakInfo.putSerializable("node", tileNode);
				}
				else if(tileBound.hasTag("solid") && tileBound.getTagValue("solid").equals("unbreak"))
				{
					tileToBreakInfo.putString("type", "UNBREAK");
					tileToBreakInfo.putSerializable("node", tileNode);
				}
				else
					tileToBreakInfo.putString("type", "NONE");
				minDistance = xDistance;
			}
		}
		return tileToBreakInfo;
		
		
	}
	
	public static void playerOnGhostTile(
			ArrayList<CollisionEntry> ce, Player p, 
			String bFromName, 
			 String[] responses, 
			ArrayList<BQuad> ghostTiles,
			boolean remove) {
		Node player = p.getNode();
		BQuad playerBound = (BQuad) player.findBoundByName(bFromName);
		
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(playerBound.getName(), responses, ce, remove);
		int size = collidingBounds.size();
		for(int i = 0; i < size; i++)
		{
			ghostTiles.add((BQuad) collidingBounds.get(i));
		}
	}
	
	public static void playerOnAINode(ArrayList<CollisionEntry> ce, Player p, String bFromName,
			String[] responses, boolean remove) {
		ArrayList<BoundingVolume> collidingBounds = filterCollisions(bFromName, responses, ce, remove);
		int size = collidingBounds.size();
		if(size > 0)
		{
			if(!aiNodeNames.isEmpty())
				aiNodeNames.clear();
			for(int i = 0; i < size; i++)
			{
				BQuad tileBound = (BQuad)collidingBounds.get(i); 
				aiNodeNames.add(tileBound.getTagValue("ai_node_name"));
			}
			
			// Sent only when at least one AI node was hit; the names list is the shared
			// aiNodeNames rebuilt on each such call.
			playerAIinfo.putSerializable("AINodeNames", aiNodeNames);
			playerAIinfo.putFloatArray("PlayerPos", p.getPosition());
			
			Messenger.send("Player-AIinfo", playerAIinfo);
		}
		
	}
	
	/**
	 * Returns the shared filteredBounds list, which is cleared on every call, so callers must
	 * finish with the result before the next filter call. Each bound is added at most once, for
	 * the first response tag it carries.
	 */
	public static ArrayList<BoundingVolume> filterCollisions(
			String bFromName, 
			String[] responses, 
			ArrayList<CollisionEntry> collisions, 
			boolean middleStepRemove)
	{
		if(!filteredBounds.isEmpty())
			filteredBounds.clear();
		
		// Cycle for each collision of this frame
		int ceSize = collisions.size();
		for(int i = 0; i <  ceSize; i++)
		{
			CollisionEntry ce = collisions.get(i);
			
			if(ce.getBoundFrom().getName().equals(bFromName))
			{
				boolean break_flag = false;
				ArrayList<BoundingVolume> collidingBounds = ce.getBoundsInto();
				int cbSize = collidingBounds.size();
				// for each type of collision we have
				for(int j = 0; j < cbSize; j++)
				{
					// for each bounding volume of our hit object tile/object									
					BoundingVolume hitBound = collidingBounds.get(j);
					// Check all responses
					for(int k = 0; k < responses.length; k++)
					{	
						// If the bounding volume has the collision response we are searching for
						if(!hitBound.hasTag(responses[k])) continue;
							
						filteredBounds.add(hitBound);
						
						if(middleStepRemove)
						{
							// With middleStepRemove, the whole entry is dropped after its first
							// match, so later handlers no longer see it; its remaining bounds are
							// still examined and added, as without it.
							if(collisions.remove(ce))
							{
								// Shrinking ceSize and stepping i back keeps the loop on the entry
								// that shifted into the removed slot.
								ceSize--;
								break_flag = true;
								break;
							}
						}
						break;
					}
				}
				// The removed entry's slot now holds the next entry
				if(break_flag) i--;
			}
		
		}
		return filteredBounds;	
	}
	

	/**
	 * Same contract as filterCollisions, but matches tags on the hit node rather than its bounds,
	 * and returns the shared filteredNodes list.
	 */
	public static ArrayList<Node> filterCollisionNodes(
			String bFromName, 
			String[] responses, 
			ArrayList<CollisionEntry> collisions, 
			boolean middleStepRemove)
	{
		if(!filteredNodes.isEmpty())
			filteredNodes.clear();
			
		int ceSize = collisions.size();
		for(int i = 0; i <  ceSize; i++)
		{
			CollisionEntry ce = collisions.get(i);
			
			if(ce.getBoundFrom().getName().equals(bFromName))
			{
				boolean break_flag = false;
				Node nodeInto = ce.getInto();
				for(int j = 0; j < responses.length; j++)
				{
					if(!nodeInto.hasTag(responses[j])) continue;
					filteredNodes.add(nodeInto);
					
					if(middleStepRemove)
					{
						if(collisions.remove(ce))
						{
							ceSize--;
							break_flag = true;
							break;
						}
					}
					break;
				}
				// The removed entry's slot now holds the next entry
				if(break_flag) i--;
			}
		}
		return filteredNodes;
	}
	

	/**
	 * Measures the overlap needed to push bFrom out through each side and returns the
	 * smallest: 0 left, 1 right, 3 down, 2 up, matching the constants used by applyResponse. Ties
	 * keep the earlier candidate. Example on x: from at 0 with extent 1, into at 1.5 with extent 1
	 * gives 1-0.5=0.5 for left and 2.5-(-1)=3.5 for right, so left wins.
	 */
	public static int calculateMTDDirection(BQuad bFrom, BQuad bInto)
	{
		int direction = LEFT;
		float[] fromPosition = bFrom.finalPosition;
		float[] intoPosition = bInto.finalPosition;
		
		float smallestMTD = fromPosition[0] + bFrom.xExtent -
				(intoPosition[0] - bInto.xExtent);
		float downMTD = fromPosition[1] + bFrom.yExtent -
				(intoPosition[1] - bInto.yExtent);
		
		float possibleResponse = intoPosition[0] + bInto.xExtent -
				(fromPosition[0] - bFrom.xExtent);
		
		if(possibleResponse < smallestMTD)
		{
			smallestMTD = possibleResponse;
			direction = RIGHT;
		}
		if(downMTD < smallestMTD)
		{
			smallestMTD = downMTD;
			direction = DOWN;
		}
		
		possibleResponse = (intoPosition[1] + bInto.yExtent) -
				(fromPosition[1] - bFrom.yExtent);
		
		if(possibleResponse < smallestMTD)
		{
			smallestMTD = possibleResponse;
			direction = UP;
		}
	
		return direction;
	}
	
	/*
	 * node -> node from which perform the response
	 * bFrom -> bound from which perform the response
	 * bInto -> bound into which perform the response
	 * direction -> direction of the response
	 * amount -> amount of movement in order to avoid numeric errors
	 */
	public static void applyResponse(Node node, 
			BQuad bFrom, 
			BQuad bInto,
			int direction,
			float amount)
	{
		// Places the node so the two bounds just touch, then moves it "amount" further away. Any
		// direction other than 0-3 leaves the node unchanged.
		if(direction == LEFT)
		{	
			node.setXAbsolutePosition(
					bInto.finalPosition[0] - 
					bInto.xExtent - 
					bFrom.xExtent - 
					amount);
		}
		else if(direction == RIGHT)
		{	
			node.setXAbsolutePosition(
					bInto.finalPosition[0] + 
					bInto.xExtent + 
					bFrom.xExtent + 
					amount);
		}
		else if(direction == DOWN)
		{	
			// Y placement subtracts the bound's local translation because the node, not the bound,
			// is positioned. Example for UP: into y 5, extents 0.5 and 1, local y 0.2, amount 0
			// gives 5+0.5+1-0.2=6.3.
			node.setYAbsolutePosition(
					bInto.finalPosition[1] - 
					bInto.yExtent - 
					bFrom.yExtent - 
					bFrom.getLocalTranslation()[1] - 
					amount);
		}
		else if(direction == UP)
		{	
			node.setYAbsolutePosition(
					bInto.finalPosition[1] + 
					bInto.yExtent + 
					bFrom.yExtent - 
					bFrom.getLocalTranslation()[1] + 
					amount);
		}
	}

}
