// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes marker icons.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDescriptor(bitmap);
	}

	/** A drawable resource of the app, drawn at its intrinsic size. */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
