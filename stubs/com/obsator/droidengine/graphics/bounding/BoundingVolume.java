// Stand-in for the DroidEngine library: a bound of a node, type 0 (active: it looks for
// collisions and can be hit) or 1 (passive: it can only be hit). Tests are 2-D (x, y).
package com.obsator.droidengine.graphics.bounding;

import java.io.Serializable;
import java.util.HashMap;

public abstract class BoundingVolume implements Serializable {
	/** Touching counts as meeting, within this much. */
	public static final float EPSILON = 0.001f;

	protected int type;
	protected String name;
	protected HashMap<String, String> tags = new HashMap<String, String>();
	protected float[] localTranslation = new float[3];
	/** World centre: the node's world position plus the local translation. */
	public float[] finalPosition = new float[3];

	protected BoundingVolume(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean hasTag(String key) {
		return tags.containsKey(key);
	}

	public String getTagValue(String key) {
		return tags.get(key);
	}

	public void setTag(String key, String value) {
		tags.put(key, value);
	}

	public void removeTag(String key) {
		tags.remove(key);
	}

	/** The live world centre. */
	public float[] getPosition() {
		return finalPosition;
	}

	/** The live offset from the node origin. */
	public float[] getLocalTranslation() {
		return localTranslation;
	}

	public void setLocalTranslation(float[] t) {
		localTranslation[0] = t[0];
		localTranslation[1] = t[1];
		localTranslation[2] = t[2];
	}

	/** Whether the two bounds meet in x, y. */
	public abstract boolean intersects(BoundingVolume other);
}
