// Stand-in for the memory-leak watcher library under the names activity.MyApplication uses (the
// jsoa MyApplication reaches the same library through com.d.a.a_2, which does the work here).
// isEnabled(Context) tells whether this is the watcher's own analysis process (false in the app's
// process, so start-up goes on); getConfig(Application) starts watching destroyed activities.
package com.app.setup;

import android.app.Application;
import android.content.Context;

public final class AppInitHelper {

	private AppInitHelper() {
	}

	public static boolean isEnabled(Context context) {
		return com.d.a.a_2.a(context);
	}

	public static void getConfig(Application application) {
		com.d.a.a_2.a(application);
	}
}
