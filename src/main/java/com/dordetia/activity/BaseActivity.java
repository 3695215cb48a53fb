package com.dordetia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dordetia.activity.discover.DiscoverActivity;
import com.dordetia.activity.discover.DiscoverRoutingListActivity;
import com.dordetia.activity.discover.DiscoverTaskExecuteActivity;
import com.dordetia.activity.lockscreen.GestureEditActivity;
import com.dordetia.activity.lockscreen.GestureVerifyActivity;
import com.dordetia.activity.safety.ClearLockActivity;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.AppUtil;
import com.dordetia.util.StandardJobDialog;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Base for the app's screens. Forces portrait with no title bar, sends the user to the gesture
 * lock screens on resume, and shows a dialog for each delivered task.
 */
@SuppressLint("HandlerLeak")
public class BaseActivity extends FragmentActivity implements GlobalSipPhoneListener.DeliverRefreshListener, GlobalSipPhoneListener.MultifunctionStateListener{
	
	/**
	 * Static, so it is shared by every screen on this base. Cleared in onStop while logged in, so
	 * the gesture check runs again on the next resume.
	 */
	public static Boolean gestureUnlocked = false;
	protected Bitmap cachedBitmap;
	private Context hostContext;
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle icicle) {
		// Window features must be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		hostContext = this;
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Removed in onDestroy. The deliver-refresh listener instead follows onStart and onStop.
		CmaSipPhoneHelper.getInstance().getGlobalListener().addMultifunctionStateListener(this);
		
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		
	}

	@Override 
	 protected void onResume() {
		super.onResume();
		if(CommonUtil.ifLogin) {
			// Fallback for the case where prefs was not set in onCreate.
			if(prefs == null) {
				prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
			}
			String userName = prefs.getString("username", "");
			String passWord = prefs.getString("password", "");
			// Lock screens apply only when a username and a password are both stored.
			if(!userName.equals("") && !passWord.equals("")) {
				// showLock takes priority over all of the gesture settings.
				if(prefs.getBoolean("showLock", false)) {
					if (this instanceof ClearLockActivity) return;
					Intent intent4 = new Intent(this, ClearLockActivity.class);
					startActivity(intent4);
				}else if(prefs.getBoolean("isOpenLockScreen", false)) {
					// Verification runs only when a gesture password is stored, this session is
					// not yet unlocked and ifHomeKey is set. With the option on but no password
					// stored, the user goes to gesture setup instead.
					if(prefs.getBoolean("isOpenPwd", false) && !prefs.getString("passWd", "").equals("") && !gestureUnlocked && JsoaGlobalVar.ifHomeKey) {
						Intent intent = new Intent(BaseActivity.this,GestureVerifyActivity.class);
						startActivity(intent);
					}else if(prefs.getBoolean("isOpenPwd", false) && prefs.getString("passWd", "").equals("")){
						Intent intent = new Intent(BaseActivity.this,GestureEditActivity.class);
						startActivity(intent);
					}
				}
			}
		}
	 }
	
	
	@Override
	protected void onStart() {
		super.onStart();
		CmaSipPhoneHelper.getInstance().getGlobalListener().addDeliverRefreshListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with onStart, so delivered-task dialogs appear only while this screen is started.
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeDeliverRefreshListener(this);
		if(CommonUtil.ifLogin) {
			gestureUnlocked = false;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeMultifunctionStateListener(this);
		// The isRecycled check keeps a second recycle from running on the same bitmap.
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
			System.gc();
		}
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, so values such as the system font
		// scale are reset before the caller uses these resources.
		Resources res = super.getResources();   
		Configuration config=new Configuration();   
		config.setToDefaults();   
		res.updateConfiguration(config,res.getDisplayMetrics());
		return res;
	}
	
	
	@Override
	public void onForwardSipResult(String result) {
		
	}

	@Override
	public void onWifiAndGSMResult(int phoneType) {
		
	}

	
	private StandardJobDialog taskDialog;
	private String lastEventId = "";
	
	@Override
	public void onDeliverRefresn(final String eventId, final String dataId, final String simpleName, final String deliverTpye) {
		DordetiaLog.d("BaseActivity","onDeliverRefresn, eventId:" + eventId + ",dataId:" + dataId + ",title:" + simpleName + ",deliverTpye:" + deliverTpye);
		// The circle broadcast goes out at once, before the dialog is built.
		sendBroadcast(new Intent("com.dordetia.showDiscoveryCircle"));
		Message msg = messageHandler.obtainMessage();			
		msg.what = UPDATE_DELIVER;
		Bundle bundle = new Bundle();
		bundle.putString("eventId", eventId);
		bundle.putString("dataId", dataId);
		bundle.putString("title", simpleName);
		// The key spelling "deliverTpye" has to match the read in handleMessage.
		bundle.putString("deliverTpye", deliverTpye);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}
	
	protected Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_DELIVER:
				Bundle bundle = msg.getData();
				final String eventId = bundle.getString("eventId");
				final String dataId = bundle.getString("dataId");
				String title = bundle.getString("title");
				final String deliverType = bundle.getString("deliverTpye");

				if (taskDialog != null && taskDialog.isShowing()) {
					taskDialog.dismiss();
					taskDialog.dismiss();
				}

				// A new dialog for every message. Its listener keeps this message's ids and type.
				taskDialog = new StandardJobDialog(hostContext, new StandardJobDialog.DialogResultListener() {

					@Override
					public void onResult(Dialog dialog, boolean isConfirm) {
						DordetiaLog.d("BaseActivity","confirm:" + isConfirm);
						if (isConfirm) {
							AppUtil.broadcastHideDiscoveryCircle(hostContext, "taskExecute");
							if ("task".equals(deliverType)) {
								// A task that lacks either id opens nothing; the circle is still
								// hidden.
								if (eventId != null && dataId != null) {
									Intent intent = new Intent(hostContext,DiscoverActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("comFrom", "add");
									intent.putExtra("eventId", eventId);
									intent.putExtra("dataId", dataId);
									intent.putExtra("pageType", "s");
									intent.putExtra("ip_port", BackResult.serverback + ":" + BackResult.orgPort);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(hostContext,DiscoverRoutingListActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						} else if ((hostContext instanceof DiscoverRoutingListActivity)
								|| (hostContext instanceof DiscoverTaskExecuteActivity)) {
							AppUtil.broadcastHideDiscoveryCircle(hostContext, "taskExecute");
						}
					}
				});
				if (taskDialog.isShowing()) {
					taskDialog.dismiss();
				}
				// Each dialog is new, so its title is set every time. The last event id is still recorded.
				if (lastEventId == null || !lastEventId.equals(eventId)) {
					lastEventId = eventId;
				}
				taskDialog.showTitle(title);
				taskDialog.show();
				break;
			default:
				break;
			}

		}
	};
	private final static int UPDATE_DELIVER = 1;
}
