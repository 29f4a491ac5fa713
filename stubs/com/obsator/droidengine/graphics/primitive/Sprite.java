// Stand-in for the DroidEngine library: an animated rectangle. It steps at most one frame per
// engine frame, when 1000/fps ms have passed; nothing is drawn.
package com.obsator.droidengine.graphics.primitive;

import java.util.ArrayList;
import java.util.Arrays;

import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.renderstate.TextureState;
import com.obsator.droidengine.utility.Animation;
import com.obsator.droidengine.utility.TimerManager;

public class Sprite extends Geom {
	public static final int PLAY = 0, LOOP = 1, PAUSE = 2, STOP = 3, REVERSE = 4;
	public static final int LEFT = 11, RIGHT = 12;

	private ArrayList<Animation> animations;
	private Animation current;
	private int state = STOP;
	private int orientation;
	/** the side the frames are drawn facing */
	private int startOrientation;
	/** ms gathered toward the next frame */
	private float elapsed;
	/** the engine frame of the last step */
	private long lastFrame = -1;

	public Sprite(String name, Animation[] anims, int orientation, float size) {
		this(name, anims, orientation, size, size);
	}

	public Sprite(String name, Animation[] anims, int orientation, float w, float h) {
		super(name, w, h);
		animations = new ArrayList<Animation>(Arrays.asList(anims));
		current = anims[0];
		current.setCurrentFrame(0);
		this.orientation = orientation;
		startOrientation = orientation;
	}

	public ArrayList<Animation> getAnimations() {
		return animations;
	}

	/** Makes that animation current, at frame 0. */
	public void selectAnimation(String name) {
		for (Animation a : animations) {
			if (a.getName().equals(name)) {
				select(a);
				return;
			}
		}
	}

	public void selectAnimation(int index) {
		select(animations.get(index));
	}

	private void select(Animation a) {
		current = a;
		current.setCurrentFrame(0);
		elapsed = 0;
	}

	public Animation getCurrentAnimation() {
		return current;
	}

	/** Plays once from the current frame; ends held on the last frame. */
	public void play() {
		state = PLAY;
	}

	/** As play(). */
	public void play(int n) {
		play();
	}

	/** Plays from the current frame down to frame 0. */
	public void playReverse() {
		state = REVERSE;
	}

	public void loop() {
		state = LOOP;
	}

	public void pause() {
		state = PAUSE;
	}

	/** Stops and rewinds to frame 0. */
	public void stop() {
		state = STOP;
		current.setCurrentFrame(0);
		elapsed = 0;
	}

	public int getState() {
		return state;
	}

	public int getCurrentOrientation() {
		return orientation;
	}

	/**
	 * Turns to 11 (left) or 12 (right). Turned away from the side it was made facing, the node's
	 * own bounds are mirrored in x (see Node.placeBound), so they stay on the side it faces.
	 */
	public void flip(Node node, int orientation) {
		this.orientation = orientation;
	}

	public boolean isMirrored() {
		return orientation != startOrientation;
	}

	/**
	 * One step of the animation, at most once per engine frame; the texture state gets the new
	 * frame's coordinates (it may be null).
	 */
	public void animate(TextureState ts) {
		long frame = TimerManager.getFrame();
		if (frame == lastFrame)
			return;
		lastFrame = frame;
		if (step(TimerManager.getFrameDT()) && ts != null)
			ts.setTexCoordBuffer(current.getCurrentTexCoordBuffer());
	}

	/** Returns true if the frame changed. */
	private boolean step(float dt) {
		if (state == PAUSE || state == STOP)
			return false;
		float period = 1000f / current.getFps();
		elapsed += dt;
		if (elapsed < period)
			return false;
		elapsed = Math.min(elapsed - period, period);

		int frame = current.getCurrentFrame();
		int last = current.getFrameCount() - 1;
		if (state == LOOP) {
			current.setCurrentFrame(frame < last ? frame + 1 : 0);
		} else if (state == PLAY) {
			if (frame >= last) {
				state = STOP;
				return false;
			}
			current.setCurrentFrame(frame + 1);
		} else {
			if (frame <= 0) {
				state = STOP;
				return false;
			}
			current.setCurrentFrame(frame - 1);
		}
		return true;
	}

	@Override
	public int getTextureId() {
		return current.getTextureId();
	}
}
