/*
 * Moves the engine's global Camera to follow the player. The constructor pulls the camera back to
 * z 100, and each updateCollisionState call zooms in until z reaches 35, then shows superKey and
 * superDiamond; it also works out again which sides may scroll, from the tagged camera bound nodes
 * that are in view. Each move call shifts the camera by the player's displacement since the last
 * call, and vertical shifts are broadcast as "Update-Position". setCameraBounds must run before
 * any move call, because it creates playerLastPos.
 */
package halloween.worldController;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.Camera;
import com.obsator.droidengine.graphics.Node;

import java.util.ArrayList;

/**
 * PlayerCamera class manages the camera, moving
 * it according to player movements
 * 
 */

public class PlayerCamera {
		
	/**
	 * Caps a single zoom step; the step reaches 12.2 at a deltaTime of about 110.9.
	 */
	private static final float VELOCITY_THRESHOLD = 12.200001f;
	private static final float MIN_DISTANCE = 35.0f;
	private static final float MAX_DISTANCE = 100.0f;
	
	protected Node superKey;
	protected Node superDiamond;
	
	private Player player;
	private boolean rightDir;	//Directions in which the camera may follow the player,
	private boolean leftDir;	//disabled while a camera bound of that side is in view
	private boolean downDir;
	private boolean upDir;
	
	private ArrayList<Node> cameraBounds; //Camera bound nodes, a side may have more than one
	
	private Bundle param;
	
	
	private float[] playerLastPos;
	
	/**
	 * Static, so every instance shares it; each constructor sets it back to false.
	 */
	public static boolean endAnimation;
	
	
	
	public PlayerCamera( Player playerReference ){
		
		player = playerReference;
		this.rightDir = false;
		this.leftDir = false;
		this.downDir = false;
		this.upDir = false;
		this.cameraBounds = new ArrayList<Node>();
		this.param = new Bundle();
		
		//Put camera back on z axis
		
		float[] camPos = Camera.getPosition();
		
		camPos[2] = MAX_DISTANCE;
        Camera.setPosition( camPos );
        
        endAnimation = false;
	}
	
	public void setCameraBounds( ArrayList<Node> camBounds ){
		
		// The caller's list itself is kept, not a copy, so clear empties that same list.
		cameraBounds = camBounds;
		
		float[] pos = player.getPosition();
		
		this.playerLastPos = new float[]{ pos[0], pos[1], pos[2] };
		
	}
	
	
	public final void updateCollisionState(float deltaTime){
		
		if( endAnimation == false ){
			float[] camPos = Camera.getPosition();
			
			if( camPos[2] <= MIN_DISTANCE ){
				camPos[2] = MIN_DISTANCE;
				Camera.setPosition( camPos );
				
				endAnimation = true;
				
				this.superKey.show();
				this.superDiamond.show();
			}else{
				// For example, deltaTime 45.45 gives a step of 5.
				float velocity = deltaTime * 5.0f / 45.45f;

				if( velocity > VELOCITY_THRESHOLD ){
					velocity = VELOCITY_THRESHOLD;
				}
				
				Camera.moveIn( velocity );
			}
		}
			
		// All sides are re-enabled on every call; each in-view bound tagged top, bottom, left or
		// right then blocks its side.
		this.rightDir = true;
		this.leftDir = true;
		this.downDir = true;
		this.upDir = true;
		
		int numOfCamBorder = this.cameraBounds.size();
		for( int i = 0; i < numOfCamBorder; i++ ){
			
			Node boundNode = cameraBounds.get(i);
			
			if( boundNode.isInView() == true ){
				
				if( boundNode.getStringTagValue("cam_bound").equals("top") ){
					this.upDir = false;
				}else if( boundNode.getStringTagValue("cam_bound").equals("bottom") ){
					this.downDir = false;
				}else if( boundNode.getStringTagValue("cam_bound").equals("left") ){
					this.leftDir = false;
				}else if( boundNode.getStringTagValue("cam_bound").equals("right") ){
					this.rightDir = false;
				}
			}
		}
	}
		
	public final void clear(){
		this.cameraBounds.clear();
	}
		
	public final void moveUp(){
		
		float[] playerPos = player.getPosition();
		
		// The camera follows upward only while the player is above its centre. The last position
		// is still recorded, so a later move does not jump by the distance covered meanwhile.
		if( this.upDir == false || player.getPosition()[1] < Camera.getPosition()[1] ){
			
			this.playerLastPos[0] = playerPos[0];
			this.playerLastPos[1] = playerPos[1];
			this.playerLastPos[2] = playerPos[2];
			
			return;
			
		}else{
			float deltaY = Math.abs( playerPos[1] - this.playerLastPos[1] );
			
			
			Camera.moveUp( deltaY );
			
			this.playerLastPos[0] = playerPos[0];
			this.playerLastPos[1] = playerPos[1];
			this.playerLastPos[2] = playerPos[2];
			
			// The bundle is reused on every send; deltaY is positive upward and negative in
			// moveDown.
			this.param.putFloat("deltaY", deltaY);
			
			Messenger.send("Update-Position", param );
		}
		
			
	}
		
	public final void moveDown(){
		
		float[] playerPos = player.getPosition();
		
		if( this.downDir == false || player.getPosition()[1] > Camera.getPosition()[1] ){
			
			this.playerLastPos[0] = playerPos[0];
			this.playerLastPos[1] = playerPos[1];
			this.playerLastPos[2] = playerPos[2];
			
			return;
			
		}else{
			
			float deltaY = Math.abs( playerPos[1] - this.playerLastPos[1] );
			
			
			Camera.moveDown( deltaY );
			
			this.playerLastPos[0] = playerPos[0];
			this.playerLastPos[1] = playerPos[1];
			this.playerLastPos[2] = playerPos[2];
			
			this.param.putFloat("deltaY", -deltaY);
			
			Messenger.send("Update-Position", param );
		}
		
	}
		
	public final void moveLeft(){
		
		float[] playerPos = player.getPosition();
		
		if( this.leftDir == false || player.getPosition()[0] > Camera.getPosition()[0] ){
			
			this.playerLastPos[0] = playerPos[0];
			this.playerLastPos[1] = playerPos[1];
			this.playerLastPos[2] = playerPos[2];
			
			return;
			
		}else{
			
			// Horizontal moves shift the camera but send no "Update-Position" message.
			float deltaX = Math.abs( playerPos[0] - this.playerLastPos[0] );
			
			
			Camera.moveLeft( deltaX );
			
			this.playerLastPos[0] = playerPos[0];
			this.playerLastPos[1] = playerPos[1];
			this.playerLastPos[2] = playerPos[2];
		}
	
	}
		
	public final void moveRight(){
		
		float[] playerPos = player.getPosition();
		
		if( this.rightDir == false || player.getPosition()[0] < Camera.getPosition()[0] ){
			
			this.playerLastPos[0] = playerPos[0];
			this.playerLastPos[1] = playerPos[1];
			this.playerLastPos[2] = playerPos[2];
			
			return;
			
		}else{
			
			float deltaX = Math.abs( playerPos[0] - this.playerLastPos[0] );
			
			
			Camera.moveRight( deltaX );
			
			this.playerLastPos[0] = playerPos[0];
			this.playerLastPos[1] = playerPos[1];
			this.playerLastPos[2] = playerPos[2];
		}
	
	}
		
}
