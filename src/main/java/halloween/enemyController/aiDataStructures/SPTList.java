package halloween.enemyController.aiDataStructures;

import java.util.ArrayList;

public class SPTList extends ArrayList<AINode> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Extract an AINode object with minimal label from list
	 * @return deleted node
	 */
	public AINode select() {
		// Linear scan for the lowest label. With <= a tie goes to the last such node, and
		// Float.MAX_VALUE labels still qualify. An empty list returns null.
		int size = size();
		int minIndex = -1;
		float min = Float.MAX_VALUE;
		
		for ( int j = 0; j < size; j++ ) {
			float cost = get(j).label;
			if ( cost <= min ) {
				min = cost;
				minIndex = j;
			}
		}

		if ( minIndex != -1 )
			return remove(minIndex);
		else return null;
	}
}
