// Stand-in for the DroidEngine library: the loaded textures, by drawable id. Nothing is decoded.
package com.obsator.droidengine.graphics;

import java.util.HashMap;

import android.graphics.BitmapFactory;

public class TextureManager {
	public static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	private static final HashMap<Integer, Texture> textures = new HashMap<Integer, Texture>();

	/** The texture of that drawable, loaded once. */
	static Texture load(int resId) {
		Texture t = textures.get(resId);
		if (t == null) {
			t = new Texture(resId);
			textures.put(resId, t);
		}
		return t;
	}

	static boolean isLoaded(Texture t) {
		return textures.get(t.getName()) == t;
	}

	static void release() {
		textures.clear();
	}
}
