// Stand-in for the DroidEngine library: the frame loop, in place of its renderer's thread. A
// Handler on the main looper runs one frame every FRAME_MS, so the looper's clock drives the game.
package com.obsator.droidengine.core;

import java.util.ArrayList;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.utility.TimerManager;

public final class GameLoop implements Runnable {
	public static final int FRAME_MS = 20;

	private static final ArrayList<GameInput> inputs = new ArrayList<GameInput>();

	private FSMTask fsm;
	private Handler handler;
	private boolean running;

	public GameLoop(FSMTask fsm) {
		this.fsm = fsm;
		handler = new Handler(Looper.getMainLooper());
	}

	public static void queueInput(GameInput in) {
		synchronized (inputs) {
			inputs.add(in);
		}
	}

	public void pause() {
		running = false;
		handler.removeCallbacks(this);
	}

	public void resume() {
		if (!running) {
			running = true;
			// the time spent paused is not a frame's time
			TimerManager.tick();
			handler.postDelayed(this, FRAME_MS);
		}
	}

	@Override
	public void run() {
		if (!running)
			return;
		TimerManager.tick();

		ArrayList<GameInput> batch = null;
		synchronized (inputs) {
			if (!inputs.isEmpty()) {
				batch = new ArrayList<GameInput>(inputs);
				inputs.clear();
			}
		}
		if (batch != null) {
			Bundle b = new Bundle();
			b.putSerializable("input", batch);
			Messenger.send("Game-Inputs", b);
		}

		fsm.update();
		SceneGraph.update(TimerManager.getFrameDT());

		if (running)
			handler.postDelayed(this, FRAME_MS);
	}
}
