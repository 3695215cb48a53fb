/*
 * A Dialog that uses the CustomTipDialog style by default and is cancelable and closable by an
 * outside touch. When created, its window is sized to its content and centered. It overrides both
 * cancel setters to record their values in fields.
 */
package com.dordetia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dordetia.jsoa.R;

public class TipDialog extends Dialog {

    private Context context;
    boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean outsideTouchSet;

    public TipDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        // Runs through the overridden setters, so the fields and the underlying Dialog agree from
        // construction onward.
        applyDefaults();
    }

    public TipDialog(Context context) {
        this(context, R.style.CustomTipDialog);
    }

    private void applyDefaults() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutWindow();
    }

    /**
     * getWindow can return null, and then the layout change is skipped. Otherwise the width
     * becomes WRAP_CONTENT and the gravity CENTER.
     */
    private void layoutWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        this.cancelable = flag;
    }


    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Turning on outside-touch cancel also sets the cancelable field true. This matches
        // Dialog, which becomes cancelable when outside-touch cancel is enabled.
        if (cancel && !cancelable) {
            cancelable = true;
        }
        canceledOnTouchOutside = cancel;
        outsideTouchSet = true;
    }

    @Override
    public void show() {
        super.show();
    }

}
