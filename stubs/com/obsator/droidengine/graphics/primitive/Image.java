// Stand-in for the DroidEngine library: a rectangle showing one drawable.
package com.obsator.droidengine.graphics.primitive;

public class Image extends Geom {
	private int image;

	public Image(String name, int drawableId, float w, float h) {
		super(name, w, h);
		image = drawableId;
	}

	@Override
	public int getTextureId() {
		return image;
	}
}
