// Stand-in for the DroidEngine library: the message bus between the game's parts.
package com.obsator.droidengine.core;

import java.util.ArrayList;
import java.util.HashMap;

import android.os.Bundle;

/**
 * Delivers a message synchronously, in registration order, with the same Bundle to every
 * receiver. Each delivery walks a copy of the list, so receivers may register or unregister
 * while it runs.
 */
public final class Messenger {
	private static final HashMap<String, ArrayList<MessengerReceiver>> receivers = new HashMap<String, ArrayList<MessengerReceiver>>();

	private Messenger() {}

	public static synchronized void register(String msg, MessengerReceiver r) {
		ArrayList<MessengerReceiver> list = receivers.get(msg);
		if (list == null) {
			list = new ArrayList<MessengerReceiver>();
			receivers.put(msg, list);
		}
		if (!list.contains(r))
			list.add(r);
	}

	/**
	 * A null receiver removes nothing.
	 */
	public static synchronized void unregister(String msg, MessengerReceiver r) {
		ArrayList<MessengerReceiver> list = receivers.get(msg);
		if (list != null)
			list.remove(r);
	}

	public static void send(String msg, Bundle data) {
		ArrayList<MessengerReceiver> list;
		synchronized (Messenger.class) {
			ArrayList<MessengerReceiver> registered = receivers.get(msg);
			if (registered == null)
				return;
			list = new ArrayList<MessengerReceiver>(registered);
		}
		for (MessengerReceiver r : list)
			r.receive(msg, data);
	}
}
