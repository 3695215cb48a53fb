package com.dordetia.mediastream;

import android.os.Build;

/**
 * Checks on the platform level and the device's build strings.
 */
public class Version {

	public static int sdk() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean sdkAboveOrEqual(int value) {
		return Build.VERSION.SDK_INT >= value;
	}

	public static boolean sdkStrictlyAbove(int value) {
		return Build.VERSION.SDK_INT > value;
	}

	public static boolean sdkStrictlyBelow(int value) {
		return Build.VERSION.SDK_INT < value;
	}

	public static String model() {
		return Build.MODEL;
	}

	public static String display() {
		return Build.DISPLAY;
	}

	/** True when Build.MODEL holds the given text, e.g. "CH2000". */
	public static boolean buildModelContainsVersion(String text) {
		return Build.MODEL != null && Build.MODEL.contains(text);
	}
}
