// Stand-in for the DroidEngine library: what the engine found out about the device.
package com.obsator.droidengine.utility;

import android.content.Context;

public final class DeviceConfiguration {
	public static int densityDPI;
	/**
	 * The stand-in stands for a device with hardware GL.
	 */
	public static boolean hasHWGL = true;

	private DeviceConfiguration() {}

	public static void init(Context context) {
		densityDPI = context.getResources().getDisplayMetrics().densityDpi;
	}
}
