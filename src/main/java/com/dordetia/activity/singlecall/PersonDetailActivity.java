package com.dordetia.activity.singlecall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.BaseActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.sms.ExpertChartActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * 单呼拨号画面中的通话记录界面
 * 
 */
public class PersonDetailActivity extends BaseActivity implements
		View.OnClickListener, GlobalSipPhoneListener.GroupCallListener {

	private LinearLayout titleBar;
	private RelativeLayout voiceDialLayout;
	private RelativeLayout urgencyDialLayout;
	private RelativeLayout videoDialLayout;
	private RelativeLayout messageLayout;
	private ListView callLogList;
	private TextView sipNumberText;
	private TextView userNameText;
	private TextView deptText;
	private Drawable incallIcon;
	private Drawable outcallIcon;
	private Drawable missedIcon;
	Cursor callLogs;
	CallLogAdapter adapter = null;
	private boolean resumed = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日  HH:mm");
	/**
	 * Static, so the last opened contact stays reachable after this screen. It is null when the
	 * intent carries no "orgElement", and every action then shows no_contacts.
	 */
	public static OrgElement contact;
	private String callType = "";
	private String callTarget = "";
	private boolean exitedGroup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dial_details);
		contact = (OrgElement) getIntent().getSerializableExtra("orgElement");
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(contact != null){
			if (callLogs != null) {
				callLogs.close();
			}
			// Call logs are re-queried on every resume for this account ("phone@server") and the
			// contact's SIP number, so newly made calls appear.
			callLogs = DBHelper.getInstance().getCallLogsBySipUrl(BackResult.phone  +"@"+ BackResult.serverback, contact.getSipNum());
			adapter = new CallLogAdapter(this,callLogs);
			callLogList.setAdapter(adapter);
		}
		callLogList.setItemsCanFocus(false);
		DordetiaLog.v("SingleCallFragment", "onResume");
		resumed = true;
		exitedGroup = false;

		if (callLogs != null) {
			DordetiaLog.v("SingleCallFragment", "数据的行数： " + callLogs.getCount());
		}
	
	}
	
	private void initViews() {
		
		titleBar = (LinearLayout) findViewById(R.id.ll_titlebar_control);
		titleBar.setOnClickListener(this);
		voiceDialLayout = (RelativeLayout) findViewById(R.id.menu_voice_dial);
		voiceDialLayout.setOnClickListener(this);
		urgencyDialLayout = (RelativeLayout) findViewById(R.id.menu_urgency_dial);
		urgencyDialLayout.setOnClickListener(this);
		videoDialLayout = (RelativeLayout) findViewById(R.id.menu_video_dial);
		videoDialLayout.setOnClickListener(this);

		SharedPreferences sp = CmaSipPhoneHelper.getInstance()
				.getSharedPreferences();
		// The video row is hidden if video is disabled, or if the multimedia display setting is
		// configured but switched off.
		boolean mediaConfig = sp.getBoolean("isMultimediaDisplaySetting", false)
				&& !sp.getBoolean("multimedia_display_setting", false);
		if (!(sp.getBoolean("isVideoSetting", true)) || mediaConfig) {
			videoDialLayout.setVisibility(View.GONE);
		}

		messageLayout = (RelativeLayout) findViewById(R.id.menu_send_message);
		messageLayout.setOnClickListener(this);
		if(!(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("menu_sms_enabled",true))){
			messageLayout.setVisibility(View.GONE);
		}
		callLogList = (ListView) findViewById(R.id.lv_dial_record);
		sipNumberText = (TextView) findViewById(R.id.tv_sip_number);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		deptText = (TextView) findViewById(R.id.tv_deptName_officeName);

		incallIcon = getResources().getDrawable(R.drawable.incall_icon);
		outcallIcon = getResources().getDrawable(R.drawable.outcall_icon);
		missedIcon = getResources().getDrawable(
				R.drawable.ic_call_log_list_missed_call);
	}

	private void initData() {

		// Registered here and removed in onDestroy. The two must stay paired so the global
		// listener does not keep this screen.
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.addGroupCallListener(this);
		if (contact != null) {
			String sip = contact.getSipNum();
			if (sip == null || "".equals(sip)) {
				sip = contact.getPhoneNum();
			}
			sipNumberText.setText(sip);
			userNameText.setText(contact.getOutlineTitle());
			deptText.setText(AppUtil.getDeptAndOffice(contact));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_titlebar_control:
			finish();
			break;
		case R.id.menu_voice_dial:
			if (contact == null) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.no_contacts), Toast.LENGTH_SHORT)
						.show();
			} else {
				String callTarget = contact.getSipNum();
				// Without a SIP number, the call goes to the phone number, and the self-call check
				// is skipped.
				if ("".equals(callTarget) || callTarget == null) {
					callTarget = contact.getPhoneNum();
				} else {
					if (BackResult.phone.equals(callTarget)) {
						Toast.makeText(this, getString(R.string.not_self),
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				startCall("outAudioCall", callTarget,
						contact.getOutlineTitle());
			}
			break;
		case R.id.menu_video_dial:
			if (contact == null) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.no_contacts), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (BackResult.phone.equals(contact.getSipNum())) {
					Toast.makeText(this, getString(R.string.not_self),
							Toast.LENGTH_SHORT).show();
					break;
				}

				// SIP type 11 is refused for video calls.
				if (11 == contact.getSipType()) {
					Toast.makeText(this, getString(R.string.not_goto_video),
							Toast.LENGTH_SHORT).show();
					break;
				}

				startCall("outVideoCall", contact.getSipNum() == null ? "" : contact.getSipNum(),
						contact.getOutlineTitle());
			}
			break;
		case R.id.menu_send_message:
		{
			if (contact == null) {
				Toast.makeText(this,
						getResources().getString(R.string.no_contacts),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent expertService = new Intent(PersonDetailActivity.this,
						ExpertChartActivity.class);
				expertService.putExtra("sender", contact.getSipNum());
				startActivity(expertService);
				finish();
			}
		}
		break;
		case R.id.menu_urgency_dial:
		
			if (contact == null) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.no_contacts), Toast.LENGTH_SHORT)
						.show();
			} else {
					if (BackResult.phone.equals(contact.getSipNum())) {
						Toast.makeText(this, getString(R.string.not_self),
								Toast.LENGTH_SHORT).show();
						break;
					}
					// Emergency calls reuse audio calling, with "urgent" appended to the SIP
					// number as the target.
					startCall("outAudioCall",
							(contact.getSipNum() == null ? "" : contact.getSipNum()) + "urgent",
							contact.getOutlineTitle());
				}
			break;

		}
	}
	
	private void startCall(String callType, String callTarget, String userName) {
		this.callType = callType;
		this.callTarget = callTarget;

		// While group calls take priority and a group call is not IDLE, no single call is started
		// and the screen stays open.
		if (JsoaGlobalVar.groupCallPrefer
				&& CallManager.getGroupState() != State.IDLE) {
			Toast.makeText(this, "组呼优先，不支持多路语音通话！",
					Toast.LENGTH_SHORT).show();
		} else {
			AppUtil.startSingleCall(this, callType,
					callTarget, userName);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		CmaSipPhoneHelper.getInstance().getGlobalListener()
				.removeGroupCallListener(this);
		if (callLogs != null) {
			callLogs.close();
		}
		super.onDestroy();
	}

	public void onGroupListen(String groupId) {

	}

	public void onGroupTalkApplying() {

	}

	public void onGroupTalk() {

	}

	public void onGroupFree() {

	}

	public void onOutPreferGroup(String groupId, String groupName) {

	}

	public void onGroupIdle() {

	}

	public void onJoinGroupOK(String groupId, String groupName) {

	}

	public void onHaveUpGroup(String hangUpByPerson, boolean isAlone) {

	}

	/**
	 * The only group callback with an effect. The flag is reset on each resume.
	 */
	public void haveExitGroup() {
		exitedGroup = true;
	}

	class CallLogAdapter extends ResourceCursorAdapter {

		private int selectedPosition = -1;

		public CallLogAdapter(Context context, Cursor c) {
			super(context, R.layout.person_detail_calls_list_item, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder is set in newView, which always runs first because getView never reuses
			// rows.
			final CallLogViewHolder vh = (CallLogViewHolder) view.getTag();
			// Column indexes follow the column order of the DBHelper call-log query: 1 name, 4
			// duration in seconds, 5 date in ms, 7 number, 8 call type.
			String number = cursor.getString(7);
			String name = cursor.getString(1);
			if (number == null) {
				number = "";
			}
			if (TextUtils.isEmpty(name)) {
				// For a value like a quoted display name followed by a sip: URI in angle brackets,
				// group 2 is the user part before '@' (e.g. 1001), and group 1 is the display
				// name. The user part is preferred.
				Matcher m = SipUri
						.getMatcher(
								"^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?",
								number);
				if (m.matches()) {
					if (!(TextUtils.isEmpty(m.group(2)))) {
						number = m.group(2);
						name = m.group(2);
					} else if (!(TextUtils.isEmpty(m.group(1)))) {
						number = m.group(1);
						name = m.group(1);
					}
				}
			} else {
				// With a stored name, the name is used as the lookup key.
				number = name;
			}
			// The displayed name always comes from the SIP lookup of the resolved number.
			name = SipUtil.matchSipName(number);

			int callType = cursor.getInt(8);
			long date = cursor.getLong(5);// 时间
			// 通话长度
			int duration = cursor.getInt(4);

			vh.dateText.setText(dateFormat.format(new Date(date)));

			// Seconds are formatted as minutes and seconds, e.g. 75 is shown as 01分15秒.
			vh.durationText.setText(String.format("%02d分%02d秒",
					duration / 60, duration % 60));

			// Other call types leave the icon and text as inflated, since every row is freshly
			// created.
			switch (callType) {
			case CallLog.Calls.INCOMING_TYPE:
				vh.typeIcon.setImageDrawable(incallIcon);
				vh.typeText.setText("呼入");
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				vh.typeIcon.setImageDrawable(outcallIcon);
				vh.typeText.setText("呼出");
				break;
			case CallLog.Calls.MISSED_TYPE:
				vh.typeText.setText("未接");
				vh.typeIcon.setImageDrawable(missedIcon);
				break;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Passing null forces a new row each time, so newView and its holder setup run for
			// every row.
			return super.getView(position, null, parent);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			CallLogViewHolder vh = new CallLogViewHolder();

			vh.typeIcon = (ImageView) view.findViewById(R.id.icon);
			vh.typeText = (TextView) view.findViewById(R.id.tv_type);
			vh.dateText = (TextView) view.findViewById(R.id.tv_date);
			vh.durationText = (TextView) view.findViewById(R.id.tv_duration);

			view.setTag(vh);
			return view;
		}

	}
	
	public static final class CallLogViewHolder {
		ImageView typeIcon;
		TextView typeText;
		TextView dateText;
		TextView durationText;
	}

}
