package com.dordetia.compat;

import android.os.Build;

public class SdkVersion {
	/**
	 * Read once, when the class loads; the device SDK level does not change while the app runs.
	 */
	private static final int sdkInt = Build.VERSION.SDK_INT;

	public static final boolean isSdkAtLeast(int sdk)
	{
		return sdkInt >= sdk;
	}
}
