/*
 * Detects the soft keyboard appearing or disappearing by comparing each new measured height with
 * the height from the previous layout, and reports the change to one registered listener.
 */
package com.dordetia.jsoa.activity.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.RelativeLayout;

public class  KeyboardLayout extends RelativeLayout {

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, or the cast fails; the screen height taken here sets
        // the threshold for hiding.
        Display localDisplay = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        screenWidth = localDisplay.getWidth();
        screenHeight = localDisplay.getHeight();
    }

    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;
    private int screenHeight = 0;//屏幕高度
    private int screenWidth = 0;
    private IOnKeyboardStateChangedListener mListener;

    public interface IOnKeyboardStateChangedListener {
        public void onKeyBoardStateChange(int state);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // getHeight() still holds the previous layout's height, so a drop means the keyboard took
        // space. On a 1280-pixel screen the threshold is 320: growing from 700 to 1200 (by 500)
        // reports HIDE, while growing from 1000 to 1200 reports nothing. On the first pass
        // getHeight() is 0, so any height above a quarter of the screen reports HIDE.
        int measureHeight = getHeight();
        if (measureHeight > heightSize) {
            //表明当前软键盘一定处于显示之中
            if (mListener != null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
            }
        } else if (measureHeight != heightSize && heightSize - measureHeight > (screenHeight / 4) && mListener != null) {
            //高度增加超过屏幕的四分之一，软键盘已隐藏
            mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
