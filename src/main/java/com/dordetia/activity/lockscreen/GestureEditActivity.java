package com.dordetia.activity.lockscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.BasePreferenceActivity;
import com.dordetia.activity.R;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码：在 3×3 的点上画两次相同的图案，存入 passWd（点的序号 0-8 依次相连）。
 * Extends Activity, not BaseActivity, so the lock redirect in BaseActivity.onResume does not
 * start this screen again over itself.
 */
public class GestureEditActivity extends Activity implements View.OnTouchListener {

    protected static final int MIN_NODES = 4;

    protected SharedPreferences prefs;
    protected TextView hintText;
    private final List<ImageView> nodeViews = new ArrayList<ImageView>();
    private final List<GestureNode> nodes = new ArrayList<GestureNode>();
    private final List<GestureNode> path = new ArrayList<GestureNode>();
    private final Handler handler = new Handler();
    private String firstPattern = null;

    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            resetNodes();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_lock);
        prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        hintText = (TextView) findViewById(R.id.gesture_hint);
        hintText.setText(getFirstHint());
        LinearLayout panel = (LinearLayout) findViewById(R.id.gesture_panel);
        for (int row = 0; row < 3; row++) {
            LinearLayout rowLayout = new LinearLayout(this);
            panel.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            for (int col = 0; col < 3; col++) {
                ImageView nodeView = new ImageView(this);
                nodeView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                nodeView.setImageResource(R.drawable.gesture_node_normal);
                rowLayout.addView(nodeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                nodeViews.add(nodeView);
            }
        }
        panel.setOnTouchListener(this);
    }

    protected int getFirstHint() {
        return R.string.gesture_draw_new;
    }

    /**
     * 一次画完后调用，pattern 为依次经过的点的序号
     */
    protected void onPatternDrawn(String pattern) {
        if (pattern.length() < MIN_NODES) {
            showWrong(R.string.gesture_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            hintText.setText(R.string.gesture_draw_again);
            resetNodes();
        } else if (firstPattern.equals(pattern)) {
            prefs.edit().putString("passWd", pattern).commit();
            unlock();
        } else {
            firstPattern = null;
            showWrong(R.string.gesture_not_match);
        }
    }

    /**
     * 解锁：两个基类的标记都置上，清除 ifHomeKey，关闭本界面
     */
    protected void unlock() {
        BaseActivity.gestureUnlocked = true;
        BasePreferenceActivity.gestureUnlocked = true;
        JsoaGlobalVar.ifHomeKey = false;
        finish();
    }

    protected void showWrong(int hintRes) {
        for (GestureNode node : path) {
            node.setState(2);
        }
        hintText.setText(hintRes);
        handler.postDelayed(resetTask, 1000);
    }

    private void resetNodes() {
        for (GestureNode node : nodes) {
            node.setState(0);
        }
        path.clear();
    }

    /**
     * 布局完成后才有位置，按下时计算各点在面板中的范围
     */
    private void locateNodes() {
        nodes.clear();
        for (int i = 0; i < nodeViews.size(); i++) {
            ImageView nodeView = nodeViews.get(i);
            View row = (View) nodeView.getParent();
            int left = nodeView.getLeft();
            int top = row.getTop() + nodeView.getTop();
            nodes.add(new GestureNode(left, left + nodeView.getWidth(), top, top + nodeView.getHeight(), nodeView, i, this));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            handler.removeCallbacks(resetTask);
            locateNodes();
            resetNodes();
            addNodeAt(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            addNodeAt(x, y);
            break;
        case MotionEvent.ACTION_UP:
            if (!path.isEmpty()) {
                StringBuilder pattern = new StringBuilder();
                for (GestureNode node : path) {
                    pattern.append(node.getIndex());
                }
                onPatternDrawn(pattern.toString());
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void addNodeAt(int x, int y) {
        for (GestureNode node : nodes) {
            if (x >= node.getLeftX() && x <= node.getRightX() && y >= node.getTopY() && y <= node.getBottomY()
                    && !path.contains(node)) {
                node.setState(1);
                path.add(node);
                return;
            }
        }
    }
}
