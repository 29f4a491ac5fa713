// Stand-in for the DroidEngine library: a straight move with a sine wave added on one axis.
package com.obsator.droidengine.graphics.interval;

public class PosSinInterval extends PosLinearInterval {
	/** 0 = x, 1 = y */
	private int axis;
	/** waves over the duration */
	private float cycles;
	private float amplitude;

	public PosSinInterval(String name, float[] endPos, int durationMs, int axis, float cycles, float amplitude) {
		super(name, endPos, durationMs);
		this.axis = axis;
		this.cycles = cycles;
		this.amplitude = amplitude;
	}

	@Override
	protected void offset(float[] p, float f) {
		p[axis] += amplitude * (float) Math.sin(2 * Math.PI * cycles * f);
	}
}
