// Stand-in for the DroidEngine library: one collision, an active bound against the bounds of
// another node that it meets. Equality is identity.
package com.obsator.droidengine.graphics;

import java.util.ArrayList;

import com.obsator.droidengine.graphics.bounding.BoundingVolume;

public class CollisionEntry {
	private BoundingVolume boundFrom;
	private Node into;
	private ArrayList<BoundingVolume> boundsInto;

	CollisionEntry(BoundingVolume boundFrom, Node into, ArrayList<BoundingVolume> boundsInto) {
		this.boundFrom = boundFrom;
		this.into = into;
		this.boundsInto = boundsInto;
	}

	public BoundingVolume getBoundFrom() {
		return boundFrom;
	}

	public Node getInto() {
		return into;
	}

	public ArrayList<BoundingVolume> getBoundsInto() {
		return boundsInto;
	}
}
