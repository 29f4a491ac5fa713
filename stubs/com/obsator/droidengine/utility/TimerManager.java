// Stand-in for the DroidEngine library: makes timers and keeps the engine's frame clock.
package com.obsator.droidengine.utility;

import java.util.ArrayList;

import android.os.SystemClock;

public final class TimerManager {
	private static final ArrayList<Timer> timers = new ArrayList<Timer>();

	private static long lastTime = -1;
	private static float frameDT;
	private static long frame;

	private TimerManager() {}

	/**
	 * Always a new timer: names may repeat.
	 */
	public static Timer createTimer(String name, long ttlMs) {
		return new Timer(name, ttlMs);
	}

	public static boolean hasTimer(Timer t) {
		return timers.contains(t);
	}

	public static void addTimer(Timer t) {
		if (!timers.contains(t))
			timers.add(t);
	}

	/**
	 * Starts a frame: its time is what passed since the last tick.
	 */
	public static void tick() {
		long now = SystemClock.uptimeMillis();
		frameDT = lastTime < 0 ? 0 : now - lastTime;
		lastTime = now;
		frame++;
	}

	public static float getFrameDT() {
		return frameDT;
	}

	public static long getFrame() {
		return frame;
	}
}
