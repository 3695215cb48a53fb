// Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker icon, a bitmap or a
// drawable resource (drawn by the MapView with its own resources).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	Bitmap bitmap;
	final int resId;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.resId = 0;
	}

	BitmapDescriptor(int resId) {
		this.bitmap = null;
		this.resId = resId;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
