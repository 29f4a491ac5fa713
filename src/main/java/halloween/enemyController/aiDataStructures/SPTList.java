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
		int i = size();
		int priority = -1;
		float min = Float.MAX_VALUE;
		
		for ( int j = 0; j < i; j++ ) {
			float cost = get(j).label;
			if ( cost <= min ) {
				min = cost;
				priority = j;
			}
		}

		if ( priority != -1 )
			return remove(priority);
		else return null;
	}
}
