// Stand-in for the memory-leak watcher library (its names are obfuscated in this build).
// a(Context) tells whether this process is the library's own analysis process; a(Application)
// watches destroyed activities and logs (tag "LeakWatcher") each one still reachable 5 s later,
// after a garbage collection.
package com.d.a;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public final class a_2 {
	private static final String TAG = "LeakWatcher";

	public static boolean a(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == Process.myPid()) {
					return info.processName != null && info.processName.endsWith(":leakcanary");
				}
			}
		}
		return false;
	}

	public static void a(Application application) {
		final Handler handler = new Handler(Looper.getMainLooper());
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				final WeakReference<Activity> ref = new WeakReference<Activity>(activity);
				final String name = activity.getClass().getName();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (ref.get() != null) {
							Runtime.getRuntime().gc();
						}
						if (ref.get() != null) {
							Log.w(TAG, "possible leak: " + name + " still reachable after onDestroy");
						}
					}
				}, 5000);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}
}
