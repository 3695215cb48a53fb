// Stand-in for the Baidu map SDK's SDKInitializer: the SDK-wide start-up (keeps the application
// context) and the coordinate type map positions are given in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;
	private static CoordType coordType = CoordType.BD09LL;

	public static synchronized void initialize(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized void setCoordType(CoordType type) {
		coordType = type;
	}
}
