// Stand-in for the DroidEngine library: a state of the game's state machine (FSMTask).
package com.obsator.droidengine.core;

import android.os.Bundle;
import android.util.SparseIntArray;

public abstract class GameState implements MessengerReceiver {
	private int stateId;
	private SparseIntArray transitions;

	public GameState(int stateId) {
		this.stateId = stateId;
		transitions = new SparseIntArray();
	}

	public void addTransition(int event, int targetStateId) {
		transitions.put(event, targetStateId);
	}

	public int getStateId() {
		return stateId;
	}

	/**
	 * The target of a registered event, else this state's own id.
	 */
	public int onState(int event) {
		return transitions.get(event, stateId);
	}

	public abstract void enterState();

	/**
	 * Returns the id of the state to run next; the own id stays.
	 */
	public abstract int updateState();

	public abstract void exitState();

	public abstract void clearState();

	public void receive(String msg, Bundle data) {}
}
