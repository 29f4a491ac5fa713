// Stand-in for the DroidEngine library: a timer that counts the frames in which it is polled.
package com.obsator.droidengine.utility;

public class Timer {
	private long timeToLive;
	private float elapsed;
	private long lastFrame;

	public Timer(String name, long timeToLive) {
		this.timeToLive = timeToLive;
		lastFrame = TimerManager.getFrame();
	}

	public void reset() {
		elapsed = 0;
		lastFrame = TimerManager.getFrame();
	}

	/**
	 * Adds this frame's time once, and re-arms itself when the time to live is reached.
	 */
	public boolean updateTimer() {
		update();
		if (elapsed >= timeToLive) {
			elapsed -= timeToLive;
			return true;
		}
		return false;
	}

	/**
	 * Adds this frame's time once; timeout() then holds until reset().
	 */
	public void update() {
		long frame = TimerManager.getFrame();
		if (frame != lastFrame) {
			lastFrame = frame;
			elapsed += TimerManager.getFrameDT();
		}
	}

	public boolean timeout() {
		return elapsed >= timeToLive;
	}

	public float getDT() {
		return TimerManager.getFrameDT();
	}

	public float getCurrentTime() {
		return elapsed;
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}
}
