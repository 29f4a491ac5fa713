/*
 * Builds a level's game data from the scene graph and drives the world handlers. initWorld walks
 * every node below the root, creates the Player from the node tagged "player", attaches tagged
 * bounding quads, and gathers enemy nodes, appear points, AI bounds and camera bounds into lists.
 * It then publishes those lists and the player over Messenger and calls init on the movement,
 * tile, key and bonus handlers. After that, updateWorld ticks the handlers each frame in a fixed
 * order, and clearWorld resets them and empties the lists.
 */
package halloween.worldController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.DeviceConfiguration;

import java.util.ArrayList;

public class WorldManager {
	private Player player;
	private MovementHandler mh;
	private TileHandler th;
	private KeyHandler kh;
	private BonusHandler bh;
	private Node superKey;
	private Node superDiamond;
	/**
	 * These four lists are filled by createsGameData, and initWorld sends their references through
	 * Messenger; clearWorld empties them.
	 */
	private ArrayList<Node> enemyNodes;
	private ArrayList<Node> appearPoints;
	private ArrayList<BoundingVolume> aiBounds;
	private ArrayList<Node> cameraBounds;
	protected static final float TILE_SIZE = 0.6f;
	
	public WorldManager(){
		enemyNodes = new ArrayList<Node>();
		appearPoints = new ArrayList<Node>();
		aiBounds = new ArrayList<BoundingVolume>();
		cameraBounds = new ArrayList<Node>();
		mh = new MovementHandler();
		th = new TileHandler();
		kh = new KeyHandler();
		bh = new BonusHandler();
	}
	
	public void initWorld(){
		// Must run first, because it creates the player and fills the lists and the
		// superKey/superDiamond fields used below. The lines after it assume the scene holds a
		// "player"-tagged node and nodes named "keys" and "crystals".
		createsGameData(SceneGraph.root);
		
		Bundle b = new Bundle();
		b.putSerializable("nodes", enemyNodes);
		Messenger.send("Enemy-Nodes", b);
		
		Bundle appearPointsBundle = new Bundle();
		appearPointsBundle.putSerializable("nodes", appearPoints);
		Messenger.send("Appear-Points", appearPointsBundle);
		
		Bundle aiNodesBundle = new Bundle();
		aiNodesBundle.putSerializable("nodes", aiBounds);
		Messenger.send("AI-Nodes", aiNodesBundle);
		
		Bundle playerBundle = new Bundle();
		playerBundle.putSerializable("player", player);
		Messenger.send("Player-Object", playerBundle);
		
		/*pass references of super key and super diamond to the camera player object*/
		player.playerCam.superKey = superKey;
		player.playerCam.superDiamond = superDiamond;
		superKey.hide();
		superDiamond.hide();
		
		player.playerCam.setCameraBounds(cameraBounds);
		
		Bundle levelBoundsBundle = new Bundle();
		levelBoundsBundle.putSerializable("levelBounds", cameraBounds);
		Messenger.send("Level-Bounds", levelBoundsBundle);
		
		mh.init(player);
		th.init(player);
		kh.init(player);
		bh.init(player);
	}
	
	/**
	 * Each child goes to the first branch of the chain that matches, so a node tagged both
	 * "player" and "enemy" becomes only the player.
	 */
	private void createsGameData(Node n){
		ArrayList<Node> list = n.getChildren();
		int len = list.size();
		for(int i=0; i<len; i++){
			Node subNode = list.get(i);
			if(subNode.hasTag("player")){
				/*instanciates the player obj*/
				player = new Player(subNode);
				player.init();
			} else if(subNode.hasTag("enemy")){
				enemyNodes.add(subNode);
			} else if(subNode.hasTag("enemy_id")){
				appearPoints.add(subNode);
			}  else if(subNode.hasTag("solid")){
				// The solid tag value is copied onto the new quad because TileHandler finds
				// breakable tiles by the bound's "solid" tag, not the node's.
				subNode.setBoundingQuad(1, "tile");
				BQuad b = (BQuad)subNode.findBoundByName("tile");
				b.setTag("solid", subNode.getStringTagValue("solid"));
				
				subNode.flattenGeom();
			} else if(subNode.hasTag("stairs_bound")){
				subNode.setBoundingQuad(1, "stairs");
				subNode.removeGeom();
				BQuad b = (BQuad)subNode.findBoundByName("stairs");
				b.setTag("stairs", "active");
			}  else if(subNode.getName().equals("stairs_bounds")){
				subNode.show();
				subNode.clearRenderStates();
			} else if(subNode.hasTag("rope_bound")){
				subNode.setBoundingQuad(1, "rope");
				subNode.removeGeom();
				BQuad b = (BQuad)subNode.findBoundByName("rope");
				b.setTag("rope", "active");
			} else if(subNode.getName().equals("ropes_bounds")){
				subNode.show();
				subNode.clearRenderStates();
			} else if(subNode.getName().equals("ai_nodes")){
				subNode.show();
				subNode.clearRenderStates();
			} else if(subNode.hasTag("ai_node_name")){
				subNode.setBoundingQuad(1, "ainode");
				subNode.removeGeom();
				
				BQuad b = (BQuad)subNode.findBoundByName("ainode");
				b.setTag("ai_node_name", subNode.getStringTagValue("ai_node_name"));
				
				// Only the arc, move and decision tags present on the node are copied onto the AI
				// bound; missing ones are left off rather than set empty.
				if(subNode.hasTag("arc_u")){
					b.setTag("arc_u", subNode.getStringTagValue("arc_u"));
				}
				
				if(subNode.hasTag("arc_d")){
					b.setTag("arc_d", subNode.getStringTagValue("arc_d"));
				}
				
				if(subNode.hasTag("arc_l")){
					b.setTag("arc_l", subNode.getStringTagValue("arc_l"));
				}
				
				if(subNode.hasTag("arc_r")){
					b.setTag("arc_r", subNode.getStringTagValue("arc_r"));
				}
				
				if(subNode.hasTag("move_type")){
					b.setTag("move_type", subNode.getStringTagValue("move_type"));
				}
				
				if(subNode.hasTag("no_decision")){
					b.setTag("no_decision", subNode.getStringTagValue("no_decision"));
				}
				
				aiBounds.add(b);
			} else if(subNode.getName().equals("keys")){
				kh.addSuperKey((Sprite)subNode.getGeom());
				superKey = subNode;
			} else if(subNode.getName().equals("crystals")){
				bh.addSuperDiamond((Sprite)subNode.getGeom());
				superDiamond = subNode;
			} else if(subNode.hasTag("bonus")){
				if(subNode.getStringTagValue("bonus").equals("key")){
					/*key*/
					subNode.setBoundingQuad(1, "key");
					BQuad b = (BQuad)subNode.findBoundByName("key");
					b.setTag("key", subNode.getStringTagValue("bonus"));
					kh.addKey(subNode);
					
					subNode.flattenGeom();
					
					if(!DeviceConfiguration.hasHWGL){
						subNode.clearRenderStates();
					}
				} else if(subNode.getStringTagValue("bonus").equals("crystal")){
					/*bonus crystal*/
					BQuad b = new BQuad(1, "crystal", 0.25f, 0.5f);
					b.setTag("diamond", subNode.getStringTagValue("bonus"));
					subNode.setBound(b);
					bh.addDiamond(subNode);
					
					subNode.flattenGeom();
					
					if(!DeviceConfiguration.hasHWGL){
						subNode.clearRenderStates();
					}
				}
			} else if(subNode.hasTag("gate")){
				kh.addGate(subNode);
			} else if(subNode.hasTag("cam_bound")){
				cameraBounds.add(subNode);
			} else if(subNode.hasTag("crow")){
				// A "crow" node whose "point" value is neither "start" nor "end" is ignored; the
				// handler gets a clone of the position rather than the node's own object.
				if(subNode.getStringTagValue("point").equals("start")){
					bh.setStartPoint(subNode.getPosition().clone());
				} else if(subNode.getStringTagValue("point").equals("end")){
					bh.setEndPoint(subNode.getPosition().clone());
				}
			} else {
				// Nodes with no recognised tag or name only have their geometry flattened.
				subNode.flattenGeom();
			}
			
			// The recursion runs after every branch, so children of matched nodes are classified
			// too, down to the leaves.
			createsGameData(subNode);
		}
	}
	
	/**
	 * Each frame the handlers run in this order: movement, tiles, keys, bonuses.
	 */
	public void updateWorld(float dt){
		mh.update(dt);
		th.update();
		kh.update();
		bh.update();
	}
	
	/**
	 * The tile handler is not paused here; it stops only when it receives the "Pause-Enemy"
	 * message.
	 */
	public void pauseWorld(){
		mh.pause();
		kh.pause();
		bh.pause();
	}
	
	/**
	 * Clearing the lists matters because createsGameData only appends, so a second initWorld would
	 * otherwise add duplicate entries.
	 */
	public void clearWorld(){
		player.reset();
		mh.reset();
		th.reset();
		kh.reset();
		bh.reset();
		aiBounds.clear();
		enemyNodes.clear();
		appearPoints.clear();
		cameraBounds.clear();
	}
	
	public Player getPlayer(){
		return player;
	}
	
	public MovementHandler getMovementHandler(){
		return mh;
	}
	
	public void requestKeysRemoval(int numKeys){
		kh.requestKeysRemoval(numKeys);
	}
}
