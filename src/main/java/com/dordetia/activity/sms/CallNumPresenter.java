/*
 * Drives a screen listing one contact's numbers, which are read from the launching intent along
 * with the contact's name and an offline flag. Tapping a row hands the chosen number back to the
 * caller as result code 2 and closes the screen. Each row also has buttons, wired in the adapter's
 * getView, that start a video call, place a call by posting a CallEvent message, or open a chat.
 * The constructor sets the layout and reads the extras before initViews, because initViews looks
 * up views and builds the adapter from those values.
 */
package com.dordetia.activity.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.R;
import com.dordetia.domian.SipMessageConstant;
import com.dordetia.jsoa.framework.MessengerClientBase;
import com.dordetia.jsoa.sip.event.CallEvent;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoActivity;
import com.dordetia.videoclient.SipVideoDataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 选择电话号码并拨打
 */
public class CallNumPresenter extends MessengerClientBase{
	/**
	 * Cast from the constructor's context, so only a SelectCallNumActivity can build this
	 * presenter.
	 */
	private SelectCallNumActivity activity;
	private SipVideoDataModel videoModel;
	private ListView callNumList;
	private ImageButton dialButton;
	private ImageButton sendMsgButton;
	private ImageButton videoCallButton;// 视频呼叫控件
	private String callName;
	private ArrayList<HashMap<String, Object>> numList;
	/**
	 * Read from the "isoffline" extra, false when absent; offline numbers are dialled verbatim and
	 * the flag is passed on to the video screen.
	 */
	private boolean offline;//离线电话

	public CallNumPresenter(Context context) {
		super(context);
		activity = (SelectCallNumActivity) context;
		activity.setContentView(R.layout.select_callnum);
		videoModel = SipVideoDataModel.getInstance();
		numList = (ArrayList<HashMap<String, Object>>) activity.getIntent().getSerializableExtra(
				"NumList");
		callName = activity.getIntent().getStringExtra("callName");
		offline = activity.getIntent().getBooleanExtra("isoffline", false);
		initViews();
	}

	private void initViews() {
		callNumList = (ListView) activity.findViewById(R.id.callNumList);
		TextView callNameText = (TextView) activity.findViewById(R.id.callName);
		callNameText.setText(callName);
		CallNumAdapter adapter = new CallNumAdapter(activity, numList, R.layout.select_callnum_item,
				new String[] { "ItemTitle", "ItemText" }, new int[] { R.id.ItemTitle, R.id.ItemText });
		callNumList.setAdapter(adapter);
		callNumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Map<?, ?> _tempMap = (Map<?, ?>) callNumList.getItemAtPosition(position);
				String phoneNum = (String) _tempMap.get("ItemText");
				// setResult only returns this intent as result data, with the number under
				// "PhoneNum"; the class set on it is not started here.
				Intent intent = new Intent(activity, ComposeMessageFragment.class);
				intent.putExtra("PhoneNum", phoneNum);
				activity.setResult(2, intent);
				activity.finish();
			}
		});
	}

	@Override
	public void onRegistered() {
		
	}

	@Override
	public void handleMessage(Message msg) {
		
	}
	
	/**
	 * @Description: 号码列表适配器
	 */
	class CallNumAdapter extends SimpleAdapter {

		private String itemTitle;
		/**
		 * Overwritten on every getView call, so it only holds the row being bound; the listeners
		 * rely on the captured local phoneNum instead.
		 */
		private Map currentItem;

		public CallNumAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Each row's listeners use that row's own number.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = super.getView(position, convertView, parent);
			currentItem = (Map) callNumList.getItemAtPosition(position);
			final String phoneNum = (String) currentItem.get("ItemText");
			itemTitle = (String) currentItem.get("ItemTitle");
			dialButton = (ImageButton) convertView.findViewById(R.id.dialBtn);
			sendMsgButton = (ImageButton) convertView.findViewById(R.id.sendMsgBtn);
			videoCallButton = (ImageButton) convertView.findViewById(R.id.videoCallBtn);
			// Only a row whose title equals "联系电话" shows the video button; every other row hides
			// it, which also resets a recycled row.
			if ("联系电话".equals(itemTitle)) {
				videoCallButton.setVisibility(View.VISIBLE);
			} else {
				videoCallButton.setVisibility(View.GONE);
			}
			// 视频呼叫按钮
			videoCallButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 两次连续呼叫之间时间间隔必须3秒及以上
					long _nowTime = System.currentTimeMillis();
					// For example, if the last video call ended 1200 ms ago, 1200 < 3000 shows the
					// wait hint and no call starts; at 3000 ms or more the video screen opens.
					if (_nowTime - videoModel.videoFinishTime < 3000) {
						Toast.makeText(activity, activity.getString(R.string.video_wait_hint),
								Toast.LENGTH_SHORT).show();
						return;
					}

					Intent intent = new Intent(activity, SipVideoActivity.class);
					intent.putExtra("phoneNum", phoneNum);
					if (offline) {
						intent.putExtra("isoffline", offline);
					}
					activity.startActivity(intent);
				}
			});
			dialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phoneNumber = "";
					if (offline) {// 离线电话
						phoneNumber = phoneNum;
					} else {
						// Online numbers lose their separators, e.g. "123-456 7" becomes
						// "1234567".
						phoneNumber = PhoneNumberUtils.stripSeparators(phoneNum);
					}
					DordetiaLog.v("SelectCallNumActivityCompany", "toCall" + phoneNumber);
					// If nothing is left after stripping, no event is sent and the screen stays
					// open.
					if (!TextUtils.isEmpty(phoneNumber)) {
						// The event travels as message what 0 through the base class's
						// sendMessage, and the screen closes only after it is posted.
						Message msgPhone = Message.obtain(null, 0, new CallEvent(phoneNumber));
						sendMessage(msgPhone);
						activity.finish();
					}
				}
			});
			sendMsgButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ExpertChartActivity.class);
					intent.putExtra(SipMessageConstant.FIELD_FROM, phoneNum);
					activity.startActivity(intent);
					activity.finish();
				}
			});

			// Given the already wired convertView, SimpleAdapter reuses that view and rebinds the
			// text, so the listeners set above stay on the returned row.
			return super.getView(position, convertView, parent);
		}

	}
}
