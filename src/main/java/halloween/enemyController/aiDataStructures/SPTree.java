package halloween.enemyController.aiDataStructures;

import java.util.ArrayList;

public final class SPTree {	
	// build a shortest path tree
	public static void SPT_S(AIGraph graph, AINode source, Integer collObjId) {
		// init
		source.clear();
		// Every node starts as a child of source with label Float.MAX_VALUE, so unreached nodes
		// stay under source.
		int size = graph.size();
		for ( int i = 0; i < size; i++ ) {
			AINode currentNode = graph.getAINode(i);
			// add node only if it is not root; source was cleared above and keeps the children
			// added before it
			if ( currentNode != source ) {
				currentNode.clear();
				source.addChild(currentNode);
			}
			currentNode.setLabel(Float.MAX_VALUE);
		}
		source.setLabel(0);
		
		// explore nodes
		SPTList frontier = new SPTList();
		frontier.add(source);
		
		do {
			// Never null, because the loop runs only while the frontier is non-empty.
			AINode current = frontier.select();
			ArrayList<Arc> arcs = current.getArcs();
			size = arcs.size();
			
			for ( int i = 0; i < size; i++ ) {
				Arc actualArc = arcs.get(i);
				AINode target = actualArc.getSecondNode();
				
				// search if current arc is overloaded
				// if overload is performed from the same collision object
				// then decrease the arc cost, else increase it
				float overload = 0;
				int objSize = actualArc.objId.size();
				for ( int j = 0; j < objSize; j++ ) {
					if ( actualArc.objId.get(j).equals(collObjId) ) {
						// An arc this object already loaded is discounted by 50, so its own load
						// does not push it away. Example: label 5, cost 10, overload 30 gives 5 +
						// 10 + 30 - 50 = -5.
						overload = 50;
						break;
					}
				}
				
				float newCost = current.getLabel() + actualArc.getCost() + actualArc.overload - overload;
				
				// A node whose label improves is moved under current and queued again, even if it
				// was already selected earlier.
				if ( newCost < target.getLabel() ) {
					target.setLabel(newCost);
					current.addChild(target);
					
					// add current node if not present into frontier
					if ( !frontier.contains(target) )
						frontier.add(target);
				}
			}
		} while ( frontier.size() != 0 );
	}
}
