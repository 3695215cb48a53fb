/*
 * Models one cell of a gesture-lock grid: its pixel bounds, the centre derived from them, its
 * index and an ImageView whose picture follows the node's state. Callers hit-test against the
 * bounds or centre and call setState to repaint the node as normal, selected or failed. Equality
 * and hashing use only the four bounds and the view, so two nodes are equal when they cover the
 * same rectangle with the same view.
 */
package com.dordetia.activity.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dordetia.activity.R;
import com.dordetia.util.AppUtil;

public class GestureNode {

    private int leftX;// 节点中心的左边

    private int rightX;// 节点中心的右边

    private int topY;

    private int bottomY;

    private int centerX;// 中心的X坐标

    private int centerY;// 中心的Y坐标

    private int index;// 节点的索引值

    private int state;// 当前圆圈的状态 0:正常 1:选中 2:失败

    private ImageView nodeView;

    private Context context;

    public GestureNode(int leftX, int rightX, int topY, int bottomY,
                       ImageView nodeView, int index, Context context) {
        super();
        this.context = context;
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.nodeView = nodeView;
        // Integer midpoint that truncates toward zero; for example leftX 101 and rightX 200 give a
        // centerX of 150.
        this.centerX = (rightX + leftX) / 2;
        this.centerY = (bottomY + topY) / 2;
        this.index = index;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getState() {
        return state;
    }

    /**
     * Stores any value, but only 0, 1 and 2 swap the picture; any other value is kept as the state
     * while the view keeps its previous image.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
        case 0:
            // A fresh bitmap is decoded on every call, even when the state has not changed.
            Bitmap b0 = AppUtil.decodeRawBitmap(context,
                    R.drawable.gesture_node_normal);
            nodeView.setImageBitmap(b0);

            break;
        case 1:
            Bitmap b1 = AppUtil.decodeRawBitmap(context,
                    R.drawable.gesture_node_pressed);
            nodeView.setImageBitmap(b1);
            break;
        case 2:
            Bitmap b2 = AppUtil.decodeRawBitmap(context,
                    R.drawable.gesture_node_wrong);
            nodeView.setImageBitmap(b2);

            break;

        default:
            break;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Hashes the same five fields that equals compares; centre, index, state and context are left
     * out, so nodes stay equal after setState.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + bottomY;
        result = prime * result
                + ((nodeView == null) ? 0 : nodeView.hashCode());
        result = prime * result + leftX;
        result = prime * result + rightX;
        result = prime * result + topY;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GestureNode other = (GestureNode) obj;
        if (bottomY != other.bottomY)
            return false;
        if (nodeView == null) {
            if (other.nodeView != null)
                return false;
        } else if (!nodeView.equals(other.nodeView))
            return false;
        if (leftX != other.leftX)
            return false;
        if (rightX != other.rightX)
            return false;
        if (topY != other.topY)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // The label reads "Point" and omits the centre, index and state.
        return "Point [leftX=" + leftX + ", rightX=" + rightX + ", topY="
                + topY + ", bottomY=" + bottomY + "]";
    }

}
