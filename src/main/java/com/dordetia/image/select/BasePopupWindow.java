/*
 * Base class for list popups. The constructor wires up the content view, the shared data list and
 * dismiss-on-outside-touch, then calls the subclass hooks initViews, initData and initListeners in
 * that order. These hooks run inside the superclass constructor, before the subclass's field
 * initializers, so any field they assign must not have an initializer.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * description: PopupWindow基类
 */

public abstract class BasePopupWindow<T> extends PopupWindow {

    protected View anchorView;
    protected Context context;
    protected List<T> items;

    public BasePopupWindow(View recyclerView, int width, int height, boolean focusable,
                           List<T> datas) {
        this(recyclerView, width, height, focusable, datas, new Object[0]);
    }

    public BasePopupWindow(View recyclerView, int width, int height, boolean focusable,
                           List<T> datas, Object... args) {
        super(recyclerView, width, height, focusable);
        // This field holds the popup's content view, which is passed to PopupWindow as such, and
        // findView searches inside it.
        this.anchorView = recyclerView;
        this.context = recyclerView.getContext();

        // When datas is null, items stays null.
        if (datas != null)
            this.items = datas;

        // The shorter constructor passes an empty array, so setupArgs runs only when a caller
        // supplies extra arguments.
        if (args != null && args.length > 0)
            setupArgs(args);

        //设置透明背景，不然点击外部的时候，popupwindow没法消失
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                // Only outside touches are consumed; returning false for every other event lets
                // the popup handle it normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    handled = true;
                }

                return handled;
            }
        });

        initViews();
        initData();
        initListeners();

    }

    public View findView(int id) {
        return anchorView.findViewById(id);
    }

    public abstract void initViews();

    /**
     * 处理构造时的参数
     */
    protected abstract void setupArgs(Object... args);

    public abstract void initData();

    public abstract void initListeners();
}
