/*
 * Shows a dial pad together with the signed-in user's call history, and starts audio, urgent or
 * video calls from the number typed on the pad. Digits go from the key buttons through onClick
 * into dialBuffer, which is mirrored into dialNumberInput; the dial buttons read that input and
 * pass it through resolveFastDial and placeCall to AppUtil.startSingleCall. The history list is
 * rebuilt by refreshCallLogs on resume and whenever the call-log, data-refresh or login callbacks
 * fire, each time replacing the cursor-backed CallLogAdapter. onCreateView registers this fragment
 * with the global SIP listener and JsoaGlobalVar, and onDestroy must undo those registrations and
 * close the cursor.
 */
package com.dordetia.activity.singlecall;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetia.activity.MenuTab;
import com.dordetia.activity.R;
import com.dordetia.activity.VersionActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.activity.singledialer.OnCallLogChangeListener;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.util.AppUtil;
import com.dordetia.util.CallStateManager;
import com.dordetia.utils.SipUri;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class SingleCallFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnCallLogChangeListener, GlobalSipPhoneListener.DataRefreshListener, GlobalSipPhoneListener.GroupCallListener, GlobalSipPhoneListener.LoginResultListener {	
	/**
	 * Holds the typed characters; every key press edits this buffer first and then rewrites the
	 * whole input text from it, so the buffer and the text box must be cleared together.
	 */
	private StringBuffer dialBuffer = new StringBuffer(); // 输入数字的combuffer
	private EditText dialNumberInput;	// 输入号码的文本框
	private ListView callRecordsList;
	private TextView noRecordsText;
	/**
	 * Recreated on every refreshCallLogs call, so onItemClick and the context menu always work on
	 * the adapter that is currently attached.
	 */
	CallLogAdapter callLogAdapter = null;
	private RelativeLayout functionLayout;
	private LinearLayout keyboardLayout;
	private LinearLayout showKeyboardButton;
	private RelativeLayout deleteButton;
	private RelativeLayout keyboardOne;
	private RelativeLayout keyboardTwo;
	private RelativeLayout keyboardThree;
	private RelativeLayout keyboardFour;
	private RelativeLayout keyboardFive;
	private RelativeLayout keyboardSix;
	private RelativeLayout keyboardSeven;
	private RelativeLayout keyboardEight;
	private RelativeLayout keyboardNine;
	private RelativeLayout keyboardZero;
	private RelativeLayout keyboardHash; // 井号键
	private RelativeLayout keyboardStar; // 米号键
	
	private ImageView urgencyDialButton;
	private ImageView commonDialButton;
	private ImageView videoDialButton;
	private Drawable inCallIcon;
	private Drawable outCallIcon;
	private Drawable missedCallIcon;
	private LinearLayout contactsLayout;
	
	private boolean resumed = false;
	/**
	 * The pattern has a leading space, so a call at 17:11:57 is shown as " 17:11".
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat(" HH:mm");//17:11:57转成（小时：分）格式
	/**
	 * callAction and callTarget record the last call attempt; placeCall sets them before its
	 * group-call check, so they change even when the call is refused.
	 */
	private String callAction = "";
	private String callTarget = "";
	private String dialNumber;
	/**
	 * Set by haveExitGroup and set back to false in onResume.
	 */
	private boolean exitedGroup = false;
	private SharedPreferences preferences;
	/**
	 * Cursor currently shown by the list; it is replaced in refreshCallLogs and closed there or in
	 * onDestroy.
	 */
	Cursor cursor;
	private SipVideoDataModel videoDataModel;
	private MenuTab parentHost;
	
	/**
	 * Needs the hosting MenuTab so the contacts entry can switch tabs; preferences are read here,
	 * before any view exists, because initViews relies on them.
	 */
	public SingleCallFragment(MenuTab parent) {
		this.parentHost = parent;
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		videoDataModel = SipVideoDataModel.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run before the listeners are registered, because their callbacks end in
		// refreshCallLogs, which uses the list and empty-text views.
		View v = inflater.inflate(R.layout.my_dordetia_single_call_main, container, false);
		initViews(v); //初始化界面
		CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().addDataRefreshListener(this);
		// Only one call-log listener is held globally, so the last fragment created replaces any
		// earlier one; onDestroy clears it only if it still points here.
		JsoaGlobalVar.onCallLogChangeListener = this;
		return v;
	}
	
	/**
	 * Does nothing once the fragment is detached, because building the adapter needs the activity
	 * as its context.
	 */
	private void refreshCallLogs() {
		if(getActivity() != null){
			Cursor oldCursor = cursor;
			// Queries by the user's SIP address, built as phone@server from BackResult; if either
			// value changes, for example after a new login, the next refresh lists a different
			// user's history.
			cursor = DBHelper.getInstance().getCallLogsBySipUrl(BackResult.phone + "@" + BackResult.serverback);  // 取到指定用户的呼叫记录
			callLogAdapter = new CallLogAdapter(getActivity(), cursor);
			callRecordsList.setAdapter(callLogAdapter);//集合中所有的对象与屏幕项绑定
			// The old cursor is closed only after the new adapter is attached, so the list is
			// never bound to a closed cursor in between.
			if (oldCursor != null) {
				oldCursor.close();
			}
			setHasOptionsMenu(true);
			callRecordsList.setOnItemClickListener(this);
			// Touching the history while the dial pad is open hides the pad and brings back the
			// function bar; returning false lets the list still scroll and take clicks.
			callRecordsList.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (keyboardLayout.getVisibility() == View.VISIBLE) {
						functionLayout.setVisibility(View.VISIBLE);
						keyboardLayout.setVisibility(View.GONE);
					}
					return false;
				}
			});
			// Registering the list makes a long press on a row open the menu built in
			// onCreateContextMenu.
			registerForContextMenu(callRecordsList);
			DordetiaLog.v("SingleCallFragment", "数据的行数： " + cursor.getCount());
			// An empty result shows the no-records text in place of the list.
			if (cursor.getCount() > 0) {
				noRecordsText.setVisibility(View.GONE);
			} else {
				noRecordsText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the tapped row; notifyDataSetChanged makes getView build every row again, and
		// newView uses this mark to flip that row's function area.
		callLogAdapter.setExpandedPosition(position);
		callLogAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 1 and 2 are the values onContextItemSelected switches on.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.callLog_delete_entry);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.callLog_delete_all);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			DordetiaLog.e("SingleCallFragment", "bad menuInfo", e);
			return false;
		}
		// Column 0 of the call-log cursor holds the row id that DBHelper deletes by.
		Cursor c = (Cursor) callLogAdapter.getItem(menuInfo.position);
		if (c != null) {
			int id = c.getInt(0);
			if (item.getItemId() == 1) {
				DBHelper.getInstance().deleteOneCallLog(id);
				callLogAdapter.getCursor().requery();
				// After the requery, onCallLogChange also builds a fresh adapter and cursor on the
				// UI thread, so the list and the empty-text state both update.
				onCallLogChange();
			} else if (item.getItemId() == 2) {
				// Clearing the whole history asks for confirmation first; the "no" button passes a
				// null listener, so it only closes the dialog.
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle(R.string.callLog_delDialog_title);
				alert.setMessage(getString(R.string.callLog_delDialog_message));
				alert.setButton(getString(R.string.callLog_delDialog_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DBHelper.getInstance().deleteAllCallLogs();
						callLogAdapter.getCursor().requery();
						onCallLogChange();
					}
				});
				alert.setButton2(getString(R.string.callLog_delDialog_no), (DialogInterface.OnClickListener) null);
				// A failure to show the dialog is logged, and no history is deleted.
				try {
					alert.show();
				} catch (Exception e) {
					DordetiaLog.e("SingleCallFragment", "error while trying to show deletion yes/no dialog");
				}
			}
		}
		// Returns false in every case, including after a delete.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so entries added while the fragment was hidden
		// show up.
		refreshCallLogs();
		DordetiaLog.v("SingleCallFragment", "onResume");
		resumed = true;
		// Sends a broadcast for receivers outside this class to hide the missed-call indicator,
		// because the history is now on screen.
		getActivity().sendBroadcast(new Intent("com.dordetia.hideMissCall"));
		CallStateManager.getInstance().onCallLogShown();
		exitedGroup = false;
	}
	
	@Override
	public void onDestroy() {
		// Undoes the four listener registrations made in onCreateView.
		if (JsoaGlobalVar.onCallLogChangeListener == this) {
			JsoaGlobalVar.onCallLogChangeListener = null;
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeDataRefreshListener(this);
		super.onDestroy();
	}
	
	private void initViews(View v) {
		callRecordsList = (ListView) v.findViewById(R.id.lv_call_records);
		noRecordsText = (TextView) v.findViewById(R.id.none_call_records);
		functionLayout = (RelativeLayout) v.findViewById(R.id.rl_function);
		keyboardLayout = (LinearLayout) v.findViewById(R.id.ll_keyboard);
		
		showKeyboardButton = (LinearLayout) v.findViewById(R.id.show_keyboard);
		showKeyboardButton.setOnClickListener(this);
		// The dial pad starts open only when the stored preference asks for it; otherwise the
		// function bar shown by the layout stays.
		if (preferences.getBoolean("isDefaultShowKeyboard", false)) {
			functionLayout.setVisibility(View.GONE);
			keyboardLayout.setVisibility(View.VISIBLE);
		}
		
		dialNumberInput = (EditText) v.findViewById(R.id.dial_number);
		// With no input type the system keyboard never opens, so text reaches this box only
		// through the on-screen keys in onClick.
		dialNumberInput.setInputType(InputType.TYPE_NULL);
		
		/**
		 * 文本变化的监听事件
		 */
		dialNumberInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				/*
				 *设置点击这个字符串出现版本信息的页面
				 */
				if(dialNumberInput.getText().toString().equals("301*#"))
				{
					// Typing the fixed sequence "301*#" opens the version screen; both the text
					// and dialBuffer are cleared so the next key press starts a new number. The
					// setText("") call fires this watcher again, but empty text does not match.
					startActivity(new Intent(getActivity(),VersionActivity.class));
					dialNumberInput.setText("");
					dialBuffer.setLength(0);
				}
			}
		});
	    /**
	     * 删除按钮
	     */
		deleteButton = (RelativeLayout) v.findViewById(R.id.delete_dial_number);
		deleteButton.setOnClickListener(this);
	    
		keyboardOne = (RelativeLayout) v.findViewById(R.id.keyboard_one);
		keyboardOne.setOnClickListener(this);
		
		keyboardTwo = (RelativeLayout) v.findViewById(R.id.keyboard_two);
		keyboardTwo.setOnClickListener(this);
		
		keyboardThree = (RelativeLayout) v.findViewById(R.id.keyboard_three);
		keyboardThree.setOnClickListener(this);
		
		keyboardFour = (RelativeLayout) v.findViewById(R.id.keyboard_four);
		keyboardFour.setOnClickListener(this);
		
		keyboardFive = (RelativeLayout) v.findViewById(R.id.keyboard_five);
		keyboardFive.setOnClickListener(this);
		
		keyboardSix = (RelativeLayout) v.findViewById(R.id.keyboard_six);
		keyboardSix.setOnClickListener(this);
		
		keyboardSeven = (RelativeLayout) v.findViewById(R.id.keyboard_seven);
		keyboardSeven.setOnClickListener(this);
		
		keyboardEight = (RelativeLayout) v.findViewById(R.id.keyboard_eight);
		keyboardEight.setOnClickListener(this);
		
		keyboardNine = (RelativeLayout) v.findViewById(R.id.keyboard_nine);
		keyboardNine.setOnClickListener(this);
		
		keyboardZero = (RelativeLayout) v.findViewById(R.id.keyboard_zero);
		keyboardZero.setOnClickListener(this);
		
		keyboardHash = (RelativeLayout) v.findViewById(R.id.keyboard_jing);
		keyboardHash.setOnClickListener(this);
		
		keyboardStar = (RelativeLayout) v.findViewById(R.id.keyboard_mi);
		keyboardStar.setOnClickListener(this);
		
		urgencyDialButton = (ImageView) v.findViewById(R.id.urgency_dial);
		urgencyDialButton.setOnClickListener(this);
		
		commonDialButton = (ImageView) v.findViewById(R.id.common_dial);
		commonDialButton.setOnClickListener(this);
		
		videoDialButton = (ImageView) v.findViewById(R.id.vodeo_dial);
		videoDialButton.setOnClickListener(this);
		
		SharedPreferences pref = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		boolean isMultimediaDisplay = pref.getBoolean("isMultimediaDisplaySetting", false);
		// Worked cases: isMultimediaDisplaySetting true with multimedia_display_setting false
		// gives isWifi true, so the video button is hidden even when isVideoSetting is true; with
		// isMultimediaDisplaySetting false, only isVideoSetting (default true) decides.
		boolean isWifi = isMultimediaDisplay && !pref.getBoolean("multimedia_display_setting", false);
		boolean isVideoCall = pref.getBoolean("isVideoSetting", true) && !isWifi;
		
		if (!isVideoCall){
			videoDialButton.setVisibility(View.GONE);
		}
		
		// Icons are loaded once here and shared by every list row in bindView.
		inCallIcon = getResources().getDrawable(R.drawable.incall_icon);
		outCallIcon = getResources().getDrawable(R.drawable.outcall_icon);
		missedCallIcon = getResources().getDrawable(R.drawable.ic_call_log_list_missed_call);
		
		contactsLayout = (LinearLayout) v.findViewById(R.id.ly_contacts);
		contactsLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.delete_dial_number:
			// Does nothing on an empty buffer; otherwise it drops the last character, for example
			// "1234" becomes "123".
			if (dialBuffer.length() - 1 >= 0) {
				dialBuffer.delete(dialBuffer.length() - 1, dialBuffer.length());
				dialNumberInput.setText(dialBuffer.toString().trim());
			}
			break;

		// Each key appends one character to dialBuffer and writes the trimmed buffer back into the
		// input, which also runs the version-sequence check in the text watcher.
		case R.id.keyboard_one:
			dialBuffer.append("1");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_four:
			dialBuffer.append("4");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_seven:
			dialBuffer.append("7");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_mi:
			dialBuffer.append("*");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_two:
			dialBuffer.append("2");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_five:
			dialBuffer.append("5");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_eight:
			dialBuffer.append("8");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_zero:
			dialBuffer.append("0");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_three:
			dialBuffer.append("3");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;			
		case R.id.keyboard_six:
			dialBuffer.append("6");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
		case R.id.keyboard_nine:
			dialBuffer.append("9");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;			
		case R.id.keyboard_jing:
			dialBuffer.append("#");
			dialNumberInput.setText(dialBuffer.toString().trim());
			break;
			
		case R.id.urgency_dial:
			// All three dial buttons refuse an empty number or the user's own number with a toast;
			// a one-character number is first swapped for its speed-dial entry, if one is stored.
			dialNumber = dialNumberInput.getText().toString();
			if (dialNumber.equals("")) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.please_input_dial_number), Toast.LENGTH_SHORT).show();
			} else if (dialNumber.equals(BackResult.phone)) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.not_self), Toast.LENGTH_SHORT).show();
			} else {
				if (dialNumber.length() == 1) {
					dialNumber = resolveFastDial(dialNumber);
				}
				// An urgent call is placed as an ordinary audio call with "urgent" appended to the
				// target, for example "1001" becomes "1001urgent".
				placeCall("outAudioCall", dialNumber + "urgent");
			}	
			break;
			
		case R.id.common_dial:
			dialNumber = dialNumberInput.getText().toString();
			if (dialNumber.equals("")) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.please_input_dial_number), Toast.LENGTH_SHORT).show();
			} else if (dialNumber.equals(BackResult.phone)) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.not_self), Toast.LENGTH_SHORT).show();
			} else {
				if (dialNumber.length() == 1) {
					dialNumber = resolveFastDial(dialNumber);
				}
				placeCall("outAudioCall", dialNumber);
			}
			break;
			
		case R.id.vodeo_dial:
			dialNumber = dialNumberInput.getText().toString();
			if (dialNumber.equals("")) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.please_input_dial_number), Toast.LENGTH_SHORT).show();
			} else if (dialNumber.equals(BackResult.phone)) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.not_self), Toast.LENGTH_SHORT).show();
			} else {
				if (dialNumber.length() == 1) {
					dialNumber = resolveFastDial(dialNumber);
				}
				// A number whose org element has SIP type 11 gets a toast instead of a video call;
				// numbers with no org element may still be video-called.
				if(SipUtil.getOrgElementByNum(dialNumber) != null && SipUtil.getOrgElementByNum(dialNumber).getSipType() == 11 ){
					Toast.makeText(getActivity(), getString(R.string.not_goto_video), Toast.LENGTH_SHORT).show();
				}else{
					placeCall("outVideoCall", dialNumber);
				}
			}
			break;
		case R.id.ly_contacts:
			// Moves the host MenuTab to tab 1, both its stored index and the fragment it shows.
			parentHost.setIndex(1);
			parentHost.showFragment(getActivity(), 1);
			break;
		case R.id.show_keyboard:
			functionLayout.setVisibility(View.GONE);
			keyboardLayout.setVisibility(View.VISIBLE);
			break;
			default:
				break;
		}
		
	}

	@Override
	public void onDataRefresn(final int type) {
		// Only refresh types 0 and 3 reload the history; other types are ignored. The callback may
		// arrive off the UI thread, so the reload is posted to it.
		if (type == 0 || type == 3) {
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshCallLogs();
					}
				});
			}
		}
	}
	
	/**
	 * 此方法用来实现快速拨号功能，如果快拨号码没设置会返回原号码，
	 * 若设置有号码则返回该号码，以实现快拨功能
	 */
	private String resolveFastDial(String num) {
		// Returns its input unchanged unless it is all digits and a speed-dial entry is stored.
		// For "5" the key is "callfast5"; if that preference is missing or equals the
		// call_fast_none text, "5" is returned, otherwise the stored number is. "*" or "#" is
		// returned at once.
		String result = num;
		if (!TextUtils.isDigitsOnly(num)) {
			return result;
		}
		String keyString = "callfast" + Integer.parseInt(num);
		String contentString = getActivity().getResources().getString(R.string.call_fast_none);
		if (!preferences.getString(keyString, getActivity().getResources().getString(R.string.call_fast_none)).equals(contentString)) {
			result = preferences.getString(keyString, getActivity().getResources().getString(R.string.call_fast_none));
		}
		return result;
	}
	
	@Override
	public void onGroupListen(String groupId) {
		
	}
	
	@Override
	public void onOutPreferGroup(String groupNum, String groupName) {

	}
	
	@Override
	public void onJoinGroupOK(String groupId, String groupName) {
		
	}
	
	@Override
	public void onGroupTalk() {
	
	}
	
	@Override
	public void onGroupTalkApplying() {
		
	}
	
	@Override
	public void onGroupIdle() {
		
	}
	
	@Override
	public void onGroupFree() {
		
	}
	
	@Override
	public void onHaveUpGroup(String groupId, boolean have) {
		
	}
	
	@Override
	public void haveExitGroup() {
		// Only sets the flag; onResume sets it back to false.
		exitedGroup = true;
	}
	private void placeCall(String action, String target) {
		callAction = action;
		callTarget = target;
		// While group calls have priority and the group state is not IDLE, the call is refused
		// with a toast and the typed number is kept so the user can try again.
		if (JsoaGlobalVar.groupCallPrefer && CallManager.getGroupState() != State.IDLE) {
			Toast.makeText(getActivity(), "组呼优先，不支持多路语音通话！", Toast.LENGTH_SHORT).show();
		} else {
			AppUtil.startSingleCall(getActivity(), action, target);
			// After the call starts, both the text box and dialBuffer are emptied so the next
			// number starts clean.
			dialNumberInput.getText().clear();
			dialBuffer.delete(0, dialBuffer.length());	
		}
		
	}
	
	@Override
	public void onLoginResult(final int result) {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only login result 3 reloads the history; the reload runs on the UI thread
					// because the callback may not.
					if (result == 3) {
						refreshCallLogs();
					}
				}
			});
		}
	}
	
	/**
	 * Caches the views of one history row; newView fills it and stores it as the row view's tag.
	 * nameText's tag holds the row id from column 0, and callButton, smsIcon and videoIcon carry
	 * the contact string as their tags.
	 */
	public static final class ViewHolder {
		TextView nameText;
		TextView numberText;
		TextView dateText;
		TextView timeText;
		ImageView callTypeIcon;
		ImageView smsIcon;
		ImageView videoIcon;
		FrameLayout iconArea;
		View callButton;
		LinearLayout functionArea;
	}
	
	@Override
	public void onCallLogChange() {
		// Called after deletes here and by any code holding JsoaGlobalVar.onCallLogChangeListener;
		// the rebuild runs on the UI thread and is skipped when the fragment is detached.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshCallLogs();
				}
			});
		}
	}
	
	class CallLogAdapter extends ResourceCursorAdapter implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
		/**
		 * Position of the row whose function area is flipped; -1 means no row is marked, so every
		 * row keeps its layout default.
		 */
		private int expandedPosition = -1;

		public CallLogAdapter(Context context, Cursor c) {
			super(context, R.layout.recent_calls_list_item, c);
		}
		
		public void setExpandedPosition(int pos) {
			expandedPosition = pos;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder views = (ViewHolder) view.getTag();
			String contactId = null;
			// Cursor columns used here: 0 is the id, 1 the stored name, 5 the call time in
			// milliseconds, 7 the SIP address and 8 the call type.
			String sipUri = cursor.getString(7);
			String name = cursor.getString(1);
			contactId = sipUri == null ? "" : sipUri;
			views.callButton.setTag(contactId);
			views.nameText.setTag(cursor.getString(0));
			if (TextUtils.isEmpty(name)) {
				// Used only when no name is stored. Group 1 takes an optional quoted display name
				// and group 2 the user part between "sip:" or "sips:" and "@". For "\"Desk\"
				// <sip:1001@host>" group 2 is "1001", so both the name and the shown number become
				// "1001"; the user part wins over the display name.
				String pattern = "^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?";
				Matcher m = SipUri.getMatcher(pattern, contactId);
				if (m.matches()) {
					String user_name = null;
					if (!TextUtils.isEmpty(m.group(2))) { // if regex match a user name
						user_name = m.group(2);
						contactId = m.group(2);
					} else if (!TextUtils.isEmpty(m.group(1))) {
						user_name = m.group(1);
						contactId = m.group(1);
					} else {
						user_name = contactId;
					}
					name = user_name;
				} else {
					// An address the pattern cannot parse is shown as it is, both as name and as
					// number.
					name = contactId;
				}
			}
			// The final name goes through SipUtil.matchSipName before display, while the number
			// line keeps the parsed contactId.
			String match = SipUtil.matchSipName(name);
			views.nameText.setText(match);
			views.numberText.setText(contactId);
			views.videoIcon.setTag(contactId);
			views.smsIcon.setTag(contactId);
			
			int callType = cursor.getInt(8);
			long date = cursor.getLong(5);//通话时间
			
			// Shows a relative date such as "5 min. ago", measured against now at minute
			// precision, next to the clock time.
			views.dateText.setText(DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,DateUtils.FORMAT_ABBREV_RELATIVE));
			
			views.timeText.setText(timeFormat.format(new Date(date)));//根据当前日期创建格式化
			// Only incoming, outgoing and missed types set an icon; any other type leaves the icon
			// the inflated layout gives it.
			switch (callType) {
			case Calls.INCOMING_TYPE:
				views.callTypeIcon.setImageDrawable(inCallIcon);
				break;			
			case Calls.OUTGOING_TYPE:
				views.callTypeIcon.setImageDrawable(outCallIcon);
				break;
			case Calls.MISSED_TYPE:
				views.callTypeIcon.setImageDrawable(missedCallIcon);
				break;
			}
			
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passing null instead of convertView makes every row be built fresh by newView, so
			// the expanded-row flip in newView is applied on each redraw and never carried over to
			// a recycled row.
			return super.getView(position, null, parent);

		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.newView(context, cursor, parent);
			ViewHolder holder = new ViewHolder();
			holder.nameText = (TextView) view.findViewById(R.id.line1);
			holder.numberText = (TextView) view.findViewById(R.id.number);
			holder.nameText.setSelected(true);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.dateText = (TextView) view.findViewById(R.id.date);
			holder.callTypeIcon = (ImageView) view.findViewById(R.id.call_type_icon);
			holder.smsIcon = (ImageView) view.findViewById(R.id.sms_call_icon);
			holder.smsIcon.setOnClickListener(this);
			holder.videoIcon = (ImageView) view.findViewById(R.id.video_call_icon);
			holder.videoIcon.setOnClickListener(this);
			holder.iconArea = (FrameLayout) view.findViewById(R.id.icon);
			holder.iconArea.setOnClickListener(this);
			holder.callButton = view.findViewById(R.id.call_icon);
			holder.callButton.setOnClickListener(this);
			holder.functionArea = (LinearLayout) view.findViewById(R.id.function_area);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			view.setTag(holder);
			
			// The cursor is at the row's position here, so this matches the row marked in
			// onItemClick. Because the view is always new, the marked row shows the opposite of
			// the function area's layout default and all other rows show the default.
			if (expandedPosition == cursor.getPosition()) {
				if (holder.functionArea.getVisibility() == View.VISIBLE) {
					holder.functionArea.setVisibility(View.GONE);
				} else if (holder.functionArea.getVisibility() == View.GONE){
					holder.functionArea.setVisibility(View.VISIBLE);
				}
			} 
			return view;
		}
		
		@Override
		public void onClick(View v) {
			// 只有列表项本身带有ViewHolder标签，图标上的标签是号码字符串
			ViewHolder holder = v.getTag() instanceof ViewHolder ? (ViewHolder) v.getTag() : null;
			if (holder != null) {
				//在这里添加进入个人信息
				String num = ((ViewHolder)v.getTag()).numberText.getText().toString();
				String name= ((ViewHolder)v.getTag()).nameText.getText().toString();
				Intent intent = new Intent();
				intent.setClass(getActivity(), PersonDetailActivity.class);
				Bundle bundle = new Bundle();
				// Looks up the org element by the row's number and name; when none is found, a new
				// OrgElement built from that name and number is sent, so the detail screen always
				// gets an element.
				bundle.putSerializable("orgElement", SipUtil.getAllOrgElementByNum(num,name) == null ? new OrgElement("", name, false, false, "", 0, false, num, num, "", 0, 0) : SipUtil.getAllOrgElementByNum(num,name));
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}
		
		@Override
		public boolean onLongClick(View v) {
			// Returns false, so a long press is not reported as handled by this listener.
			return false;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	}
	
}
