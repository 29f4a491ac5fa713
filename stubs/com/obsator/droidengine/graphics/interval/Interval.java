// Stand-in for the DroidEngine library: an animation of a node over a duration, advanced by the
// engine every frame once played.
package com.obsator.droidengine.graphics.interval;

import com.obsator.droidengine.graphics.Node;

public abstract class Interval {
	public static final int PLAY = 0, LOOP = 1, PAUSE = 2, STOP = 3;

	protected String name;
	protected Node node;
	protected int duration;
	/** ms into the current pass */
	protected float time;
	protected int state = STOP;
	/** PLAY or LOOP, resumed after a pause */
	private int mode = PLAY;
	/** passes done while looping; odd ones run backward */
	protected int loops;
	/** passes a loop makes, 0 = forever */
	protected int loopMax;

	protected Interval(String name, int duration) {
		this.name = name;
		this.duration = duration;
	}

	/** Called by Node.setInterval. */
	public void setNode(Node node) {
		this.node = node;
	}

	/** Runs once; a stopped or finished interval starts over. */
	public void play() {
		start(PLAY);
	}

	/** Runs back and forth until loopMax passes are done. */
	public void loop() {
		start(LOOP);
	}

	private void start(int mode) {
		if (state == STOP) {
			time = 0;
			loops = 0;
		}
		this.mode = mode;
		state = mode;
	}

	public void setLoopMax(int loopMax) {
		this.loopMax = loopMax;
	}

	/** Freezes it without touching the node. */
	public void pause() {
		if (state != STOP)
			state = PAUSE;
	}

	/** Stops and rewinds. */
	public void stop() {
		state = STOP;
		time = 0;
		loops = 0;
	}

	public int getState() {
		return state;
	}

	/** The engine's frame step. */
	public void update(float dt) {
		if (state != PLAY && state != LOOP)
			return;
		time += dt;
		if (time < duration) {
			apply(time / duration, loops % 2 == 1);
		} else if (mode == LOOP && (loopMax == 0 || loops + 1 < loopMax)) {
			loops++;
			time = Math.min(time - duration, duration);
			apply(time / duration, loops % 2 == 1);
		} else {
			apply(1, loops % 2 == 1);
			state = STOP;
		}
	}

	/** Puts the node at fraction f of the pass. */
	protected abstract void apply(float f, boolean backward);
}
