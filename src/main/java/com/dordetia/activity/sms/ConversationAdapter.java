/*
 * Adapts ConversationItem rows into entries with an icon, name, last message, date, time and
 * unread badge. setConversations stores the list that getCount, getItem and bindView read. It must
 * be called before the list is shown, because getCount reads that stored list directly. getView
 * reuses rows through a view holder, and bindView fills each row, labelling the date as today,
 * yesterday or a full date.
 */
package com.dordetia.activity.sms;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordetia.activity.R;
import com.dordetia.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ConversationAdapter extends ArrayAdapter {

	private List<ConversationItem> conversations;
	
	private Context context;
	private LayoutInflater inflater;
	
	// Formats a timestamp as date, time and weekday joined by '&', so splitting on '&' gives those
	// three parts at indexes 0, 1 and 2.
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd&HH:mm&EEEE");
	private final static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
	
	// The field keeps the caller's list object itself, so getCount follows later changes to it,
	// while the ArrayAdapter's own storage is filled only here.
	public void setConversations(List<ConversationItem> conversations) {
		this.clear();
		this.conversations = conversations;
		this.addAll(conversations);
	}
	
	public ConversationAdapter(Context context) {
		
		super(context, 0, new ArrayList<ConversationItem>());
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return conversations.size();
	}
	
	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ConversationViewHolder holder;
		if (convertView == null) {
			holder = new ConversationViewHolder();
			convertView = inflater.inflate(R.layout.sms_conversation_item, null);
			holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.ll_sms_conversation_item);
			holder.icon = (ImageView)convertView.findViewById(R.id.conversation_item_icon);
			holder.userNameText = (TextView)convertView.findViewById(R.id.conversation_item_user);
			holder.messageText = (TextView)convertView.findViewById(R.id.conversation_item_text_message);
			holder.voiceIcon = (ImageView)convertView.findViewById(R.id.conversation_item_voice_message);
			holder.timeText = (TextView)convertView.findViewById(R.id.conversation_item_time);
			holder.dateText = (TextView)convertView.findViewById(R.id.conversation_item_date);
			holder.newMessageLayout = (RelativeLayout)convertView.findViewById(R.id.conversation_item_new_message);
			holder.newMessageCount = (TextView)convertView.findViewById(R.id.conversation_item_new_message_count);
			convertView.setTag(holder);
		}
		else {
			holder = (ConversationViewHolder)convertView.getTag();
		}
		
		bindView(position, holder);
		return convertView;
	}
	
	private void bindView(int position, ConversationViewHolder holder) {
		// Type 0 gets the command-centre icon; any other type gets the single-person icon.
		if (conversations.get(position).getType() == 0){
			holder.icon.setBackgroundResource(R.drawable.command_center_icon);
		}else{
			holder.icon.setBackgroundResource(R.drawable.conversation_single_person);
		}
		holder.userNameText.setText(conversations.get(position).getUserName());
		String drafts = conversations.get(position).getMessage();
		holder.messageText.setText(drafts);
		holder.voiceIcon.setVisibility(View.GONE);
		
		// The stored time is epoch milliseconds held as text; Long.parseLong throws on anything
		// else.
		long time = Long.parseLong(conversations.get(position).getTime());
		Date dateTime = new Date(time);
		
		String ts = dateFormat.format(dateTime);
		String[] dates = ts.split("&");
		
		long now = System.currentTimeMillis();
		Date today = new Date(now);
		String nows = dateFormat.format(today);
		String todayDate = nows.split("&")[0];
		// Yesterday is today minus one calendar day, formatted the same way so that only the date
		// parts are compared.
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		String yesterdayDate = dateFormat.format(yesterday.getTime()).split("&")[0];
		
		String dateDate;
		// Because only the date parts are compared, a message from late the previous evening shows
		// 昨天 even when it is minutes old. Older messages show the date followed by the weekday.
		if(todayDate.equals(dates[0])){
			dateDate="今天";
		}else if(yesterdayDate.equals(dates[0])){
			dateDate="昨天";
		}else{
			dateDate=dates[0]+" "+dates[2];
		}
		
		// With no valid message text, both the date and time fields are left blank.
		holder.dateText.setText(AppUtil.isValidText(drafts) ? dateDate : "");
		holder.timeText.setText(AppUtil.isValidText(drafts) ? dates[1] : "");
		
		// A readState of 1 gets the light gray background; every other value is transparent.
		if (conversations.get(position).getReadState() == 1){
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_lightly));
		}else{
			holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		
		// A zero count hides the badge; any other count shows it with the number.
		if (conversations.get(position).getUnreadCount() == 0){
			holder.newMessageLayout.setVisibility(View.GONE);
		}else{
			holder.newMessageLayout.setVisibility(View.VISIBLE);
			holder.newMessageCount.setText(conversations.get(position).getUnreadCount().toString());
		}
	}
	
	
	/****什么是ViewHolder****/
	//当convertView为null的时候，而无法复用convertView。 因为viewHolder会用来对资源短暂存储，如果没有这个viewHolder做缓冲的话，
	//getView()就会在每次用到convertView的时候反复执行多次的findViewById()，这样一来性能就没有得到充分的发挥，所以我们需要viewHolder做缓冲。
	public final class ConversationViewHolder {
        LinearLayout itemLayout;
        ImageView icon;
		TextView userNameText;
        TextView messageText;
        TextView timeText;
		TextView dateText;
        ImageView voiceIcon;
        RelativeLayout newMessageLayout;
        TextView newMessageCount;
    }

}
