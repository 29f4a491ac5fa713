// Stand-in for the DroidEngine library: a sprite animation, frames laid row-major on a texture.
package com.obsator.droidengine.utility;

import java.nio.FloatBuffer;

public class Animation {
	private String name;
	private int texture;
	private int texW, texH, frameW, frameH;
	private int fps;
	private int frameCount;
	private int currentFrame;

	public Animation(String name, int drawableId, int texW, int texH, int frameW, int frameH, int fps) {
		this.name = name;
		texture = drawableId;
		this.texW = texW;
		this.texH = texH;
		this.frameW = frameW;
		this.frameH = frameH;
		this.fps = fps;
		frameCount = (texW / frameW) * (texH / frameH);
	}

	public String getName() {
		return name;
	}

	public int getTextureId() {
		return texture;
	}

	public int getFps() {
		return fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public void setCurrentFrame(int frame) {
		currentFrame = frame;
	}

	public int getFrameCount() {
		return frameCount;
	}

	/** Texture coordinates of the current frame: bottom-left, bottom-right, top-left, top-right. */
	public FloatBuffer getCurrentTexCoordBuffer() {
		int cols = texW / frameW;
		float du = frameW / (float) texW;
		float dv = frameH / (float) texH;
		float u = (currentFrame % cols) * du;
		float v = (currentFrame / cols) * dv;
		return FloatBuffer.wrap(new float[]{u, v + dv, u + du, v + dv, u, v, u + du, v});
	}
}
