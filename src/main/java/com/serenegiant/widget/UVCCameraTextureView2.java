/*
 * A TextureView that, once given a positive aspect ratio, trims one measured dimension so its
 * content area inside the padding matches that ratio. The constructor registers the view as its
 * own SurfaceTextureListener, so surfaceReady and the per-frame call into the optional video
 * encoder both depend on those callbacks. setAspectRatio stores a new ratio and requests layout,
 * which runs onMeasure again with it.
 */
package com.serenegiant.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * change the view size with keeping the specified aspect ratio.
 * if you set this view with in a FrameLayout and set property "android:layout_gravity="center",
 * this view try to expand to fill the parent as much as possible
 * dependently on the aspect ratio.
 * and you can call #setAspectRatio(double) to
 * change this ratio.
 *
 */
public class UVCCameraTextureView2 extends TextureView implements TextureView.SurfaceTextureListener, b {
	/**
	 * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed.
	 */
	private boolean surfaceReady;
	private com.serenegiant.a.b videoEncoder;	// 録画用

//================================================================================
	public UVCCameraTextureView2(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
  		// Without this registration none of the surface callbacks below would run.
  		setSurfaceTextureListener(this);
	}

	public UVCCameraTextureView2(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	public void a() {
	}

//================================================================================
	private double aspectRatio = -1.0;
	public void setAspectRatio(final double ratio) {
		// Negative ratios are rejected; zero is accepted but, like the initial -1, leaves
		// measuring unchanged because onMeasure acts only on positive values.
		if (ratio < 0) {
			throw new IllegalArgumentException();
		}
		if (this.aspectRatio != ratio) {
			this.aspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio > 0) {
			int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
			int initialHeight = MeasureSpec.getSize(heightMeasureSpec);
			final int horizontalPadding = getPaddingLeft() + getPaddingRight();
			final int verticalPadding = getPaddingTop() + getPaddingBottom();
			initialWidth -= horizontalPadding;
			initialHeight -= verticalPadding;

			final double viewAspectRatio = (double)initialWidth / initialHeight;
			// Relative mismatch between the wanted and the available ratio, ignored within 1%;
			// e.g. ratio 1.778 in a 1000x1000 content area gives 0.778, so width is kept and
			// height becomes (int)(1000 / 1.778) = 562.
			final double aspectDiff = aspectRatio / viewAspectRatio - 1;
			if (Math.abs(aspectDiff) > 0.01) {
				if (aspectDiff > 0) {
					// width priority, decrease height
					initialHeight = (int) (initialWidth / aspectRatio);
				} else {
					// height priority, decrease width
					initialWidth = (int) (initialHeight * aspectRatio);
				}
				// Padding was removed before the ratio math and is added back so the final size
				// includes it.
				initialWidth += horizontalPadding;
				initialHeight += verticalPadding;
				// EXACTLY makes super.onMeasure take the adjusted sizes as they are.
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

//================================================================================
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture st, int width, int height) {
   		surfaceReady = true;
    }

	@Override
	public void onSurfaceTextureSizeChanged(final SurfaceTexture st, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture st) {
    	surfaceReady = false;
        // Returning true leaves releasing the SurfaceTexture to the TextureView.
        return true;
    }

	@Override
	public void onSurfaceTextureUpdated(final SurfaceTexture st) {
        // Each new frame on the texture calls e() on the encoder, if one has been set.
        if (videoEncoder != null) {
            videoEncoder.e();
        }
	}

	public void setVideoEncoder(final com.serenegiant.a.b encoder) {
		videoEncoder = encoder;
	}

	@Override
    public Bitmap b() {
		return null;
	}	
}
