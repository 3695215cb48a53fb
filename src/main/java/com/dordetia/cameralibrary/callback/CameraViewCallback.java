/*
 * Declares five callbacks that a camera view's host implements, passing bitmaps, a URL, integer
 * state codes and focus coordinates.
 */
package com.dordetia.cameralibrary.callback;

import android.graphics.Bitmap;

public interface CameraViewCallback {
    void playVideo(Bitmap bitmap, String url);

    void confirmState(int type);

    void showPicture(Bitmap bitmap, boolean isVertical);

    void resetState(int type);

    boolean handlerFoucs(float x, float y);
}
