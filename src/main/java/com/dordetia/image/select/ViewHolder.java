/*
 * Holds one inflated list row and caches its child views by id. obtain either creates a holder
 * that inflates the layout and tags the row with itself, or reads that tag back from a recycled
 * convertView, so the plain tag of each row view must remain the holder. The setters look views up
 * through the cache and return the holder for chaining.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * description: 通用的Viewholder
 */
public class ViewHolder {

    private View itemView;
    private int position;
    private Context context;
    //SparseArray是android里为<Interger,Object>这样的Hashmap而专门写的类
    //目的是提高效率,其核心是折半查找函数(binarySearch)
    private final SparseArray<View> views;


    private ViewHolder(Context context, ViewGroup parent, int layoutRes,
                       int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<View>();
        // Passing parent with attach set to false gives the row the parent's layout params, while
        // the list view adds the row itself.
        itemView = LayoutInflater.from(context).inflate(layoutRes, parent,
                false);
        // setTag
        itemView.setTag(this);

    }

    public static ViewHolder obtain(Context context, View convertView,
                                    ViewGroup parent, int layoutRes, int position) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, layoutRes, position);
        } else {
            // The recycled view is reused without checking which layout it came from, so every
            // position must use the same layout resource.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public View getItemView() {
        return itemView;
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // The first lookup of an id searches the row with findViewById and stores the result, and
        // later lookups read it from the SparseArray; a missing view is stored as null and
        // searched for again the next time.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    /*
    设置文字
     */
    public ViewHolder setText(int viewId, String text) {
        TextView textView = this.findView(viewId);
        textView.setText(text);
        return this;
    }

    /*
    加载图片
     */
    public ViewHolder loadImage(int viewId, int errorDraw, String url) {
        String prefix = "file://";
        // url is a local file path, and the prefix turns it into a file URI for Glide.
        String path = prefix + url;
        ImageView imageView = this.findView(viewId);
        try {
            // thumbnail(0.1f) shows a tenth-size version first, and errorDraw is shown if the load
            // fails; an IllegalArgumentException from the request is swallowed.
            Glide.with(imageView.getContext())
                    .load(path)
                    .thumbnail(0.1f)
                    .error(errorDraw)
                    .centerCrop()
                    .crossFade()
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }

        return this;
    }

    public ViewHolder loadImageResized(int viewId, int errorDraw, String url, int width, int height) {
        String prefix = "file://";
        String path = prefix + url;
        ImageView imageView = this.findView(viewId);
        try {
            // override loads the image at width by height pixels instead of at the view's measured
            // size.
            Glide.with(imageView.getContext())
                    .load(path)
                    .thumbnail(0.1f)
                    .error(errorDraw)
                    .centerCrop()
                    .crossFade()
                    .override(width, height)
                    .into(imageView);
        } catch (IllegalArgumentException e) {
        }

        return this;
    }


}
