// Stand-in for the DroidEngine library: a circle bound in x, y.
package com.obsator.droidengine.graphics.bounding;

public class BSphere extends BoundingVolume {
	/** 0 until a node gives it one from its geometry (see Node.setBound). */
	public float radius;

	public BSphere(int type, String name, float radius) {
		super(type, name);
		this.radius = radius;
	}

	/** A passive sphere sized by the geometry of the node it is attached to. */
	public BSphere() {
		this(1, "sphere", 0);
	}

	@Override
	public boolean intersects(BoundingVolume other) {
		float dx, dy, r;
		if (other instanceof BSphere) {
			dx = finalPosition[0] - other.finalPosition[0];
			dy = finalPosition[1] - other.finalPosition[1];
			r = radius + ((BSphere) other).radius;
		} else {
			// distance to the nearest point of the quad
			BQuad q = (BQuad) other;
			dx = Math.max(Math.abs(finalPosition[0] - q.finalPosition[0]) - q.xExtent, 0);
			dy = Math.max(Math.abs(finalPosition[1] - q.finalPosition[1]) - q.yExtent, 0);
			r = radius;
		}
		r += EPSILON;
		return dx * dx + dy * dy <= r * r;
	}
}
