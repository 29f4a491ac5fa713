// Stand-in for the DroidEngine library: what a Messenger receiver implements.
package com.obsator.droidengine.core;

import android.os.Bundle;

public interface MessengerReceiver {
	void receive(String msg, Bundle data);
}
