/*
 * Reads the pixel width and height of the device's default display through the window service, and
 * reports 0 when the service or display cannot be obtained.
 */
package com.dordetia.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    /**
     * Returns null instead of casting when the context provides no window service, so the callers
     * can fall back to 0.
     */
    private static WindowManager getWindowManager(Context context) {
        Object service = context.getSystemService(Context.WINDOW_SERVICE);

        return (service == null) ? null : ((WindowManager) service);
    }
    
    private static Display getDefaultDisplay(Context context) {
        WindowManager wm = getWindowManager(context);

        return (wm == null) ? null : wm.getDefaultDisplay();
    }
    
    public static int getScreenHeight(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);

		return (dm == null) ? 0 : dm.heightPixels;
	}
    
    public static int getScreenWidth(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);

		return (dm == null) ? 0 : dm.widthPixels;
	}
    
    /**
     * Fills a new DisplayMetrics from the default display, or returns null when there is no
     * display. The height and width getters both go through this method.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics res;
        Display d = getDefaultDisplay(context);

        if (d != null) {
            res = new DisplayMetrics();

            d.getMetrics(res);
        } else
            res = null;

        return res;
    }
}
