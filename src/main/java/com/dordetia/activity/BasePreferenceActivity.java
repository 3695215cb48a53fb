package com.dordetia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.dordetia.activity.discover.DiscoverActivity;
import com.dordetia.activity.discover.DiscoverRoutingListActivity;
import com.dordetia.activity.discover.DiscoverTaskExecuteActivity;
import com.dordetia.activity.lockscreen.GestureEditActivity;
import com.dordetia.activity.lockscreen.GestureVerifyActivity;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.util.AppUtil;
import com.dordetia.util.StandardJobDialog;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Preference-screen counterpart of BaseActivity. It has the same gesture-lock redirect and
 * delivered-task dialog, but no showLock check and no orientation or title settings.
 */
public class BasePreferenceActivity extends PreferenceActivity implements
		GlobalSipPhoneListener.DeliverRefreshListener, GlobalSipPhoneListener.MultifunctionStateListener {

	/**
	 * Separate from BaseActivity.gestureUnlocked. Each base class keeps and clears its own flag.
	 */
	public static Boolean gestureUnlocked = false;
	
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		hostContext = this;

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(CommonUtil.ifLogin) {
			// Fetched again on every resume while logged in.
			prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
			String userName = prefs.getString("username", "");
			String passWord = prefs.getString("password", "");
			if(!userName.equals("") && !passWord.equals("")) {
				// Only the gesture settings are checked here; showLock plays no part.
				if(prefs.getBoolean("isOpenLockScreen", false)) {
					// Verification runs when a password is stored, this session is still locked
					// and ifHomeKey is set. With no password stored, the user goes to setup.
					if(prefs.getBoolean("isOpenPwd", false) && !prefs.getString("passWd", "").equals("") && !gestureUnlocked && JsoaGlobalVar.ifHomeKey) {
						Intent intent = new Intent(BasePreferenceActivity.this,GestureVerifyActivity.class);
						startActivity(intent);
					}else if(prefs.getBoolean("isOpenPwd", false) && prefs.getString("passWd", "").equals("")){
						Intent intent = new Intent(BasePreferenceActivity.this,GestureEditActivity.class);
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
		// Paired with onStart, so dialogs appear only while this screen is started.
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeDeliverRefreshListener(this);
		if(CommonUtil.ifLogin) {
			gestureUnlocked = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeMultifunctionStateListener(this);
	}
	
	@Override
	public Resources getResources() {
		// Resets the configuration to defaults on every call, the same as in BaseActivity.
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



	private Context hostContext;

	private StandardJobDialog taskDialog;
	
	private String lastEventId = "";
	@Override
	public void onDeliverRefresn(final String eventId, final String dataId,
			final String simpleName, final String deliverTpye) {
		DordetiaLog.d("BasePreferenceActivity","onDeliverRefresn, eventId:" + eventId + ",dataId:" + dataId
				+ ",title:" + simpleName + ",deliverTpye:" + deliverTpye);
		sendBroadcast(new Intent("com.dordetia.showDiscoveryCircle"));
		Message msg = messageHandler.obtainMessage();			
		msg.what = UPDATE_DELIVER;
		Bundle bundle = new Bundle();
		bundle.putString("eventId", eventId);
		bundle.putString("dataId", dataId);
		bundle.putString("title", simpleName);
		// The key spelling must match the read in handleMessage.
		bundle.putString("deliverTpye", deliverTpye);
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_DELIVER:
				Bundle bundle = msg.getData();
				final String eventId = bundle.getString("eventId");
				final String dataId = bundle.getString("dataId");
				final String title = bundle.getString("title");
				final String deliverType = bundle.getString("deliverTpye");

				if (taskDialog != null && taskDialog.isShowing()) {
					taskDialog.dismiss();
					taskDialog.dismiss();
				}

				// A new dialog for every message. Its listener keeps this message's ids and type.
				taskDialog = new StandardJobDialog(BasePreferenceActivity.this, new StandardJobDialog.DialogResultListener() {

					@Override
					public void onResult(Dialog dialog, boolean isConfirm) {
						DordetiaLog.d("BasePreferenceActivity","confirm:" + isConfirm);
						if (isConfirm) {
							AppUtil.broadcastHideDiscoveryCircle(hostContext, "taskExecute");
							if ("task".equals(deliverType)) {
								// A task that lacks either id opens nothing after the circle is
								// hidden.
								if (eventId != null && dataId != null) {
									Intent intent = new Intent(BasePreferenceActivity.this,
											DiscoverActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("comFrom", "add");
									intent.putExtra("eventId", eventId);
									intent.putExtra("dataId", dataId);
									intent.putExtra("pageType", "s");
									intent.putExtra("ip_port", BackResult.serverback + ":" + BackResult.orgPort);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(BasePreferenceActivity.this,
										DiscoverRoutingListActivity.class);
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
				// Each new dialog gets its title, whether or not the event id repeats.
				if (!TextUtils.equals(lastEventId, eventId)) {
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
