// Stand-in for the DroidEngine library: point helpers.
package com.obsator.droidengine.utility;

public class Point3D {
	public static float getDistanceFrom(float[] a, float[] b) {
		float dx = a[0] - b[0];
		float dy = a[1] - b[1];
		float dz = a[2] - b[2];
		return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
