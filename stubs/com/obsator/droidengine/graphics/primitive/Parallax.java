// Stand-in for the DroidEngine library: a background showing one drawable over the view.
package com.obsator.droidengine.graphics.primitive;

public class Parallax extends Geom {
	private int image;
	private int layers;

	public Parallax(String name, int drawableId, int layers) {
		super(name, 1, 1);
		image = drawableId;
		this.layers = layers;
	}

	public int getImage() {
		return image;
	}

	@Override
	public int getTextureId() {
		return image;
	}
}
