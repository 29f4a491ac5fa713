package halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;

import halloween.enemyController.Enemy;
import halloween.enemyController.aiDataStructures.AIGraph;
import halloween.enemyController.aiDataStructures.AINode;
import halloween.enemyController.aiDataStructures.Arc;
import halloween.enemyController.aiDataStructures.SPTree;

/** The hunters' paths over the level's AI nodes. */
public class AIGraphTest {
	private static BQuad node(String name, float x, float y, String... arcs) {
		BQuad q = new BQuad(1, "ainode", 1, 1);
		q.finalPosition[0] = x;
		q.finalPosition[1] = y;
		q.setTag("ai_node_name", name);
		q.setTag("move_type", y == 0 ? "h" : "v");
		for (int i = 0; i < arcs.length; i += 2)
			q.setTag(arcs[i], arcs[i + 1]);
		return q;
	}

	/** Names along the path from source to target, as the hunters take it. */
	private static String path(AIGraph g, String from, String to, int hunter) {
		SPTree.SPT_S(g, g.getAINode(from), hunter);
		ArrayList<AINode> found = new ArrayList<AINode>();
		g.getAINode(from).findNodePath(found, g.getAINode(to));
		String s = "";
		for (int i = found.size() - 1; i >= 0; i--)
			s += found.get(i).getName();
		return s;
	}

	/**
	 * A short way a-b-d over the ground and a long way a-c-d over a ladder: the short one is
	 * taken until another hunter has loaded it; a hunter's own load does not turn it away.
	 */
	@Test
	public void shortestPathsAvoidArcsOtherHuntersLoaded() {
		ArrayList<BoundingVolume> quads = new ArrayList<BoundingVolume>();
		quads.add(node("a", 0, 0, "arc_r", "b", "arc_u", "c"));
		quads.add(node("b", 4, 0, "arc_l", "a", "arc_r", "d"));
		quads.add(node("c", 0, 10, "arc_d", "a", "arc_r", "d"));
		quads.add(node("d", 8, 0, "arc_l", "b", "arc_u", "c"));
		AIGraph g = new AIGraph();
		g.createAIGraph(quads);
		assertEquals(4, g.size());
		assertEquals(Arc.UP, g.getAINode("a").getArcs().get(1).getType());
		assertEquals("abd", path(g, "a", "d", 1));
		assertEquals("dba", path(g, "d", "a", 1));

		g.getAINode("a").getArcs().get(0).addLoad(Enemy.MAX_LOAD, 2);
		assertEquals("acd", path(g, "a", "d", 1));
		assertEquals("abd", path(g, "a", "d", 2));
		g.clearOverloads();
		assertEquals("abd", path(g, "a", "d", 1));
		assertNull(g.getAINode("x"));
	}
}
