// Stand-in for the DroidEngine library: the state machine that runs the game's states.
package com.obsator.droidengine.core;

import android.util.SparseArray;

public class FSMTask {
	private static int oldStateId = -1;

	private SparseArray<GameState> states;
	private GameState current;

	public FSMTask() {
		states = new SparseArray<GameState>();
	}

	public void addState(GameState s) {
		states.put(s.getStateId(), s);
	}

	public void start(int stateId) {
		current = states.get(stateId);
		current.enterState();
	}

	/**
	 * One step: the current state's update, then, on another id, its exit before the next
	 * state's enter.
	 */
	public void update() {
		int next = current.updateState();
		if (next != current.getStateId()) {
			current.exitState();
			oldStateId = current.getStateId();
			current = states.get(next);
			current.enterState();
		}
	}

	/**
	 * Runs clearState on every state, when the game closes.
	 */
	public void clearStates() {
		for (int i = 0; i < states.size(); i++)
			states.valueAt(i).clearState();
	}

	public GameState getCurrentState() {
		return current;
	}

	public static int getOldStateId() {
		return oldStateId;
	}
}
