/*
 * Turns a list of group identifier strings into list rows, each showing the name that
 * GroupCall.getGroupName gives for that identifier. Rows are recycled: a new row stores a
 * ViewHolder in its tag, and a reused row takes its text view from that tag.
 */
package com.dordetia.activity.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordetia.activity.R;
import com.dordetia.sip.implement.GroupCall;

import java.util.List;

public class ChatGroupAdapter extends BaseAdapter {

	private Context context;
	private List<String> groups;
	private LayoutInflater inflater;
	
	public ChatGroupAdapter(Context context, List<String> groups) {
		this.context = context;
		this.groups = groups;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		// The row count follows the list passed in, so changes to that list show after the adapter
		// is notified.
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
        	holder = new ViewHolder();
            // Inflated without a parent, so the row's own layout parameters are not applied from
            // the list.
            convertView = inflater.inflate(R.layout.select_chat_group_item, null);
            holder.groupName = (TextView) convertView.findViewById(R.id.tv_chat_group_info);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        holder.groupName.setText(GroupCall.getGroupName(groups.get(position)));
        return convertView;
	}
	
    public final class ViewHolder {
    	TextView groupName;
    }
}
