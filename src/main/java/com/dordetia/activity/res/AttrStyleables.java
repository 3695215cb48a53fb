package com.dordetia.activity.res;

import com.dordetia.activity.R;

/**
 * Attribute arrays for obtainStyledAttributes, one per custom view. The readers use the position
 * in the array as the TypedArray index. obtainStyledAttributes needs the ids in ascending order;
 * aapt numbers the attrs in the order values/attrs.xml declares them, which is the order here.
 */
public final class AttrStyleables {

    /**
     * SlideView: 0 text, 1 text size, 2 text margin left, 3 text margin top, 4 slider icon, 5
     * slider margin left, 6 slider margin top, 7 slidable length, 8 effective length, 9 effective
     * velocity.
     */
    public static final int[] SlideView = {
            R.attr.sliderText, R.attr.sliderTextSize, R.attr.sliderTextMarginLeft,
            R.attr.sliderTextMarginTop, R.attr.sliderIcon, R.attr.sliderMarginLeft,
            R.attr.sliderMarginTop, R.attr.slidableLength, R.attr.effectiveLength,
            R.attr.effectiveVelocity
    };

    /**
     * VoiceLineView: 0 bar colour, 1 bar stroke width, 2 wave colour, 3 rect width, 4 rect gap, 5
     * rect height, 6 max volume, 7 display mode (1 = rectangles), 8 sensitivity, 9 wave step.
     */
    public static final int[] voiceView = {
            R.attr.barColor, R.attr.barStrokeWidth, R.attr.waveColor, R.attr.rectWidth,
            R.attr.rectGap, R.attr.rectHeight, R.attr.maxVolume, R.attr.displayMode,
            R.attr.sensitivity, R.attr.waveStep
    };

    private AttrStyleables() {
    }
}
