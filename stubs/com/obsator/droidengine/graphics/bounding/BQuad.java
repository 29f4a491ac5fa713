// Stand-in for the DroidEngine library: an axis-aligned rectangle bound, given by half-extents.
package com.obsator.droidengine.graphics.bounding;

public class BQuad extends BoundingVolume {
	public float xExtent, yExtent;

	public BQuad(int type, String name, float xExtent, float yExtent) {
		super(type, name);
		this.xExtent = xExtent;
		this.yExtent = yExtent;
	}

	/** Whether this quad lies inside other in x and y, edges included. */
	public boolean isContainedBy(BQuad other) {
		float[] p = finalPosition;
		float[] o = other.finalPosition;
		return p[0] - xExtent >= o[0] - other.xExtent - EPSILON
				&& p[0] + xExtent <= o[0] + other.xExtent + EPSILON
				&& p[1] - yExtent >= o[1] - other.yExtent - EPSILON
				&& p[1] + yExtent <= o[1] + other.yExtent + EPSILON;
	}

	@Override
	public boolean intersects(BoundingVolume other) {
		if (other instanceof BQuad) {
			BQuad q = (BQuad) other;
			return Math.abs(finalPosition[0] - q.finalPosition[0]) <= xExtent + q.xExtent + EPSILON
					&& Math.abs(finalPosition[1] - q.finalPosition[1]) <= yExtent + q.yExtent + EPSILON;
		}
		return other.intersects(this);
	}
}
