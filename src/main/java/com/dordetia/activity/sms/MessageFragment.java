/*
 * Shows the user's conversation list, built from the database as one ConversationItem per sender
 * for the current phone, then sorted and handed to ConversationAdapter. Every refresh goes through
 * refreshHandler message 0, which is sent on resume, on login result 3, on data refresh types 0
 * and 2, on the REFRESH_CONVERSATION broadcast and after deletes. SIP listeners and the broadcast
 * receiver are registered in onCreateView; the listeners are removed in onDestroy and the receiver
 * in onDestroyView. Tapping a row opens ExpertChartActivity for that sender, the new message row
 * opens AddContactsActivity, and a long press offers to delete one conversation or all of them.
 */
package com.dordetia.activity.sms;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dordetia.activity.R;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MessageFragment extends Fragment implements
		DialogInterface.OnClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener, GlobalSipPhoneListener.DataRefreshListener,
		GlobalSipPhoneListener.LoginResultListener {
	private static String LOG_TAG = "MessageFragment";

	private Context context;
	private RelativeLayout newMessageLayout;
	private ListView conversationList;
	private ConversationAdapter conversationAdapter;

	/**
	 * The same list object is passed to the adapter and is rebuilt in place by refreshHandler.
	 */
	private List<ConversationItem> conversations = new ArrayList<ConversationItem>();
	private String filterText = "";

	private BroadcastReceiver receiver;

	private DBHelper dbHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_dordetia_sms_main, container,
				false);
		// The receiver is registered on the application context, so it must be unregistered
		// explicitly; onDestroyView does this.
		this.context = getActivity().getApplicationContext();
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		newMessageLayout = (RelativeLayout) view
				.findViewById(R.id.rl_sms_new_message);
		newMessageLayout.setOnClickListener(this);
		conversationList = (ListView) view.findViewById(R.id.lv_conversations);
		conversationList.setOnItemClickListener(this);
		conversationAdapter = new ConversationAdapter(context);

		// The list is still empty here; data is first loaded by the refresh posted in onResume.
		refreshList();

		conversationList.setAdapter(conversationAdapter);

		// dbHelper is set only here, and refreshHandler does nothing until it is non-null.
		if (dbHelper == null) {
			dbHelper = DBHelper.getInstance();
		}

		conversationList.setOnCreateContextMenuListener(this);

		registerMessageReceiver();
		registerListeners();
	}

	private void refreshList() {
		Collections.sort(conversations);
		conversationAdapter.setConversations(conversations);
	}

	private void registerListeners() {
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.addLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.addDataRefreshListener(this);
	}

	@Override
	public void onResume() {
		// Posted as a message, so the rebuild runs after onResume returns rather than inside it.
		refreshHandler.sendEmptyMessage(0);
		getActivity().sendBroadcast(new Intent("com.dordetia.hideMessageCircle"));
		super.onResume();
	}

	@Override
	public void onDestroy() {
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.removeLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.removeDataRefreshListener(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in initViews: each onCreateView registers a fresh receiver
		// and each onDestroyView removes it.
		context.unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onLoginResult(int loginResult) {
		// Only login result 3 triggers a reload.
		if (loginResult == 3
				&& refreshHandler != null) {
			refreshHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onDataRefresn(int type) {
		// Only refresh types 0 and 2 trigger a reload; other types are ignored.
		if ((type == 0
				|| type == 2)
				&& refreshHandler != null) {
			refreshHandler.sendEmptyMessage(0);
		}

	}

	public void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dordetia.broadcast.REFRESH_CONVERSATION");
		receiver = new ReceiveMsgBroadcastReceiver();
		context.registerReceiver(receiver, filter);
	}

	public class ReceiveMsgBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshHandler.sendEmptyMessage(0);
		}
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ExpertChartActivity.class);
		// Indexes conversations directly; refreshList sorts that same list in place before giving
		// it to the adapter.
		ConversationItem item = conversations.get(position);
		intent.putExtra("sender", item.getAddress());
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sms_new_message:
			// 创建新消息
			Intent fragment = new Intent(getActivity(),
					AddContactsActivity.class);
			getActivity().startActivity(fragment);
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// The positive button of the delete-all dialog wipes the stored information and then
			// reloads the list.
			dbHelper.deleteAllInformation();
			refreshHandler.sendEmptyMessage(0);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 and 1 are the cases matched in onContextItemSelected.
		menu.add(0, 0, 0, R.string.callLog_delete_sms);
		menu.add(0, 1, 0, R.string.callLog_delete_allsms);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			DordetiaLog.e(LOG_TAG, "bad menuInfo", e);
			return false;
		}
		switch (item.getItemId()) {
		case 0:
			// Deletes everything stored for the long-pressed row's sender address.
			ConversationItem conversationItem = (ConversationItem) conversationAdapter
					.getItem(menuInfo.position);
			dbHelper.deleteAllInformationBySender(conversationItem.getAddress());
			refreshHandler.sendEmptyMessage(0);
			return true;
		case 1:
			// This only asks for confirmation; the deletion happens in onClick(DialogInterface,
			// int).
			new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(
							getActivity().getString(
									R.string.callLog_delDialog_sms_title))
					.setMessage(R.string.callLog_delDialog_allmessage)
					.setPositiveButton(
							getActivity().getString(R.string.determine), this)
					.setNegativeButton(
							getActivity().getString(R.string.cancel), this)
					.show();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Rebuilds the whole conversation list. It uses the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (dbHelper != null) {
					conversations.clear();

					boolean notice_exsit = false;

					for (Map sender : dbHelper
							.getAllSendersByReceiver(BackResult.phone)) {
						String address = sender.get("sender").toString();
						Cursor cursor = dbHelper
								.getInformationsBySender(address);
						String message = "";
						String mime_type = "";
						String time = "";
						// First pass over the sender's rows counts those whose READ is 0 as
						// unread.
						cursor.moveToFirst();
						int unreadCount = 0;

						while (!cursor.isAfterLast()) {
							int read = cursor.getInt(cursor
									.getColumnIndex("READ"));
							if (read == 0) {
								unreadCount++;
							}
							cursor.moveToNext();
						}

						// Second pass reads CONTENT, MIME_TYPE and DATE from the cursor's first
						// row. If the cursor is empty, the message, type and time stay "".
						if (cursor.moveToFirst()) {
							message = cursor.getString(cursor
									.getColumnIndex("CONTENT"));
							mime_type = cursor.getString(cursor
									.getColumnIndex("MIME_TYPE"));
							time = cursor.getString(cursor
									.getColumnIndex("DATE"));
						}
						cursor.close();

						ConversationItem item = new ConversationItem();

						// The "98000" address is always marked with read state 1, and its presence
						// is remembered so that no placeholder is added below.
						if ("98000".equals(address)) {
							item.setReadState(1);
							notice_exsit = true;
						}
						item.setUserName(SipUtil.matchGroupSipName(address));
						item.setAddress(address);
						item.setSipNumber(BackResult.phone);
						item.setDigest(BackResult.serverback);
						item.setDraft(mime_type);
						// senderType must be numeric, or parseInt throws and the refresh stops.
						item.setType(Integer.parseInt(sender.get("senderType")
								.toString()));
						// The checks run in order and the first match wins; for example a type
						// containing "draft" with content "hi" shows "{草稿}:hi".
						if (mime_type.contains("file")) {
							item.setMessage("[文件]");
						} else if (mime_type.contains("audio")) {
							item.setMessage("[语音]");
						} else if (mime_type.contains("video")) {
							item.setMessage("[视频]");
						} else if (mime_type.contains("picture")) {
							item.setMessage("[图片]");
						} else if (mime_type.contains("safety")) {
							item.setMessage("定位信息");
						} else if (mime_type.contains("draft")) {
							item.setMessage("{草稿}:" + message);
						} else {
							item.setMessage(message);
						}
						item.setTime(time);
						item.setUnreadCount(unreadCount);
						conversations.add(item);
					}

					ArrayList<String> contents = CmaSipPhoneHelper
							.getInstance().getSipPhoneImpl().getGroup();

					// 对于学习交流群特殊处理，有则显示，无则创建空记录

					if (notice_exsit == false
							&& contents.contains("学习交流,98000")) {
						ConversationItem item = new ConversationItem();
						item.setUserName(SipUtil.matchGroupSipName("98000"));
						item.setAddress("98000");
						item.setSipNumber(BackResult.phone);
						item.setDigest(BackResult.serverback);
						item.setReadState(1);
						// The placeholder takes the current time, so it sorts as if it had just
						// been updated.
						item.setTime(System.currentTimeMillis() + "");
						item.setUnreadCount(0);
						item.setType(1);
						conversations.add(item);

						DordetiaLog.d(LOG_TAG, "学习交流群没消息,创建空记录");
					}

					// The list is sorted before the adapter is notified so the rows appear in
					// order.
					refreshList();
					conversationAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

}
