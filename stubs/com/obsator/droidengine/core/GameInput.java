// Stand-in for the DroidEngine library: one key or touch event, as "Game-Inputs" carries it.
package com.obsator.droidengine.core;

public class GameInput {
	public static final int SOURCE_KEY = 0;
	public static final int SOURCE_TOUCH = 1;
	public static final int STATE_DOWN = 2;
	public static final int STATE_UP = 3;

	private int source;
	private int key;
	private int state;

	public GameInput(int source, int key, int state) {
		this.source = source;
		this.key = key;
		this.state = state;
	}

	public int getSource() {
		return source;
	}

	public int getKey() {
		return key;
	}

	public int getState() {
		return state;
	}
}
