// Stand-in for the DroidEngine library: the scene graph and its frame step (gravity, intervals,
// sprite frames, bounds, collisions).
package com.obsator.droidengine.graphics;

import java.util.ArrayList;

import android.os.Bundle;

import com.obsator.droidengine.core.Messenger;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;
import com.obsator.droidengine.graphics.interval.Interval;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.TextureState;

public final class SceneGraph {
	public static Node root = new Node("root");

	private SceneGraph() {}

	public static Node findNode(String name) {
		return root.findNode(name);
	}

	public static Node findNodeByTag(String key) {
		return root.findNodeByTag(key);
	}

	/**
	 * a, b: release the loaded textures (and GL resources); c, d: remove every node under root,
	 * with its bounds, gravity and intervals. Done at once.
	 */
	public static void clearSceneGraph(boolean a, boolean b, boolean c, boolean d) {
		if (a || b)
			TextureManager.release();
		if (c || d) {
			ArrayList<Node> children = root.getChildren();
			while (!children.isEmpty())
				children.get(children.size() - 1).detachNode();
		}
	}

	/** Puts every bound of the graph, hidden ones too, at its node's world position. */
	public static void applyBoundsTransformations() {
		transformBounds(root, new float[3]);
	}

	private static void transformBounds(Node n, float[] parentPos) {
		float[] local = n.getPosition();
		float[] p = {parentPos[0] + local[0], parentPos[1] + local[1], parentPos[2] + local[2]};
		for (BoundingVolume b : n.getBounds())
			n.placeBound(b, p);
		ArrayList<Node> children = n.getChildren();
		for (int i = 0; i < children.size(); i++)
			transformBounds(children.get(i), p);
	}

	/**
	 * One frame, after the game states: gravity and intervals move the nodes, sprites of visible
	 * nodes in view step, bounds follow, then the collisions go out as "Collision-Results".
	 */
	public static void update(float dtMs) {
		ArrayList<Node> all = new ArrayList<Node>();
		collect(root, all, false);
		for (Node n : all)
			n.applyGravity(dtMs);
		for (Node n : all) {
			for (Interval i : new ArrayList<Interval>(n.getIntervals()))
				i.update(dtMs);
		}

		ArrayList<Node> visible = new ArrayList<Node>();
		collect(root, visible, true);
		for (Node n : visible) {
			if (n.getGeom() instanceof Sprite && n.isInView())
				((Sprite) n.getGeom()).animate((TextureState) n.getRenderState(TextureState.TYPE));
		}

		applyBoundsTransformations();

		Bundle b = new Bundle();
		b.putSerializable("collision", collide(visible));
		Messenger.send("Collision-Results", b);
	}

	/** Depth-first; with onlyVisible, hidden nodes and what is under them are left out. */
	private static void collect(Node n, ArrayList<Node> out, boolean onlyVisible) {
		if (onlyVisible && !n.isVisible())
			return;
		out.add(n);
		for (Node c : n.getChildren())
			collect(c, out, onlyVisible);
	}

	/** Each active bound against the bounds of every other node: one entry per node it meets. */
	private static ArrayList<CollisionEntry> collide(ArrayList<Node> nodes) {
		ArrayList<CollisionEntry> entries = new ArrayList<CollisionEntry>();
		for (Node from : nodes) {
			for (BoundingVolume f : from.getBounds()) {
				if (f.getType() != 0)
					continue;
				for (Node into : nodes) {
					if (into == from)
						continue;
					ArrayList<BoundingVolume> hits = null;
					for (BoundingVolume b : into.getBounds()) {
						if (f.intersects(b)) {
							if (hits == null)
								hits = new ArrayList<BoundingVolume>();
							hits.add(b);
						}
					}
					if (hits != null)
						entries.add(new CollisionEntry(f, into, hits));
				}
			}
		}
		return entries;
	}
}
