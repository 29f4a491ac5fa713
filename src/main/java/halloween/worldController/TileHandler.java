package halloween.worldController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.core.MessengerReceiver;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.Timer;
import com.obsator.droidengine.utility.TimerManager;

import halloween.enemyController.Enemy;
import halloween.loopController.free.R;

import java.util.ArrayList;

/*
 * handles the tiles broken by the player and their respawn;
 * it also communicates with the enemies in order to know
 * when one of them is blocked in a broken tile
 * */

public class TileHandler implements MessengerReceiver{
	
	private static final String[] tileTags = { "solid" };
	private static final String[] ghostTags = { "ghost" };
	protected ArrayList<BQuad> inCollisionTileList;
	/*the tile where the enemy is blocked */
	protected ArrayList<BQuad> enemyTileList;
	/*the broken tiles waiting for respawn */
	protected ArrayList<Bundle> ghostTileList;
	/**
	 * Parallel to ghostTileList: timer i belongs to ghost tile bundle i, so entries are always
	 * added and removed in pairs at the same index.
	 */
	protected ArrayList<Timer> respawnTimerList;
	protected static Bundle tileToBreak;
	private Node destructionNode;
	private Sprite destructionSprite;
	private Animation animation[];
	private boolean stop;
	/*normal Player obj*/
	protected Player player;
	
	public TileHandler(){
		tileToBreak = new Bundle();
		ghostTileList = new ArrayList<Bundle>();
		inCollisionTileList = new ArrayList<BQuad>();
		enemyTileList = new ArrayList<BQuad>();
		respawnTimerList = new ArrayList<Timer>();
	}
	
	public void init(Player player){
		messengerRegister();
		this.player = player;
		animation = new Animation[1];
		animation[0] = new Animation("destruction", R.drawable.hq_tiles_destruction_01, 512, 256, 128, 128, 15);
		destructionSprite = new Sprite("destructionSprite", animation, 12, 1.0f, 1.5f);
		
		destructionNode = new Node("destructionNode");
		destructionNode.setGeom(destructionSprite);
		destructionNode.hide();
		SceneGraph.root.addChild(destructionNode);
		
		stop = false;
	}
	
	public void update(){
		// After "Pause-Enemy", nothing runs until reset or init clears the flag.
		if(stop){
			return;
		}
		
		if(destructionSprite.getState() == 3)
			destructionNode.hide();
		
		/*new tile destroyed*/
		if(tileToBreak != null){
			if(tileToBreak.containsKey("toRemove")){
				Node brokenTile = (Node)tileToBreak.get("node");
				// The node is made fully transparent instead of removed, so its node and bound
				// survive until respawn.
				brokenTile.setTrasparency(true, 1);
				brokenTile.setColor(1.0f, 1.0f, 1.0f, 0.0f);
				float position[] = brokenTile.getAbsolutePosition();
				destructionNode.show();
				destructionNode.setAbsolutePosition(position[0], position[1], position[2]);
				animation[0].setCurrentFrame(0);
				destructionSprite.play(7);
				
				
				brokenTile.getBounds().get(0).setTag("ghost", "active");
				Bundle b = new Bundle();
				b.putSerializable("tileNode", brokenTile);
				// Filled by "Enemy-Blocked" and read only when the tag is "withEnemy".
				b.putSerializable("enemy", null);
				ghostTileList.add(b);
				respawnTimerList.add(TimerManager.createTimer(brokenTile.getName(), 4000));
			}
			
			// Cleared after handling so the same break is not repeated next frame. A bundle
			// without "toRemove" is dropped here too.
			tileToBreak.clear();
		}
		
		/*update of respawn timers*/
		for(int i=0; i<respawnTimerList.size(); i++){
			respawnTimerList.get(i).update();
			
			if(respawnTimerList.get(i).timeout()){/*respawn a tile*/
				Node tile = (Node)ghostTileList.get(i).get("tileNode");
				BQuad tileBound = (BQuad)tile.getBounds().get(0);
				
				/*i want check if the player stands on the tile that i should
				 * respawn*/
				int len = inCollisionTileList.size();
				
				boolean canRespawn = true;
				for(int j=0; j<len; j++){
					// The tile stays broken while the player's bound touched it in this frame's
					// collision results and player.state is FALL_STATE. The timer keeps its timeout, so the
					// check repeats on the next update.
					if(tileBound == inCollisionTileList.get(j) && player.state == Player.FALL_STATE){	
						canRespawn = false;
					}
				}
				
				if(canRespawn){
					/*are enemies still stuck in the tile? free them*/
					if(tileBound.getTagValue("ghost").equals("withEnemy")){
						((Enemy)ghostTileList.get(i).get("enemy")).sblockFromTile();
					}
					tileBound.removeTag("ghost");
					tile.clearRenderState(10);
					tile.setColor(1.0f, 1.0f, 1.0f, 1.0f);
					ghostTileList.remove(i);
					respawnTimerList.remove(i);
					// The next tile has moved into slot i
					i--;
				}
			}
		}
		
		
		/*clear for new iteration*/
		inCollisionTileList.clear();
		// Both lists hold only what was reported since the last update, so stale collisions never
		// hold back a respawn.
		enemyTileList.clear();
	}
	
	public void reset(){
		messengerUnregister();
		tileToBreak = null;
		inCollisionTileList.clear();
		enemyTileList.clear();
		respawnTimerList.clear();
		ghostTileList.clear();
		stop = false;
	}

	public void messengerRegister(){
		Messenger.register("Collision-Results", this);
		Messenger.register("Enemy-Tile", this);
		Messenger.register("Enemy-Blocked", this);
		Messenger.register("Pause-Enemy", this);
	}
	
	public void messengerUnregister(){
		Messenger.unregister("Collision-Results", this);
		Messenger.unregister("Enemy-Tile", this);
		Messenger.unregister("Enemy-Blocked", this);
		Messenger.unregister("Pause-Enemy", this);
	}
	
	@Override
	public void receive(String msg, Bundle b) {
		if(msg.equals("Collision-Results")) {
			ArrayList collisions = (ArrayList)b.getSerializable("collision");
			
			/*obtains the tile to break*/
			Bundle brokenTile = CollisionResponse.tileToBreak(collisions, player, "diggControlSphere", tileTags, true);
			// Overwrites any pending break. It is null when nothing was found.
			tileToBreak = brokenTile;
			if(brokenTile != null){
				Node n = (Node)brokenTile.get("node");
				if(n != null){
					// A tile an enemy reported this frame is marked with type "NONE".
					if(enemyTileList.contains(n.findBoundByTag("solid"))){
						tileToBreak.putString("type", "NONE");
					}
				}
			}
			
			/*controls if the player is on ghost tile*/
			CollisionResponse.playerOnGhostTile(collisions, player, "playerBound", ghostTags, inCollisionTileList, true);
		} else if(msg.equals("Enemy-Tile")){
			enemyTileList.add((BQuad)b.getSerializable("enemyTile"));
		} else if(msg.equals("Enemy-Blocked")){
			BQuad tileWithEnemy = (BQuad)b.getSerializable("tileWithEnemy");
			
			int len = ghostTileList.size();
			for(int i=0; i<len; i++){
				Bundle tileData = ghostTileList.get(i);
				Node tile = (Node)tileData.get("tileNode");
				BQuad tileBound = (BQuad)tile.getBounds().get(0);
				
				// Identity check: the message carries the same bound object held by the tile node.
				if(tileBound == tileWithEnemy){
					tileBound.setTag("ghost", "withEnemy");
					tileData.putSerializable("enemy", (Enemy)b.get("enemy"));
					
					/*i reset this respawn timer in order to avoid the collision
					/* enemy-tile with suspended tile*/
					respawnTimerList.get(i).reset();
				}
			}
		} else if(msg.equals("Pause-Enemy")){
			stop = true;
		}
	}

}
