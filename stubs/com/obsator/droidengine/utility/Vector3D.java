// Stand-in for the DroidEngine library: a 3-D vector.
package com.obsator.droidengine.utility;

public class Vector3D {
	private float x;
	private float y;
	private float z;

	public Vector3D(float v) {
		x = y = z = v;
	}

	public void setXYZ(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * A zero vector stays zero.
	 */
	public void normalize() {
		float len = (float)Math.sqrt(x * x + y * y + z * z);
		if (len > 0) {
			x /= len;
			y /= len;
			z /= len;
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
