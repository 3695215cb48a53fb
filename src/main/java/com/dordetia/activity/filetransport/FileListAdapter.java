/*
 * Backs the file browser's ListView with a mutable list of FileItem rows. The browser fills and
 * sorts that list directly through getItems and then calls notifyDataSetChanged. Each folder row
 * shows its name, its visible file and folder counts and a visible badge. Each file row shows its
 * name, its last-modified text and a hidden badge. Recycled rows reuse the ViewHolder stored in
 * their view tag.
 */
package com.dordetia.activity.filetransport;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetia.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来表示一个文件列表对象.
 *
 */
public class FileListAdapter extends BaseAdapter {
    //当前activity对象
    private Activity activity = null;
    //文件条目列表
    private List<FileItem> items;
    //文件夹图标
    private Drawable folderIcon;
    //文件图标
    private Drawable folderIconAlt;

    /**
     * Both drawables are loaded once here and reused for every row.
     */
    public FileListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<FileItem>();

        folderIcon = activity.getResources().getDrawable(R.drawable.folder);
        folderIconAlt = activity.getResources().getDrawable(R.drawable.folder);
    }

    /**
     * Returns the live list rather than a copy. Changes made through it reach getCount and
     * getView, but the ListView redraws only after notifyDataSetChanged.
     */
    public List<FileItem> getItems() {
        return items;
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
        // The position doubles as the id, so ids change whenever the list is reloaded or
        // re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle. One is inflated and its child views
        // are cached in a holder tag, so later calls skip findViewById.
        View v = convertView;
        ViewHolder holder;
        //如果hodler没有内容
        if (v == null) {
            //加载file_viewer
            v = LayoutInflater.from(activity).inflate(R.layout.file_viewer, null);
            holder = new ViewHolder();
            //设置文件名称组件
            holder.name = (TextView) v.findViewById(R.id.file_name);
            //设置文件文件描述组件
            holder.description = (TextView) v.findViewById(R.id.file_description);
            //设置文件图标
            holder.icon = (ImageView) v.findViewById(R.id.file_image);
            //设置frame对象
            holder.frame = (RelativeLayout) v.findViewById(R.id.viewer_frame);
            holder.badge = (ImageView) v.findViewById(R.id.iv);
            //reset tag
            v.setTag(holder);
        } else {
            // A recycled view always carries a ViewHolder tag, because every row inflated above
            // gets one.
            holder = (ViewHolder) v.getTag();
        }
        //便利出fileItem
        FileItem fileItem = items.get(position);
        //设置文件名称
        holder.name.setText(fileItem.getName());

        // Icon, description and badge visibility are set in both branches, because a recycled row
        // may have last shown the other kind of item.
        if (fileItem.isFolder()) {
            //如果该fileItem为文件夹，显示文件夹图标
            holder.icon.setImageDrawable(folderIcon);
            //文件文件夹数目描述
            holder.description.setText("文件：" + fileItem.getFileCount() + ".  文件夹：" + fileItem.getFolderCount());
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            //如果是文件，显示文件副图标
            holder.icon.setImageDrawable(folderIconAlt);
            //文件最近修改日期
            holder.description.setText(fileItem.getLastModified());
            holder.badge.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    class ViewHolder {

        ImageView icon;
        TextView name;
        TextView description;
        RelativeLayout frame;
        ImageView badge;
    }
}
