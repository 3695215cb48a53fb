/*
 * Feeds DiscoveryItem rows to a ListView, inflating one discovery_list_item layout per new row and
 * reusing recycled views through a tagged ViewHolder. refreshItem redraws a single row in place by
 * running getView again on the child view that currently shows it.
 */
package com.dordetia.activity.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.activity.R;

import java.util.List;

public class DiscoveryListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DiscoveryItem> items = null;

    public DiscoveryListAdapter(Context context, List<DiscoveryItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Only swaps the reference; the ListView redraws once notifyDataSetChanged is called.
     */
    public void setItems(List<DiscoveryItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an id follows the slot rather than the item when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means a new row: its subviews are looked up once and stored in the
        // tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.discovery_list_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.discovery_list_tv);
            holder.icon = (ImageView) convertView.findViewById(R.id.discovery_list_icon);
            holder.newBadge = (ImageView) convertView.findViewById(R.id.new_discovery_list_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DiscoveryItem item = items.get(position);
        holder.title.setText(item.getName());
        holder.icon.setImageDrawable(item.getIcon());

        holder.newBadge.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    public void refreshItem(ListView listview, int index) {
        int visibleFirstPosi = listview.getFirstVisiblePosition();
        int visibleLastPosi = listview.getLastVisiblePosition();
        if (index >= visibleFirstPosi && index <= visibleLastPosi) {
            // Children are indexed from the first visible row, so with first visible 5 and index 7
            // the child at 2 is rebound; rows off screen are skipped because getView runs again
            // when they scroll in.
            View view = listview.getChildAt(index - visibleFirstPosi);
            this.getView(index, view, listview);
        }
    }

    public final class ViewHolder {
        public TextView title;
        public ImageView icon;
        public ImageView newBadge;
    }
}
