// Stand-in for the DroidEngine library: moves a node's local position in a straight line, from
// where it was when the interval was set to the end point.
package com.obsator.droidengine.graphics.interval;

import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.primitive.Sprite;

public class PosLinearInterval extends Interval {
	protected float[] startPos = new float[3];
	protected float[] endPos;
	/** turn the node's sprite toward the way it moves */
	protected boolean autoFlip = true;

	public PosLinearInterval(String name, float[] endPos, int durationMs) {
		super(name, durationMs);
		this.endPos = endPos;
	}

	@Override
	public void setNode(Node node) {
		super.setNode(node);
		setIntervalStartPos();
	}

	/** Start := the node's current position. */
	public void setIntervalStartPos() {
		float[] p = node.getPosition();
		startPos[0] = p[0];
		startPos[1] = p[1];
		startPos[2] = p[2];
	}

	public void setIntervalEndPos(float[] endPos) {
		this.endPos = endPos;
	}

	public void setAutoFlip(boolean autoFlip) {
		this.autoFlip = autoFlip;
	}

	@Override
	protected void apply(float f, boolean backward) {
		float[] from = backward ? endPos : startPos;
		float[] to = backward ? startPos : endPos;
		float[] p = new float[3];
		for (int i = 0; i < 3; i++)
			p[i] = from[i] + (to[i] - from[i]) * f;
		offset(p, f);
		node.setPosition(p[0], p[1], p[2]);
		if (autoFlip && node.getGeom() instanceof Sprite && to[0] != from[0])
			((Sprite) node.getGeom()).flip(node, to[0] > from[0] ? Sprite.RIGHT : Sprite.LEFT);
	}

	/** Added to the straight line; none here. */
	protected void offset(float[] p, float f) {
	}
}
