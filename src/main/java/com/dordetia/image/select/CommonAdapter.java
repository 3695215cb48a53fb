/*
 * A generic list adapter. getView obtains a ViewHolder for the row, reusing the holder stored on
 * convertView when there is one, then passes it with the item at that position to the subclass's
 * convert to fill in the row.
 */
package com.dordetia.image.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected final int layoutRes;
    protected List<T> items;

    public CommonAdapter(Context context, List<T> items, int layoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The list is kept by reference, so later changes a caller makes to it show up once the
        // list view is told to refresh.
        this.items = items;
        this.layoutRes = layoutRes;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        // convert runs for every row, recycled ones included, so it must set every view it touches
        // or old values remain.
        convert(viewHolder, getItem(position));
        return viewHolder.getItemView();
    }

    private ViewHolder getViewHolder(int position, View convertView,
                                     ViewGroup parent) {
        return ViewHolder.obtain(context, convertView, parent,
                layoutRes, position);
    }

    public abstract void convert(ViewHolder vh, T item);

}
