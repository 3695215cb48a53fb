/*
 * An Android activity that keeps one static reference to itself and records which screen type is
 * current so that it can highlight the matching bottom tab. Public show methods hand a
 * FragmentType and an optional Bundle to displayFragment. It runs on the UI thread and passes the
 * request through changeCurrentFragment, switchFragment and commitFragment. selectTab is the only
 * place that writes currentType, and it also updates the tab views. Touch events first go to every
 * registered TouchListener and then to normal dispatch. onDestroy releases the USB monitor, the
 * key receiver and the custom environment if each one exists.
 */
package com.dordetia.jsoa.fragmentui;

import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordetia.customization.TinyEnvironment;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.receiver.AllKeyBroadcastReceiver;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomFragmentActivity extends FragmentActivity implements View.OnClickListener, com.serenegiant.usb.b.a_2 {
	/**
	 * Set in onCreate. onDestroy clears it only while it still points to this activity, so a newer
	 * activity created before the old one is destroyed keeps its own reference.
	 */
	private static CustomFragmentActivity instance = null;
	/**
	 * Shared by every instance through the static field. onStop sets it to false.
	 */
	public static Boolean isForeground = false;
	private RelativeLayout dialerTab, contactsTab,   // 拨号 联系人
	                       groupsTab, settingsTab, chatTab, aboutChatTab, aboutSettingsTab,  //组通 设置 聊天 聊天关于 设置关于
	                       emsTab, discoveryTab; // 应急 发现

	/**
	 * isGroupCall, isDialerShown and onKeyDown read currentType, which only selectTab writes.
	 * switchFragment records each requested type in pendingType before committing.
	 */
	private FragmentType currentType, pendingType; // currentType: 当前类型变量, pendingType: 待处理变量

	private Fragment fragment1 = null;
	private Fragment fragment2 = null;
	private Fragment fragment3 = null;
	private Fragment fragment4 = null;
	private Fragment fragment5 = null;
	private Fragment fragment6 = null;
	private Fragment fragment7 = null;
	private Fragment fragment8 = null;
	private Fragment fragment9 = null;
	private Fragment fragment10 = null;
	private Fragment fragment11 = null;
	private Fragment fragment12 = null;
	private Fragment fragment13 = null;
	private Fragment fragment14 = null;
	private Fragment fragment15 = null;
	private Fragment fragment16 = null;
	private Fragment fragment17 = null;
	private Fragment fragment18 = null;
	private Fragment fragment19 = null;
	private Fragment fragment20 = null;
	private Fragment fragment21 = null;
	private Fragment fragment22 = null;
	private Fragment fragment23 = null;
	private Fragment fragment24 = null;
	private Fragment fragment25 = null;
	private Fragment fragment26 = null;
	private Fragment fragment27 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

	}


	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();
		isForeground = false;
	}

	private com.serenegiant.usb.b usbMonitor;
	private AllKeyBroadcastReceiver keyReceiver;

	@Override
	protected void onDestroy() {
		// Each resource is released only when its field is non-null. usbMonitor is also set to
		// null, so a second destroy does not call it again.
		super.onDestroy();
		if (usbMonitor != null) {
			usbMonitor.c();
			usbMonitor.a();
			usbMonitor = null;

		}
		// 全键盘广播接收销毁
		if (keyReceiver != null) {
			unregisterReceiver(keyReceiver);
		}
		if (instance == this) instance = null;

		if (tinyEnvironment != null) {
			tinyEnvironment.release();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true tells Android to show the options menu, even though nothing is added to
		// it here.
		return true;
	}

	public boolean isGroupCall() {
		// Matches GROUPCALL exactly. For GISPTT or GROUPS it returns false, even though selectTab
		// highlights the groups tab for those types as well.
		return currentType == FragmentType.GROUPCALL;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

	}

	private synchronized void changeCurrentFragment(FragmentType newtype, Bundle args) {
		DordetiaLog.v(tag, "changeCurrentFragment," + "args:" + (args == null ? "NULL" : "OK"));
		DordetiaLog.v(tag, "newtype:" + newtype);
		DordetiaLog.v(tag, "current:" + currentType);

		// Requests that come through this path never count as back presses. switchFragment
		// receives false every time.
		boolean isBackPressed = false;
		switchFragment(newtype, args, isBackPressed);
	}


	private synchronized void switchFragment(FragmentType newtype, Bundle args, boolean isBackPressed) {

		// The requested type is stored before the commit, so pendingType holds the latest request
		// whatever commitFragment does.
		pendingType = newtype;
		commitFragment(null, newtype, isBackPressed, args);
	}

	/**
	 * switchFragment calls this with a null fragment. The body writes one verbose log line.
	 */
	private synchronized void commitFragment(Fragment newFragment, final FragmentType newtype, final boolean isBackPressed, final Bundle args) {
		DordetiaLog.v(tag, "end!!!");
	}

	/**
	 * Clears the background and selection of seven tabs. The two about tabs lose only their
	 * selected state, and their background is left as it is.
	 */
	private void resetTabs() {
		groupsTab.setBackgroundColor(Color.TRANSPARENT);
		groupsTab.setSelected(false);

		contactsTab.setBackgroundColor(Color.TRANSPARENT);
		contactsTab.setSelected(false);

		dialerTab.setBackgroundColor(Color.TRANSPARENT);
		dialerTab.setSelected(false);

		settingsTab.setBackgroundColor(Color.TRANSPARENT);
		settingsTab.setSelected(false);

		chatTab.setBackgroundColor(Color.TRANSPARENT);
		chatTab.setSelected(false);

		discoveryTab.setBackgroundColor(Color.TRANSPARENT);
		discoveryTab.setSelected(false);

		emsTab.setBackgroundColor(Color.TRANSPARENT);
		emsTab.setSelected(false);

		aboutChatTab.setSelected(false);
		aboutSettingsTab.setSelected(false);
	}

	/**
	 * Sets currentType first, then clears the tabs and highlights the one owning the type. All
	 * nine tab views must be non-null, or resetTabs throws NullPointerException.
	 */
	public void selectTab(FragmentType type) {
		currentType = type;
		resetTabs();

		// For example, selectTab(EVENTDETAILS) sets currentType, clears every tab and then turns
		// discoveryTab blue and selected. A type that is not listed leaves all tabs cleared while
		// currentType still changes.
		switch (type) {
			case GROUPCALL:
			case GISPTT:
			case GROUPS:
			case GROUPMEMBERS:
			case PTT_CONTACTS:
				groupsTab.setBackgroundColor(Color.BLUE);
				groupsTab.setSelected(true);
				break;
			case CONTACTS:
			case CONTACT:
				contactsTab.setBackgroundColor(Color.BLUE);
				contactsTab.setSelected(true);
				break;
			case DIALER:
				dialerTab.setBackgroundColor(Color.BLUE);
				dialerTab.setSelected(true);
				break;
			case SETTINGS:
			case USER_MANAGE_SETTINGS:
			case ACCOUNT_SETTINGS:
			case AUDIO_SETTINGS:
			case ADVANCE_SETTINGS:
			case VIDEO_SETTINGS:
			case GPS_SETTINGS:
			case ABOUT:
			case PROFESSIONAL_SETTINGS:
			case PTT_SETTINGS:
				settingsTab.setBackgroundColor(Color.BLUE);
				settingsTab.setSelected(true);
				break;
			case ABOUT_INSTEAD_OF_CHAT:
				aboutChatTab.setSelected(true);
				break;
			case ABOUT_INSTEAD_OF_SETTINGS:
				aboutSettingsTab.setSelected(true);
				break;
			case SMS_COMPOSE:
			case SMS_CONTACT:
			case CHAT:
			case CHATLIST:
				chatTab.setBackgroundColor(Color.BLUE);
				chatTab.setSelected(true);
				break;
			case EMS:
				emsTab.setBackgroundColor(Color.BLUE);
				emsTab.setSelected(true);
				break;
			case DISCOVERY:
			case EVENTLIST:
			case EVENTDETAILS:
			case EVENTINSTRUCTMSG:
			case EVENTMSGUPLOAD:
			case EVENTINSTRUCTDETAILS:
			case EVENTADDREPORT:
			case DISASTERLIST:
			case DISASTERREPORT:
				discoveryTab.setBackgroundColor(Color.BLUE);
				discoveryTab.setSelected(true);
				break;
			default:
		}
	}

	private void displayFragment(final FragmentType type, final Bundle args) {
		DordetiaLog.v(tag, "displayFragment " + type + "," + "args:" + (args == null ? "NULL" : "OK"));
		// runOnUiThread runs the Runnable at once when called on the UI thread and otherwise posts
		// it. Callers on background threads therefore return before the switch happens.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DordetiaLog.v(tag, "displayFragment," + "args:" + (args == null ? "NULL" : "OK"));
				changeCurrentFragment(type, args);
			}
		});
	}



	public void showDialer() {
		displayFragment(FragmentType.DIALER, null);
	}


	public void showPtt(Bundle args) {
		DordetiaLog.v(tag, "displayPTT," + "args:" + (args == null ? "NULL" : "OK"));
		// In offline mode the request is dropped and nothing is displayed.
		if (!JsoaGlobalVar.isOffLineMode) {
			displayFragment(FragmentType.GROUPCALL, args);
		}
	}





	public void showSmsCompose(Bundle args) {
		displayFragment(FragmentType.SMS_COMPOSE, args);
	}


	public void onIdle() {

	}


	public static final boolean isInstantiated() {
		return instance != null;
	}

	/**
	 * Throws a RuntimeException before onCreate runs or after onDestroy. Call isInstantiated first
	 * when it is unsure whether the activity exists.
	 */
	public static final CustomFragmentActivity getInstance() {

		if (instance != null) return instance;
		throw new RuntimeException("LinphoneActivity not instantiated yet");
	}

	public boolean isDialerShown() {
		return currentType == FragmentType.DIALER;
	}

	public void handleMessage(Message msg) {
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Whatever the current type, the key event always continues to super.onKeyDown.
			if (currentType != FragmentType.SMS_COMPOSE && currentType == FragmentType.DISASTERLIST) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * dispatchTouchEvent ignores the boolean this returns, so a listener cannot consume an event.
	 */
	public interface TouchListener {
		public boolean handleTouch(MotionEvent motionEvent);
	}

	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Listeners are notified in insertion order. Adding or removing a listener inside handleTouch
	 * makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();


	/**
	 * The log tag passed to every DordetiaLog call in this class.
	 */
	String tag = "CustomFragmentActivity";




	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Every listener sees each event, including down, move and up, before normal view
		// dispatch. The result of super decides whether the event is consumed.
		Iterator<TouchListener> iter = touchListeners.iterator();
		while (iter.hasNext()) {
			TouchListener l = iter.next();
			l.handleTouch(event);
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	public void a(UsbDevice device, com.serenegiant.usb.b.b_2 controlBlock) {
	}

	private Fragment fragment28 = null;

	/*************************************** 小型定制事例 *********************************************/
	// 小型定制
	private TinyEnvironment tinyEnvironment = null;

}
