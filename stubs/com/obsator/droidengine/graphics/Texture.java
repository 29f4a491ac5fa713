// Stand-in for the DroidEngine library: a loaded texture, known by its drawable id (not decoded).
package com.obsator.droidengine.graphics;

public class Texture {
	private int name;

	Texture(int name) {
		this.name = name;
	}

	/** The drawable resource id. */
	public int getName() {
		return name;
	}
}
