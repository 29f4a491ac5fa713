package halloween.enemyController.aiDataStructures;

import com.obsator.droidengine.graphics.bounding.BQuad;

import java.util.ArrayList;

public class AINode {
	public static final int HORIZONTAL_MOVE = 0;
	public static final int VERTICAL_MOVE = 1;
	
	protected String name;
	protected ArrayList<Arc> arcs;
	/**
	 * Tentative path cost set by SPTree; Float.MAX_VALUE marks a node not yet reached.
	 */
	protected float label;
	protected AINode parent;
	/**
	 * Parent and children hold the shortest path tree, which is separate from the arc graph.
	 */
	protected ArrayList<AINode> children;
	private BQuad bq;
	private int moveType;
	
	public AINode( String name, BQuad bq, int moveType ) {
		arcs = new ArrayList<Arc>();
		this.name = name;
		this.bq = bq;
		parent = null;
		children = new ArrayList<AINode>();
		this.moveType = moveType;
	}
	
	public void addArc( Arc a ) {
		arcs.add(a);
	}
	
	public void addArcs( ArrayList<Arc> arc ) {
		// Replaces the whole arc list with the given list object, so both share it.
		arcs = arc;
	}

	public ArrayList<Arc> getArcs() {
		return arcs;
	}

	public String getName() {
		return name;
	}
	
	public BQuad getBQuad() {
		return bq;
	}
	
	public void setLabel( float label ) {
		this.label = label;
	}
	
	public float getLabel() {
		return label;
	}
	
	public AINode getParent() {
		return parent;
	}
	
	public ArrayList<AINode> getChildren() {
		return children;
	}
	
	public void addChild( AINode child ) {
		// Detaching from the old parent keeps each node in at most one children list.
		AINode p = child.getParent();
		if ( p != null )
			p.removeChild(child);
		child.parent = this;
		children.add(child);
	}
	
	public void removeChild( AINode child ) {
		int size = children.size();
		
		for ( int i = 0; i < size; i++ ) {
			// Matched by identity, not equals; only the first occurrence is removed.
			if ( children.get(i) == child ) {
				children.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Only empties this list; the removed children still point here as parent.
	 */
	public void clear() {
		children.clear();
	}
	
	public void clearArcsOverload() {
		int size = arcs.size();
		for ( int i = 0; i < size; i++ ) {
			Arc a = arcs.get(i);
			a.overload = 0;
			a.objId.clear();
		}
	}
	
	/**
	 * Verify if a node can be reached from current node
	 * @param target the node to reach from current position
	 * @return true if a path was found
	 */
	public boolean findNode(AINode target) {
		// Depth-first over tree children, not arcs.
		if ( this == target )
			return true;
		
		int size = children.size();
		
		for ( int i = 0; i < size; i++ ) {
			boolean found = children.get(i).findNode(target);
			if ( found ) return found;
		}
			
		return false;
	}
	
	/**
	 * Verify if a node can be reached from current node and store the path
	 * @param pathFound the vector containing the path
	 * @param target the target to search
	 * @return true if the target can be reached
	 */
	public boolean findNodePath(ArrayList<AINode> pathFound, AINode target) {
		// The path is filled target first, with each ancestor appended on the way back, so it ends
		// with this node: root A, child B, target C gives [C, B, A]. A failed branch adds nothing.
		if ( this == target )  {
			pathFound.add(this);
			return true;
		}
		
		int size = children.size();
		
		for ( int i = 0; i < size; i++ ) {
			boolean found = children.get(i).findNodePath(pathFound, target);
			if ( found ) {
				pathFound.add(this);
				return found;
			}
		}
			
		return false;
	}
	
	public void setMoveType(int moveType) {
		this.moveType = moveType;
	}
	
	public int getMoveType() {
		return moveType;
	}
}
