// Stand-in for the DroidEngine library: the texture state (type 6) of a node; bookkeeping only.
package com.obsator.droidengine.graphics.renderstate;

import java.nio.FloatBuffer;

import com.obsator.droidengine.graphics.Texture;

public class TextureState extends RenderState {
	public static final int TYPE = 6;

	private Texture activeTexture;
	private int envMode;
	private FloatBuffer texCoordBuffer;

	public TextureState() {
		super(TYPE);
	}

	public void setEnvMode(int envMode) {
		this.envMode = envMode;
	}

	/** Texture coordinates of the drawn frame. */
	public void setTexCoordBuffer(FloatBuffer buffer) {
		texCoordBuffer = buffer;
	}

	public Texture getActiveTexture() {
		return activeTexture;
	}

	public void setActiveTexture(Texture texture) {
		activeTexture = texture;
	}
}
