// Stand-in for the DroidEngine library: a render state of a node, known by its type (6 texture,
// 10 blending). Nothing is drawn.
package com.obsator.droidengine.graphics.renderstate;

public class RenderState {
	protected int type;

	public RenderState(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
