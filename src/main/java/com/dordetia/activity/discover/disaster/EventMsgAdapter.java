/*
 * Cursor adapter for disaster report rows that shows upload state, description, formatted time and
 * the row id, plus a checkbox in select mode drawn from an id-to-checked map. The map is filled
 * with false for every row when the adapter is built and is handed out live.
 * DisasterListController toggles entries in it and then calls notifyDataSetChanged to redraw.
 * newView stores the row's subviews in a ViewHolder tag that bindView reads back.
 */
package com.dordetia.activity.discover.disaster;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.dordetia.activity.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class EventMsgAdapter extends ResourceCursorAdapter {
    /**
     * One formatter per adapter, used only from bindView.
     */
    private SimpleDateFormat dateFormat =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean selectMode = false;
    private HashMap<Long, Boolean> checkedMap;
    private Drawable uncheckedIcon;
    private Drawable checkedIcon;
    private Context context;
    
    public EventMsgAdapter(Context context, Cursor cursor) {
        super(context, R.layout.event_msg_item, cursor);
        this.context = context;
        
        checkedMap = new HashMap<Long, Boolean>();
        uncheckedIcon =
            context.getResources().getDrawable(R.drawable.check_box_normal);
        checkedIcon =
            context.getResources().getDrawable(R.drawable.check_box_down);
        
        // Walks the whole cursor once, leaving it after the last row; the adapter moves it to each
        // position again before binding.
        initCheckedMap(cursor);
        
    }
    
    private void initCheckedMap(Cursor cursor) {
        // With an empty cursor isAfterLast is already true, so no entries are added; the cursor
        // must not be null.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            
            checkedMap.put(id, false);
            cursor.moveToNext();
        }
    }
    
    /**
     * The live map is returned, not a copy, so caller changes show on the next bind.
     */
    public HashMap<Long, Boolean> getCheckedMap() {
        return checkedMap;
    }
    
    public boolean isSelectMode() {
        return selectMode;
    }
    
    public void setSelectMode(boolean mode) {
        this.selectMode = mode;
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)view.getTag();
        
        int uploadStatus =
            cursor.getInt(cursor.getColumnIndex("UPLOADSTATUS"));
        // 0 and 2 read as not reported, and 1 and 3 as reported. Any other value leaves whatever
        // text a recycled view already had.
        if (uploadStatus == 0 || uploadStatus == 2) {
        	holder.stateText.setText("未上报");
        } else if (uploadStatus == 1 || uploadStatus == 3) {
        	holder.stateText.setText("已上报");
        }
        
        String desInfo = cursor.getString(cursor.getColumnIndex("DESINFO"));
        // DESINFO must be non-null; an empty value shows a placeholder.
        if (desInfo.equals("")) {
            holder.stageText.setText("待添加现场描述");
        } else {
            holder.stageText.setText(desInfo);
        }
        
        long dateTime = cursor.getLong(cursor.getColumnIndex("DATETIME"));
        // The long is boxed and read as milliseconds since the epoch, so 0 prints the epoch start
        // in the device's default time zone.
        String time = dateFormat.format(dateTime);
        holder.timeText.setText(time);
        
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // The controller reads this hidden text to learn which row was clicked.
        holder.idText.setText("" + id);
        
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Unboxing needs a map entry for this id, which only rows present at construction
            // have.
            if (checkedMap.get(id)) {
                holder.checkBox.setImageDrawable(checkedIcon);
            } else {
                holder.checkBox.setImageDrawable(uncheckedIcon);
            }
        } else {
            // Background and text colour are set only outside select mode. Statuses 2 and 3 are
            // greyed, the same rows the controller will not open.
            holder.checkBox.setVisibility(View.GONE);
            
            if (uploadStatus == 2 || uploadStatus == 3) {
                holder.rootLayout.setBackgroundColor(context.getResources()
                    .getColor(R.color.gray_lightly));
                holder.stageText.setTextColor(context.getResources()
                    .getColor(R.color.gray_upgrade));
            } else {
                holder.rootLayout.setBackgroundColor(context.getResources()
                    .getColor(R.color.transparent));
                holder.stageText.setTextColor(
                    context.getResources().getColor(R.color.black));
                
            }
        }
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        
        ViewHolder holder = new ViewHolder();
        holder.rootLayout = (RelativeLayout)view
            .findViewById(R.id.rl_event_msg_item);
        holder.stateText = (TextView)view.findViewById(R.id.event_msg_state);
        holder.stageText = (TextView)view.findViewById(R.id.event_msg_stage);
        holder.timeText = (TextView)view.findViewById(R.id.event_msg_time);
        holder.idText = (TextView)view.findViewById(R.id.event_msg_id);
        holder.checkBox = (ImageView)view.findViewById(R.id.check_delete);
        
        view.setTag(holder);
        
        return view;
    }
    
    public static final class ViewHolder {
        RelativeLayout rootLayout;
        TextView stateText;
        TextView stageText;
        TextView timeText;
        TextView idText;
        ImageView checkBox;
    }
    
}
