/*
 * Drives the disaster report list. It loads the records matching BackResult.phone and
 * BackResult.serverback from DBHelper into an EventMsgAdapter and opens DiscoverActivity for a new
 * or existing report. A long press switches into a select mode with check-all and a confirmed
 * delete. DisasterListFragment calls its lifecycle methods and onKeyDown directly, so createView
 * must run before onStart and onResume. Selection is kept both in the adapter's id-to-checked map
 * and in selectedIds, and the handlers update the two together. Refreshes reported through the SIP
 * listener reload the list on the UI thread.
 */
package com.dordetia.activity.discover.disaster;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.activity.discover.DiscoverActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DisasterListController extends Fragment implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, GlobalSipPhoneListener.DataRefreshListener {
    private DisasterListFragment host = null;
    private RelativeLayout addReportView;
    private RelativeLayout deleteReportView;
    // 全选按钮
    private RelativeLayout checkAllView;
    private ImageView checkAllIcon;
    private ListView listView;
    private TextView emptyView;
    private DBHelper dbHelper;
    private Cursor cursor;
    private EventMsgAdapter adapter;
    private Drawable uncheckedIcon;
    private Drawable checkedIcon;
    /**
     * Reference to the adapter's own map, fetched again before each use because onResume replaces
     * the adapter.
     */
    private HashMap<Long, Boolean> checkedMap;
    /**
     * Ids of checked rows in the order they were checked; deletion works from this list, not from
     * the map.
     */
    private List<Long> selectedIds = new ArrayList<Long>();
    
    public DisasterListController(DisasterListFragment host) {
        this.host = host;
    }
    
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(
            R.layout.event_msg_upload, container, false);
        bindViews(view);
        return view;
    }
    
    private void bindViews(View view) {
        addReportView = (RelativeLayout)view.findViewById(
            R.id.add_event_report);
        addReportView.setOnClickListener(this);
        
        deleteReportView = (RelativeLayout)view
            .findViewById(R.id.delete_report);
        deleteReportView.setOnClickListener(this);
        
        checkAllView = (RelativeLayout)view.findViewById(R.id.check_all);
        checkAllView.setOnClickListener(this);
        
        checkAllIcon = (ImageView)view.findViewById(R.id.iv_check_all);
        
        listView = (ListView)view.findViewById(R.id.event_message_list);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        
        emptyView = (TextView)view.findViewById(R.id.event_report_none);
        uncheckedIcon = host.getResources().getDrawable(
            R.drawable.check_box_normal);
        checkedIcon =
            host.getResources().getDrawable(R.drawable.check_box_down);

        dbHelper = DBHelper.getInstance();
    }
    
    @Override
    public void onStart() {
        // Registered here and removed only in onDestroy, so refreshes still arrive while the
        // fragment is stopped.
        CmaSipPhoneHelper.getInstance().getGlobalListener().addDataRefreshListener(this);
    }
    
    @Override
    public void onResume() {
        // The old cursor is closed before a fresh query and a new adapter replace it; the new
        // adapter starts with every row unchecked.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
        cursor = dbHelper.getAllDisasterRecordBySip(BackResult.phone,BackResult.serverback);
        adapter = new EventMsgAdapter(host.getActivity(), cursor);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        updateEmptyView(cursor);
    }
    
    @Override
    public void onStop() {}
    
    @Override
    public void onDestroy() {
        // The field and the adapter may hold different cursors after changeCursor in deleteChecked
        // or reloadData, so both are closed.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (adapter != null) {
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
            adapter = null;
        }
        CmaSipPhoneHelper.getInstance().getGlobalListener().removeDataRefreshListener(this);
    }
    
    /**
     * Back in select mode leaves select mode, unchecks every selected id and returns true to
     * consume the key. Otherwise it forwards back to the activity and returns false. The adapter
     * must already exist, which means onResume has run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是不是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.isSelectMode()) {
                adapter.setSelectMode(false);
                adapter.notifyDataSetChanged();
                setButtonsVisibility(View.GONE);
                checkedMap = adapter.getCheckedMap();
                for (int i = 0; i < selectedIds.size(); i++) {
                    checkedMap.put(selectedIds.get(i), false);
                }
                selectedIds.clear();
                return true;
            } else {
                host.getActivity().onBackPressed();
                return false;
            }
        }
        return false;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row id comes from the hidden TextView that bindView fills with the _id column, not
        // from the id argument.
        String eventMsgId =
            ((TextView)view.findViewById(R.id.event_msg_id)).
                getText().toString();
        long tmpId = Long.parseLong(eventMsgId);
        
        if (adapter.isSelectMode()) {
            checkedMap = adapter.getCheckedMap();
            
            // Unboxing needs an entry for tmpId; the map has one for each row present when the
            // adapter was built.
            if (checkedMap.get(tmpId)) {
                checkedMap.put(tmpId, false);
                // tmpId is a long, which cannot narrow to int, so this call resolves to
                // remove(Object) and removes the value, not an index.
                selectedIds.remove(tmpId);
            } else {
                checkedMap.put(tmpId, true);
                selectedIds.add(tmpId);
            }
            adapter.notifyDataSetChanged();
        } else {
            // 读取被点击那一行的状态
            Cursor itemCursor = adapter.getCursor();
            // Statuses 2 and 3 are the rows bindView greys out. Any other status, or a cursor that
            // cannot move to the position, falls through to the detail screen.
            if (itemCursor != null && itemCursor.moveToPosition(position)) {
                int uploadState =
                    itemCursor.getInt(itemCursor.getColumnIndex("UPLOADSTATUS"));
                // 如果已上报或正在上报则不进入详情页
                if (uploadState == 2 || uploadState == 3) {
                    return;
                }
            }
            
            Intent intent =
                new Intent(host.getActivity(), DiscoverActivity.class);
            // The id travels in its text form; both new and existing reports are opened with
            // comFrom set to add.
            intent.putExtra("disasterId", eventMsgId);
            intent.putExtra("comFrom", "add");
            host.startActivity(intent);
        }
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_event_report) {
            Intent intent =
                new Intent(host.getActivity(), DiscoverActivity.class);
            intent.putExtra("comFrom", "add");
            host.startActivity(intent);
        } else if (id == R.id.delete_report) {
            // An empty selection only shows a toast. Otherwise both dialog buttons report to
            // onClick(DialogInterface, int), which deletes on the positive one.
            if (selectedIds.isEmpty()) {
                Toast.makeText(host.getActivity(), "没有选择要删除的报告", Toast.LENGTH_SHORT)
                    .show();
            } else {
                new AlertDialog.Builder(host.getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(host.getActivity().getString(R.string.tips))
                    .setMessage(host.getActivity().getString(R.string.sure_delete_reports))
                    .setPositiveButton(host.getActivity().getString(R.string.determine), this)
                    .setNegativeButton(host.getActivity().getString(R.string.dordetia_quit), this).show();
            }
        } else if (id == R.id.check_all) {
            checkedMap = adapter.getCheckedMap();
            // A separate cursor over the same query is walked so the adapter's cursor position is
            // untouched; it is closed at the end.
            Cursor tempCursor = dbHelper.getAllDisasterRecordBySip(BackResult.phone,BackResult.serverback);

            // The test compares drawable references, which works because this code only sets the
            // icon to these two objects. The layout's initial icon matches neither, so the first
            // tap selects all.
            if (checkAllIcon.getDrawable() == checkedIcon) {// 点了“全选”，则改变图标，并将map中所有checkbox都改变为false
                checkAllIcon.setImageDrawable(uncheckedIcon);
                tempCursor.moveToFirst();
                while (!tempCursor.isAfterLast()) {
                    long tempId =
                        tempCursor.getLong(tempCursor.getColumnIndex("_id"));
                    checkedMap.put(tempId, false);
                    tempCursor.moveToNext();
                }
                selectedIds.clear();
            } else {
                checkAllIcon.setImageDrawable(checkedIcon);
                tempCursor.moveToFirst();
                while (!tempCursor.isAfterLast()) {
                    long tempId =
                        tempCursor.getLong(tempCursor.getColumnIndex("_id"));
                    checkedMap.put(tempId, true);
                    // Rows already checked one by one are in the list, so the contains test keeps
                    // ids from being added twice.
                    if (!selectedIds.contains(tempId)) {
                        selectedIds.add(tempId);
                    }
                    tempCursor.moveToNext();
                }
            }
            tempCursor.close();
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Deletes every selected row from the database and the map, leaves select mode, runs the query
     * again and hides the buttons; selectedIds is cleared last because the loop reads it.
     */
    private void deleteChecked(HashMap<Long, Boolean> map) {
        for (int i = 0; i < selectedIds.size(); i++) {
            dbHelper.deleteDisasterById(selectedIds.get(i));
            map.remove(selectedIds.get(i));
        }
        
        adapter.setSelectMode(false);
        Cursor newCursor = dbHelper.getAllDisasterRecordBySip(BackResult.phone,BackResult.serverback);
        
        // changeCursor closes the previous cursor, so the field cursor set in onResume may now be
        // closed.
        adapter.changeCursor(newCursor);
        adapter.notifyDataSetChanged();
        updateEmptyView(newCursor);
        
        setButtonsVisibility(View.GONE);
        
        selectedIds.clear();
    }
    
    private void updateEmptyView(Cursor cursor) {
        // The cursor must be non-null; a count of zero shows the empty label.
        if (cursor.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // A long press outside select mode enters it with the pressed row checked. True is
        // returned in both cases, so no item click follows.
        if (!adapter.isSelectMode()) {
            long tmpId = Long.parseLong(((TextView)view
                .findViewById(R.id.event_msg_id)).getText().toString());
            
            adapter.setSelectMode(true);
            checkedMap = adapter.getCheckedMap();
            checkedMap.put(tmpId, true);
            adapter.notifyDataSetChanged();
            setButtonsVisibility(View.VISIBLE);
            // Check-all starts unchecked, so its first tap selects every row.
            checkAllIcon.setImageDrawable(uncheckedIcon);
            
            selectedIds.add(tmpId);
        }
        return true;
    }
    
    private void setButtonsVisibility(int visibility) {
        deleteReportView.setVisibility(visibility);
        checkAllView.setVisibility(visibility);
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_NEGATIVE: // "取消"按钮取消对话框
            dialog.dismiss();
            break;
        case DialogInterface.BUTTON_POSITIVE: // "确认"按钮删除所选报告
            checkedMap = adapter.getCheckedMap();
            dialog.dismiss();
            deleteChecked(checkedMap);
            break;
        default:
            break;
        }
    }
    /**
     * Returns early when the adapter or activity is gone. The query runs on the calling thread,
     * and only the cursor swap is posted to the UI thread.
     */
    public void reloadData(){
    	if(adapter==null || this.host== null || this.host.getActivity()==null)
    		return ;
    	final Cursor labs_data=dbHelper.getAllDisasterRecordBySip(BackResult.phone,BackResult.serverback);
    			this.host.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onDestroy can null the adapter between posting and running, so the new
						// cursor is closed here instead of being left open.
						if (adapter == null) {
							labs_data.close();
							return;
						}
						adapter.changeCursor(labs_data);
		    			adapter.notifyDataSetChanged();
					}
				});
    }
	@Override
	public void onDataRefresn(int type) {
    	// Only types 0 and 1 reload; other types are ignored.
    	if(type==0 || type==1){
    		reloadData();
    	}	
		
	}
    
    
}
