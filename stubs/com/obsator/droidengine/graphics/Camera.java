// Stand-in for the DroidEngine library: the camera. It looks toward -z with a vertical field of
// view of 45 degrees and an aspect of 1.5; the levels are laid out for these numbers.
package com.obsator.droidengine.graphics;

public final class Camera {
	public static final float FOV_Y = 45f;
	public static final float ASPECT = 1.5f;
	/** tan(FOV_Y / 2): half the view's height per unit of depth. */
	public static final float TAN_HALF_FOV_Y = 0.4142f;
	/** TAN_HALF_FOV_Y * ASPECT: half the view's width per unit of depth. */
	public static final float TAN_HALF_FOV_X = 0.6213f;

	private static final float[] position = {0, 0, 100};

	private Camera() {}

	/** The live [x, y, z]. */
	public static float[] getPosition() {
		return position;
	}

	public static void setPosition(float[] xyz) {
		position[0] = xyz[0];
		position[1] = xyz[1];
		position[2] = xyz[2];
	}

	public static void moveIn(float d) {
		position[2] -= d;
	}

	public static void moveUp(float d) {
		position[1] += d;
	}

	public static void moveDown(float d) {
		position[1] -= d;
	}

	public static void moveLeft(float d) {
		position[0] -= d;
	}

	public static void moveRight(float d) {
		position[0] += d;
	}

	/** Whether a world point lies in the view. */
	static boolean isInView(float[] p) {
		float d = position[2] - p[2];
		return d > 0 && Math.abs(p[0] - position[0]) <= d * TAN_HALF_FOV_X
				&& Math.abs(p[1] - position[1]) <= d * TAN_HALF_FOV_Y;
	}
}
