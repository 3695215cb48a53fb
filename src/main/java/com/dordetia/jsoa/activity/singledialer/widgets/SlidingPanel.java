/*
 * Positions the drawer handle by hand after the normal SlidingDrawer layout, overriding where the
 * superclass put it.
 */
package com.dordetia.jsoa.activity.singledialer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class SlidingPanel extends SlidingDrawer {

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The superclass runs first so the handle is already measured; this override then moves
		// only the handle.
		super.onLayout(changed, l, t, r, b);
		int width = r - l;
		int height = b - t;
		View handle = getHandle();
		int handleWidth = handle.getMeasuredWidth();
		int handleHeight = handle.getMeasuredHeight();
		float density = getContent().getResources().getDisplayMetrics().density;

		// 关闭时把手靠右，打开时靠左；距底部12dp
		int handleLeft;
		if (isOpened()) {
			handleLeft = 0;
		} else {
			// For example, width 480 and handle width 60 put the closed handle at x = 420, flush
			// with the right edge.
			handleLeft = width - handleWidth;
		}
		// With height 800, handle height 100 and density 2, the 12dp margin is 24px, so handleTop
		// = 800 - 100 - 24 = 676.
		int handleTop = height - handleHeight
				- (int) (12.0F * density);
		handle.layout(handleLeft, handleTop, handleLeft + handleWidth,
				handleTop + handleHeight);
	}
}
