// Stand-in for the DroidEngine library: the geometry of a node, a textured rectangle given by
// half-extents (as BQuad). Nothing is drawn.
package com.obsator.droidengine.graphics.primitive;

public abstract class Geom {
	protected String name;
	protected float width, height;

	protected Geom(String name, float width, float height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	/** Half-width. */
	public float getWidth() {
		return width;
	}

	/** Half-height. */
	public float getHeight() {
		return height;
	}

	/** The drawable id drawn now. */
	public abstract int getTextureId();
}
