// Stand-in for the DroidEngine library: a node of the scene graph, with its transform, tags,
// bounds, geometry, render states, gravity and intervals. Nothing is drawn.
package com.obsator.droidengine.graphics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import com.obsator.droidengine.graphics.bounding.BSphere;
import com.obsator.droidengine.graphics.bounding.BQuad;
import com.obsator.droidengine.graphics.bounding.BoundingVolume;
import com.obsator.droidengine.graphics.interval.Interval;
import com.obsator.droidengine.graphics.primitive.Geom;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.graphics.renderstate.RenderState;
import com.obsator.droidengine.graphics.renderstate.TextureState;

public class Node implements Serializable {
	/** The render state type of blending. */
	public static final int BLEND_STATE = 10;

	private String name;
	private Node parent;
	private ArrayList<Node> children = new ArrayList<Node>();
	private HashMap<String, String> tags = new HashMap<String, String>();
	private float[] position = new float[3];
	private float[] scale = {1, 1, 1};
	private ArrayList<BoundingVolume> bounds = new ArrayList<BoundingVolume>();
	private Geom geom;
	private HashMap<Integer, RenderState> renderStates = new HashMap<Integer, RenderState>();
	private HashMap<Integer, Texture> textures = new HashMap<Integer, Texture>();
	private boolean visible = true;
	private float gravity;
	private int gravityDirection;
	private float gravityMaxStep;
	private boolean gravityEnabled;
	private ArrayList<Interval> intervals = new ArrayList<Interval>();

	public Node(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/* ---------------- tree ---------------- */

	/** The live list, in insertion order. */
	public ArrayList<Node> getChildren() {
		return children;
	}

	/** Appends the child, taking it from its former parent. */
	public void addChild(Node child) {
		if (child.parent == this)
			return;
		if (child.parent != null)
			child.parent.children.remove(child);
		child.parent = this;
		children.add(child);
	}

	public void attachNode(Node parent) {
		parent.addChild(this);
	}

	public void detachNode() {
		if (parent != null) {
			parent.children.remove(this);
			parent = null;
		}
	}

	/** Depth-first among the descendants; null if none has that name. */
	public Node findNode(String name) {
		for (Node c : children) {
			if (c.name.equals(name))
				return c;
			Node found = c.findNode(name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Whether n is a descendant. */
	public boolean findNode(Node n) {
		for (Node c : children) {
			if (c == n || c.findNode(n))
				return true;
		}
		return false;
	}

	/** Depth-first among the descendants, the first one with that tag key. */
	Node findNodeByTag(String key) {
		for (Node c : children) {
			if (c.hasTag(key))
				return c;
			Node found = c.findNodeByTag(key);
			if (found != null)
				return found;
		}
		return null;
	}

	/* ---------------- tags ---------------- */

	public boolean hasTag(String key) {
		return tags.containsKey(key);
	}

	public String getStringTagValue(String key) {
		return tags.get(key);
	}

	public void setTag(String key, String value) {
		tags.put(key, value);
	}

	/* ---------------- transform ---------------- */

	/** The live local translation. */
	public float[] getPosition() {
		return position;
	}

	/** A copy of the local translation. */
	public float[] getSelfPosition() {
		return position.clone();
	}

	/** The world translation, composed through the parents. */
	public float[] getAbsolutePosition() {
		float[] p = position.clone();
		for (Node n = parent; n != null; n = n.parent) {
			p[0] += n.position[0];
			p[1] += n.position[1];
			p[2] += n.position[2];
		}
		return p;
	}

	public void setPosition(float x, float y, float z) {
		position[0] = x;
		position[1] = y;
		position[2] = z;
	}

	/** Sets the local translation, whatever the flag. */
	public void setPosition(boolean flag, float x, float y, float z) {
		setPosition(x, y, z);
	}

	public void setAbsolutePosition(float x, float y, float z) {
		float[] p = parentPosition();
		setPosition(x - p[0], y - p[1], z - p[2]);
	}

	public void setXAbsolutePosition(float x) {
		position[0] = x - parentPosition()[0];
	}

	public void setYAbsolutePosition(float y) {
		position[1] = y - parentPosition()[1];
	}

	private float[] parentPosition() {
		return parent == null ? new float[3] : parent.getAbsolutePosition();
	}

	public void updatePosition(boolean flag, float dx, float dy, float dz) {
		position[0] += dx;
		position[1] += dy;
		position[2] += dz;
	}

	public void setScale(boolean flag, float sx, float sy, float sz) {
		scale[0] = sx;
		scale[1] = sy;
		scale[2] = sz;
	}

	/** Adds to the scale. */
	public void updateScale(boolean flag, float dsx, float dsy, float dsz) {
		scale[0] += dsx;
		scale[1] += dsy;
		scale[2] += dsz;
	}

	public float[] getSelfScale() {
		return scale;
	}

	public void clearTransformations() {
		setPosition(0, 0, 0);
		setScale(true, 1, 1, 1);
	}

	/** Whether the world position lies in the camera's view; visibility does not count. */
	public boolean isInView() {
		return Camera.isInView(getAbsolutePosition());
	}

	/* ---------------- bounds ---------------- */

	/** Appends a quad centred on the node, sized by the geometry and the scale. */
	public void setBoundingQuad(int type, String name) {
		setBound(new BQuad(type, name, geom.getWidth() * scale[0], geom.getHeight() * scale[1]));
	}

	/** Appends the bound; a BSphere() with no radius takes one from the geometry. */
	public void setBound(BoundingVolume b) {
		if (b instanceof BSphere && ((BSphere) b).radius == 0 && geom != null)
			((BSphere) b).radius = Math.max(geom.getWidth() * scale[0], geom.getHeight() * scale[1]);
		bounds.add(b);
		placeBound(b, getAbsolutePosition());
	}

	/** The bound's world centre from the node's world position; a mirrored sprite mirrors x. */
	void placeBound(BoundingVolume b, float[] p) {
		float[] t = b.getLocalTranslation();
		boolean mirrored = geom instanceof Sprite && ((Sprite) geom).isMirrored();
		b.finalPosition[0] = p[0] + (mirrored ? -t[0] : t[0]);
		b.finalPosition[1] = p[1] + t[1];
		b.finalPosition[2] = p[2] + t[2];
	}

	public void removeBound(BoundingVolume b) {
		bounds.remove(b);
	}

	/** The live list, in insertion order. */
	public ArrayList<BoundingVolume> getBounds() {
		return bounds;
	}

	/** b if this node holds that very bound, else null. */
	public BoundingVolume findBound(BoundingVolume b) {
		return bounds.contains(b) ? b : null;
	}

	public BoundingVolume findBoundByName(String name) {
		for (BoundingVolume b : bounds) {
			if (b.getName().equals(name))
				return b;
		}
		return null;
	}

	public BoundingVolume findBoundByTag(String key) {
		for (BoundingVolume b : bounds) {
			if (b.hasTag(key))
				return b;
		}
		return null;
	}

	/* ---------------- geometry and render states ---------------- */

	public Geom getGeom() {
		return geom;
	}

	/** Replaces the geometry; its texture is loaded and made active in the texture state. */
	public void setGeom(Geom geom) {
		this.geom = geom;
		TextureState ts = textureState();
		ts.setActiveTexture(loadTexture(geom.getTextureId()));
		if (geom instanceof Sprite)
			ts.setTexCoordBuffer(((Sprite) geom).getCurrentAnimation().getCurrentTexCoordBuffer());
	}

	public void removeGeom() {
		geom = null;
	}

	/** A drawing optimisation: nothing to do here. */
	public void flattenGeom() {
	}

	public RenderState getRenderState(int type) {
		return renderStates.get(type);
	}

	public void clearRenderState(int type) {
		renderStates.remove(type);
	}

	public void clearRenderStates() {
		renderStates.clear();
	}

	private TextureState textureState() {
		TextureState ts = (TextureState) renderStates.get(TextureState.TYPE);
		if (ts == null) {
			ts = new TextureState();
			renderStates.put(TextureState.TYPE, ts);
		}
		return ts;
	}

	private Texture loadTexture(int resId) {
		Texture t = TextureManager.load(resId);
		textures.put(resId, t);
		return t;
	}

	/** Loads the drawable and makes it the active texture; the other ints are filtering and wrapping. */
	public void setTexture(int resId, int a, int b, int c, int d, int e, int f) {
		textureState().setActiveTexture(loadTexture(resId));
	}

	/** Non-null if this node loaded that drawable and it was not released since. */
	public Texture getTexture(int resId) {
		Texture t = textures.get(resId);
		return t != null && TextureManager.isLoaded(t) ? t : null;
	}

	/** Filtering and wrapping of a texture: nothing to keep, as nothing is drawn. */
	public void changeTextureProperties(int texName, int a, int b, int c, int d) {
	}

	/* Texture matrix, colour and background colour change only the drawing: nothing to keep. */

	public void setTextureScale(float x, float y, float z) {
	}

	public void setTexturePosition(float x, float y, float z) {
	}

	public void setColor(float r, float g, float b, float a) {
	}

	public void setColor(int paletteIndex) {
	}

	/** Blending on, with its render state. */
	public void setTrasparency(boolean a, int mode) {
		renderStates.put(BLEND_STATE, new RenderState(BLEND_STATE));
	}

	/** Blending on or off, with its render state. */
	public void setTrasparency(boolean a, boolean on) {
		if (on)
			renderStates.put(BLEND_STATE, new RenderState(BLEND_STATE));
		else
			renderStates.remove(BLEND_STATE);
	}

	public void setBackgroundColor(float r, float g, float b, float a) {
	}

	/* ---------------- visibility ---------------- */

	public void show() {
		visible = true;
	}

	public void hide() {
		visible = false;
	}

	/** The node's own flag. */
	public boolean isVisible() {
		return visible;
	}

	/* ---------------- gravity and intervals ---------------- */

	/** direction: 0 left, 1 right, 2 up, 3 down. */
	public void setGravity(float g, int direction, float maxStep) {
		gravity = g;
		gravityDirection = direction;
		gravityMaxStep = maxStep;
	}

	public void enableGravity(boolean enabled) {
		gravityEnabled = enabled;
	}

	public boolean isGravityEnabled() {
		return gravityEnabled;
	}

	/** The engine's frame step: one move along the gravity direction. */
	void applyGravity(float dt) {
		if (!gravityEnabled)
			return;
		float step = Math.min(gravity * dt / 45.45f, gravityMaxStep);
		switch (gravityDirection) {
			case 0:
				position[0] -= step;
				break;
			case 1:
				position[0] += step;
				break;
			case 2:
				position[1] += step;
				break;
			case 3:
				position[1] -= step;
				break;
		}
	}

	/** Attaches the interval; it starts from the node's current position. */
	public void setInterval(Interval interval) {
		interval.setNode(this);
		intervals.add(interval);
	}

	/** Detaches the interval (the flag changes nothing here). */
	public void removeInterval(Interval interval, boolean flag) {
		intervals.remove(interval);
	}

	ArrayList<Interval> getIntervals() {
		return intervals;
	}
}
