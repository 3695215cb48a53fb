package com.dordetia.activity.lockscreen;

import com.dordetia.activity.R;

/**
 * 手势解锁：画出的图案与 passWd 相同则解锁并关闭；返回键不能绕过，只把应用退到后台。
 */
public class GestureVerifyActivity extends GestureEditActivity {

    @Override
    protected int getFirstHint() {
        return R.string.gesture_draw_verify;
    }

    @Override
    protected void onPatternDrawn(String pattern) {
        if (pattern.equals(prefs.getString("passWd", ""))) {
            unlock();
        } else {
            showWrong(R.string.gesture_wrong);
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
