package halloween.enemyController.aiDataStructures;

import com.obsator.droidengine.utility.Point3D;

import java.util.ArrayList;

/**
 * Directed edge from firstNode to secondNode; type is one of RIGHT, LEFT, UP, DOWN.
 */
public class Arc {
	
	// constants
	public final static int RIGHT = 0;
	public final static int LEFT = 1;
	public final static int UP = 2;
	public final static int DOWN = 3;
	
	// object data
	private int type;
	protected AINode firstNode;
	protected AINode secondNode;
	protected float cost;
	protected float overload;
	protected ArrayList<Integer> objId;
	
	/**
	 * Constructor 
	 * @param type the arc type (RIGHT, LEFT, UP, DOWN)
	 * @param first the first node (origin)
	 * @param second the second node (destination)
	 * @param cost the arc's cost
	 */
	public Arc(int type, AINode first, AINode second, float cost) {
		this.type = type;
		firstNode = first;
		secondNode = second;
		this.cost = cost;
		overload = 0;
		objId = new ArrayList<Integer>();
	}
	
	/**
	 * Constructor 
	 * @param type the arc type (RIGHT, LEFT, UP, DOWN)
	 * @param first the first node (origin)
	 * @param second the second node (destination)
	 */
	public Arc(int type, AINode first, AINode second) {
		this.type = type;
		firstNode = first;
		secondNode = second;
		// Default cost is the distance between the two quads' positions.
		cost = Point3D.getDistanceFrom(firstNode.getBQuad().getPosition(), secondNode.getBQuad().getPosition());
		overload = 0;
		objId = new ArrayList<Integer>();
	}
	
	public AINode getFirstNode() {
		return firstNode;
	}
	
	public AINode getSecondNode() {
		return secondNode;
	}
	
	public int getType() {
		return type;
	}
	
	public float getCost() {
		return cost;
	}
	
	/**
	 * Each id adds its load at most once until it is cleared.
	 */
	public void addLoad(float load, int id) {
		if ( !objId.contains(id) ) {
			overload += load;
			objId.add(id);
		}
	}
	
	/**
	 * Resets the total overload to zero but removes only this id; other ids stay listed and cannot
	 * add load again until cleared.
	 */
	public void clearLoad(int id) {
		overload = 0;
		// Integer.valueOf selects remove(Object); a bare int would remove by index.
		objId.remove(Integer.valueOf(id));
	}
}
