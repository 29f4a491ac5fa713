// Stand-in for the DroidEngine library: reads a scene file of res/xml and appends its nodes under
// SceneGraph.root.
//
// Format: the document element's x, y place the camera (its z is kept); each element below it is
// a node named after the element, its child elements are its children. Attributes:
//   x, y, z          local position; s uniform scale
//   w, h             half-extents of the geometry (h defaults to w, w to 1)
//   sprite           "anim:drawable:texW:texH:frameW:frameH:fps,anim,..." (a missing or empty
//                    field repeats the previous animation's), facing right
//   image, parallax  a drawable name
//   hidden           present: the node starts hidden
//   n, dx, dy        n copies, each moved by dx, dy from the last (children go to the last one)
//   use              takes the attributes of the <def id=".."> of that id, for those it lacks
//   any other        a tag of the node, its value a string
// A <def id=".."> element is no node: it only holds attributes for "use".
package com.obsator.droidengine.import_export;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.obsator.droidengine.graphics.Camera;
import com.obsator.droidengine.graphics.Node;
import com.obsator.droidengine.graphics.SceneGraph;
import com.obsator.droidengine.graphics.primitive.Image;
import com.obsator.droidengine.graphics.primitive.Parallax;
import com.obsator.droidengine.graphics.primitive.Sprite;
import com.obsator.droidengine.utility.Animation;

public class XmlReader {
	private static final List<String> RESERVED = Arrays.asList("x", "y", "z", "s", "w", "h", "sprite",
			"image", "parallax", "hidden", "n", "dx", "dy", "use");

	private Context context;
	private int input;
	private HashMap<String, HashMap<String, String>> defs = new HashMap<String, HashMap<String, String>>();

	public XmlReader(Context context) {
		this.context = context;
	}

	public void setInput(int xmlResId) {
		input = xmlResId;
	}

	public void parse() {
		XmlResourceParser p = context.getResources().getXml(input);
		// the node each open element adds its children to (null under a def)
		ArrayList<Node> open = new ArrayList<Node>();
		defs.clear();
		try {
			for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e == XmlPullParser.END_TAG) {
					open.remove(open.size() - 1);
				} else if (e == XmlPullParser.START_TAG) {
					HashMap<String, String> a = new HashMap<String, String>();
					for (int i = 0; i < p.getAttributeCount(); i++)
						a.put(p.getAttributeName(i), p.getAttributeValue(i));
					Node parent = open.isEmpty() ? null : open.get(open.size() - 1);
					if (open.isEmpty()) {
						float[] cam = Camera.getPosition();
						cam[0] = number(a, "x", 0);
						cam[1] = number(a, "y", 0);
						Camera.setPosition(cam);
						parent = SceneGraph.root;
					} else if (p.getName().equals("def")) {
						defs.put(a.remove("id"), a);
						parent = null;
					} else if (parent != null) {
						if (a.containsKey("use")) {
							HashMap<String, String> d = new HashMap<String, String>(defs.get(a.get("use")));
							d.putAll(a);
							a = d;
						}
						Node n = null;
						for (int i = 0, count = (int) number(a, "n", 1); i < count; i++)
							parent.addChild(n = node(p.getName(), a, i));
						parent = n;
					}
					open.add(parent);
				}
			}
		} catch (XmlPullParserException | IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			p.close();
		}
	}

	/** The i-th copy of the node an element describes. */
	private Node node(String name, HashMap<String, String> a, int i) {
		Node n = new Node(name);
		n.setPosition(number(a, "x", 0) + i * number(a, "dx", 0), number(a, "y", 0) + i * number(a, "dy", 0),
				number(a, "z", 0));
		float s = number(a, "s", 1);
		n.setScale(true, s, s, s);
		float w = number(a, "w", 1), h = number(a, "h", w);
		if (a.containsKey("sprite"))
			n.setGeom(new Sprite(name, animations(a.get("sprite")), 12, w, h));
		else if (a.containsKey("image"))
			n.setGeom(new Image(name, drawable(a.get("image")), w, h));
		else if (a.containsKey("parallax"))
			n.setGeom(new Parallax(name, drawable(a.get("parallax")), 1));
		for (Map.Entry<String, String> t : a.entrySet()) {
			if (!RESERVED.contains(t.getKey()))
				n.setTag(t.getKey(), t.getValue());
		}
		if (a.containsKey("hidden"))
			n.hide();
		return n;
	}

	private Animation[] animations(String spec) {
		String[] list = spec.split(",");
		Animation[] anims = new Animation[list.length];
		String[] f = new String[7];
		for (int i = 0; i < list.length; i++) {
			String[] g = list[i].split(":");
			for (int j = 0; j < g.length; j++) {
				if (g[j].length() > 0)
					f[j] = g[j];
			}
			anims[i] = new Animation(f[0], drawable(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
					Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6]));
		}
		return anims;
	}

	private int drawable(String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private static float number(HashMap<String, String> a, String key, float fallback) {
		String v = a.get(key);
		return v == null ? fallback : Float.parseFloat(v);
	}
}
