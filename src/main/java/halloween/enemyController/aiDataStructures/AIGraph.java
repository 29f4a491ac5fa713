package halloween.enemyController.aiDataStructures;

import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;

import java.util.ArrayList;

/**
 * This class implements an Artificial Intelligence graph
 * as a container class of AINode objects.
 * The class provides methods to create an AI graph from
 * a list of generic Collision Objects or clear the
 * AI graph.
 * This class allows to request an AINode from its name
 * or to clear the arc overload.
 *
 */

public class AIGraph {
	/**
	 * Node i is built from collision object i; addArcs relies on this index match.
	 */
	private ArrayList<AINode> nodes;
	
	// class constructor
	public AIGraph() {
		nodes = new ArrayList<AINode>();
	}
	
	/**
	 * Build the AI graph from a bounding volume container
	 * @param cdos a vector of collision objects 
	 */
	public void createAIGraph( ArrayList<BoundingVolume> cdos ) {
		// All nodes must exist before arcs are linked. The list must also start empty, since arcs
		// pair cdos index i with node index i.
		addAINodes(cdos);
		addArcs(cdos);
	}
	
	private void addAINodes(ArrayList<BoundingVolume> coll) {
		int size = coll.size();
		
		for ( int i = 0; i < size; i++ ) {
			BoundingVolume bv = coll.get(i);
			// Any move_type other than "h" gives VERTICAL_MOVE. Every volume must be a BQuad or
			// the cast throws ClassCastException.
			int moveType = !bv.getTagValue("move_type").equals("h")? AINode.VERTICAL_MOVE:AINode.HORIZONTAL_MOVE;
			AINode n = new AINode(bv.getTagValue("ai_node_name"), (BQuad)bv, moveType);
			nodes.add(n);
		}
	}
	
	private void addArcs( ArrayList<BoundingVolume> cdos ) {
		int size = cdos.size();
		
		for ( int i = 0; i < size; i++ ) {
			String[] arcTargets = new String[4];
			BoundingVolume bv = cdos.get(i);
			// A missing direction is set to "_", which matches only a node literally named "_".
			if ( bv.hasTag("arc_r") )
				arcTargets[0] = bv.getTagValue("arc_r");
			else arcTargets[0] = "_"; 
			if ( bv.hasTag("arc_l") )
				arcTargets[1] = bv.getTagValue("arc_l");
			else arcTargets[1] = "_";
			if ( bv.hasTag("arc_u") )
				arcTargets[2] = bv.getTagValue("arc_u");
			else arcTargets[2] = "_";
			if ( bv.hasTag("arc_d") )
				arcTargets[3] = bv.getTagValue("arc_d");
			else arcTargets[3] = "_";
			
			// for each of these strings, retrieve the associated node and create
			// associated arc
			for ( int j = 0; j < size; j++ ) {
				// No arc is made from a node to itself.
				if ( i != j ) {
					AINode node = nodes.get(j);
					String nodeName = node.getName();
					for ( int k = 0; k < 4; k++ ) {
						if ( nodeName.equals(arcTargets[k]) ) {
							switch( k ) {
								case 0:
									nodes.get(i).addArc(new Arc(Arc.RIGHT, nodes.get(i), node));
									break;
								case 1:
									nodes.get(i).addArc(new Arc(Arc.LEFT, nodes.get(i), node));
									break;
								case 2:
									nodes.get(i).addArc(new Arc(Arc.UP, nodes.get(i), node) );
									break;
								case 3:
									nodes.get(i).addArc(new Arc(Arc.DOWN, nodes.get(i), node));
							}
							// A node named in several directions gets only the first matching arc,
							// in right, left, up, down order. Every node sharing that name gets
							// its own arc.
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Retrieves the node associated to the name passed as argument
	 * @param name the node name to search
	 * @return the corresponding AINode
	 */
	public AINode getAINode( String name ) {
		int size = nodes.size();
		
		// The first node with that name wins; null when none matches.
		for ( int i = 0; i < size; i++ ) {
			AINode n = nodes.get(i);
			if ( n.getName().equals(name) )
				return n;
		}
		
		return null;
	}
	
	/**
	 * Retrieves the node from its index
	 * @param index node's index
	 * @return the corresponding AINode or null
	 */
	public AINode getAINode( int index ) {
		// Only the upper bound is checked; a negative index throws IndexOutOfBoundsException.
		if ( nodes.size() > index )
			return nodes.get(index);
		else return null;
	}
	
	/**
	 * Get graph size
	 * @return graph size
	 */
	public int size() {
		return nodes.size();
	}
	
	/**
	 * Clear the container
	 */
	public void clear() {
		nodes.clear();
	}
	
	/**
	 * Clear arcs overloads' list
	 */
	public void clearOverloads() {
		// Resets load and ids on every arc, so a new round of addLoad starts from zero.
		int size = nodes.size();
		
		for ( int i = 0; i < size; i++ )
			nodes.get(i).clearArcsOverload();
	}
}
