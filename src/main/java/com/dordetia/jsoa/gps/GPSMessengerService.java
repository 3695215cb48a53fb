/*
 * Keeps one lazily created service that, while sending is switched on, reports the device position
 * on its own background thread. The constructor loads saved settings into the shared
 * GPSConfigModel and starts a "gpsThread" looper. switchOnGps starts location updates on the UI
 * thread of the current CustomFragmentActivity, reloads the settings and posts the Sender. The
 * Sender re-posts itself every timeSpace seconds and asks GPSServiceCompany to send. Messages
 * given to sendMessageToSelf run on the same thread and go to GPSServiceCompany, while
 * bSendStarted keeps start and stop from posting or removing the Sender twice.
 */
package com.dordetia.jsoa.gps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.dordetia.jsoa.R2;
import com.dordetia.jsoa.fragmentui.CustomFragmentActivity;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

public class GPSMessengerService {
	protected static final String TAG = "GPSMessengerService";
	public static GPSMessengerService instance = null;
	private GPSServiceCompany mServiceCompany = null;
	private GPSConfigModel gpsConfigModel = null;
	private HandlerThread mHandlerThread = null;
	private Handler mHandler = null;
	private boolean bSendStarted = false;
	private Action mClientUpdateAction = null;
	private Sender mSenderAction;

	private GPSMessengerService() {
		mServiceCompany = new GPSServiceCompany(this);
		onCreate();
		// The handler is bound to this thread's looper, so both the Sender and handleMessage run
		// off the UI thread.
		mHandlerThread = new HandlerThread("gpsThread");
		mHandlerThread.start();
		mHandler = new MsgHandler(mHandlerThread.getLooper());
		bSendStarted = false;
	}

	public static void init() {
		if (instance == null) {
			instance = new GPSMessengerService();
		}
	}

	public static void uninit() {
		if (instance != null) {
			instance.onServiceDestory();
			instance = null;
		}
	}

	public static GPSMessengerService getInstance() {
		// The first call creates the instance, and a call after uninit creates a fresh one with a
		// new thread.
		init();
		return instance;
	}

	private SharedPreferences sp;

	public void onCreate() {
		GPSLog.d(TAG, "onCreate");
		mSenderAction = new Sender();
		sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();

		gpsConfigModel = GPSConfigModel.getInstance();
		loadConfig();
		GPSHelper.getInstance();
	}

	public void loadConfig() {
		GPSLog.d(TAG, "当前服务器：" + sp.getString("server", ""));
		gpsConfigModel.sendTo = sp.getString("sendto", "90001");
		// The value is in seconds and the Sender multiplies it by 1000, so the default "5" gives
		// 5000 ms. A non-numeric stored value makes parseInt throw NumberFormatException.
		gpsConfigModel.timeSpace = Integer.parseInt(sp.getString("gpstimespace", "5"));
		gpsConfigModel.terminalType = sp.getString("terminaltype", "user");
		// Any other terminal type leaves terminalAddress and type at whatever they held before.
		if ("user".equals(gpsConfigModel.terminalType)) {
			gpsConfigModel.terminalAddress = sp.getString("username", "");
			gpsConfigModel.type = "ugps";
		} else if ("sn".equals(gpsConfigModel.terminalType)) {
			gpsConfigModel.terminalAddress = sp.getString("snid", "");
			gpsConfigModel.type = "vgps";
		}
	}

	public void updateConfig() {
		// The running loop and location updates are stopped first, so the restart below picks up
		// changed targets and interval.
		if (bSendStarted) {
			stopSendGps();
			GPSHelper.getInstance().unregisterLocationUpdate();
		}
		// gps_open defaults to true, so an absent setting restarts sending.
		if (sp.getBoolean("gps_open", true)) {
			switchOnGps(null);
		}
	}

	protected void onServiceDestory() {
		GPSLog.d(TAG, "onServiceDestory");
		mHandlerThread.quit();
		stopSendGps();
		GPSHelper.getInstance().unregisterLocationUpdate();
	}

	public void sendMessageToSelf(Message msg) {
		mHandler.sendMessage(msg);
	}

	private void startSendGps() {
		if (!bSendStarted) {
			bSendStarted = true;
			// The Sender's first run happens at once, and it then reschedules itself.
			mHandler.post(mSenderAction);
		}
	}

	private void stopSendGps() {
		if (bSendStarted) {
			bSendStarted = false;
			// Clearing the flag first also stops a Sender that is already running from re-posting.
			mHandler.removeCallbacks(mSenderAction);
		}
	}

	public void setClientUpdateAction(Action action) {
		mClientUpdateAction = action;
	}

	public void cleanClientUpdateAction() {
		mClientUpdateAction = null;
	}

	public void fireClientUpdateAction() {
		if (mClientUpdateAction != null) {
			mClientUpdateAction.run(null);
		}
	}

	public void switchOnGps(Context context) {
		final Activity activity = CustomFragmentActivity.getInstance();
		// GPSHelper.start is posted to the activity's UI thread, so it may run after the config
		// load and sender start below.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GPSHelper.getInstance().start(activity);
			}
		});

		// The config is reloaded before the Sender starts, so its first run uses the current
		// targets and interval.
		instance.loadConfig();
		instance.startSendGps();
	}

	public void switchOffGps(Context context) {
		if (null == instance) {
			return;
		}
		// When not sending, this returns early and leaves location updates as they are.
		if (!instance.bSendStarted) {
			return;
		}
		instance.stopSendGps();

		GPSHelper.getInstance().unregisterLocationUpdate();
	}

	public static void cleanGpsSettingOption(Context context) {
		// Stores gps_open as false in the named preferences file, and commit writes it
		// synchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("gps_open", false);
		editor.commit();
		GPSLog.d(TAG, "cleanGpsSettinOption");
	}

	public static void setGpsSettingOption(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit();
		editor.putBoolean("gps_open", true);
		editor.commit();
		GPSLog.d(TAG, "cleanGpsSettinOption");
	}

	public void ensureCancelAlarm(Context context) {
		if (instance == null) {
			return;
		}
		// Only the sending loop stops here; unlike switchOffGps, location updates stay registered.
		if (instance.bSendStarted) {
			instance.stopSendGps();
		}
	}

	public static void checkGpsSetting(Context context) {
		boolean enabled = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(),
				LocationManager.GPS_PROVIDER);
		// Only the GPS provider is checked. When it is off, a dialog that cannot be cancelled
		// offers to open the system location settings.
		if (!enabled) {
			CustomFragmentActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(CustomFragmentActivity.getInstance());
					builder.setMessage(R2.String.gps_alert_message)
							.setCancelable(false)
							.setPositiveButton(R2.String.gps_sys_setting,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog, final int id) {
											Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
											CustomFragmentActivity.getInstance().startActivity(intent);
										}
									});
					builder.show();
				}
			});
		}
	}

	class Sender implements Runnable {

		@Override
		public void run() {
			if (bSendStarted) {
				// The re-post comes before sending, so the next run is timed from the start of
				// this one, 5000 ms later for a timeSpace of 5.
				mHandler.postDelayed(this, 1000 * gpsConfigModel.timeSpace);
				mServiceCompany.sendGpsToServer();
			}
		}
	}

	/**
	 * 消息响应
	 */
	class MsgHandler extends Handler {
		public MsgHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message goes to GPSServiceCompany, which chooses by msg.what.
			mServiceCompany.handleServiceMessage(msg);
		}
	}
}
