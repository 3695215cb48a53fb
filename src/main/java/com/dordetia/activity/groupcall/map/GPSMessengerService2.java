/*
 * Runs periodic GPS reporting on its own HandlerThread. startLocation posts GPSHelper.start to
 * that thread, reloads GPSConfigModel from preferences and starts a self-rescheduling PollTask.
 * Every config.timeSpace seconds, PollTask calls GpsSender.sendAll. Messages posted to the handler
 * go to GpsSender.dispatch. The running flag is the shared switch: startPolling and stopPolling
 * only act on a change, and PollTask stops rescheduling once it is false. The optional callback is
 * fired both by location fixes and by each send.
 */
package com.dordetia.activity.groupcall.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.gps.GPSConfigModel;
import com.dordetia.jsoa.gps.GPSLog;
import com.dordetia.sip.lib.CmaSipPhoneHelper;

public class GPSMessengerService2 {
	/**
	 * Created lazily by ensureInstance with no locking, and never reset to null in this class.
	 */
	public static GPSMessengerService2 instance = null;

	private GpsSender dispatcher = null;
	private GPSConfigModel config = null;
	private SharedPreferences preferences;

	private HandlerThread handlerThread = null;
	private Handler handler = null;
	private PollTask pollTask;
	private boolean running = false;

	private Action callback = null;
	private Context appContext = null;
	
	/**
	 * init runs before the thread exists, so it must not post to the handler.
	 */
	private GPSMessengerService2() {
		dispatcher = new GpsSender(this);
		init();
		handlerThread = new HandlerThread("gpsThread2");
		handlerThread.start();
		handler = new MessageHandler(handlerThread.getLooper());
		running = false;
	}

	public static void ensureInstance() {
		if (instance == null) {
			instance = new GPSMessengerService2();
		}
	}

	public static GPSMessengerService2 getInstance() {
		ensureInstance();
		return instance;
	}

	public void init() {
		GPSLog.d("GPSMessengerService", "onCreate");

		pollTask = new PollTask();
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		config = GPSConfigModel.getInstance();
		loadConfig();
		// Touching the helper here creates its singleton early, but starts no location updates.
		GPSHelper.getInstance();
	}

	public void loadConfig() {
		GPSLog.d("GPSMessengerService", "当前服务器：" + preferences.getString("server", ""));
		// 加载当前的配置
		config.sendTo = preferences.getString("sendto", "90001");
		config.timeSpace = Integer.parseInt(preferences.getString("gpstimespace", "5"));
		config.terminalType = preferences.getString("terminaltype", "user");

		// A terminal type other than "user" or "sn" leaves terminalAddress and type as they were.
		if ("user".equals(config.terminalType)) {
			config.terminalAddress = preferences.getString("username", "");
			config.type = "ugps";
		} else if ("sn".equals(config.terminalType)) {
			config.terminalAddress = preferences.getString("snid", "");
			config.type = "vgps";
		}
		config.gpsPort = Integer.parseInt(preferences.getString("gps_port", "9030"));
	}

	/**
	 * Stops the helper only while polling runs. gps_open defaults to true. This passes the Context of
	 * the last start, and starts nothing before a start has supplied one.
	 */
	public void reloadGps() {
		if (running) {
			stopPolling();
			GPSHelper.getInstance().stop();
		}
		if (preferences.getBoolean("gps_open", true) && appContext != null) {
			startLocation(appContext);
		}
	}

	/**
	 * Unlike reloadGps, this uses the given Context and starts whenever gps_open is true.
	 */
	public void restartGps(Context ctx) {
		if (running) {
			stopPolling();
			GPSHelper.getInstance().stop();
		}
		if (preferences.getBoolean("gps_open", true)) {
			startLocation(ctx);
		}
	}

	class MessageHandler extends Handler {

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every message is handed to GpsSender, which acts on what 10 (reload) and 11 (send).
			dispatcher.dispatch(msg);
		}
	}

	// --------------------Thread----------------------

	private void startPolling() {
		if (!running) {
			running = true;
			// The first send runs as soon as the handler thread picks it up, not after one
			// interval.
			handler.post(pollTask);
		}
	}

	/**
	 * 停止定位
	 */
	private void stopPolling() {
		if (running) {
			running = false;
			// removeCallbacks only drops a pending post; a run already in progress sees running as
			// false and does not reschedule.
			handler.removeCallbacks(pollTask);
		}
	}

	class PollTask implements Runnable {
		@Override
		public void run() {
			if (running) {
				// The task reschedules before sending, so with timeSpace 5 the next run is queued
				// 5000 ms after this one starts, whatever the send time.
				handler.postDelayed(this, config.timeSpace * 1000);
				dispatcher.sendAll();
			}
		}
	}

	// ================================工具方法
	public void setCallback(Action action) {
		callback = action;
	}

	public void clearCallback() {
		callback = null;
	}

	/**
	 * Called from the location listener and from the handler thread, so the action may run on
	 * either.
	 */
	public void notifyCallback() {
		if (callback != null)
			callback.run(null);
	}

	// =================================公开给外面调
	public void startLocation(final Context ctx) {
		if (ctx != null) {
			// The application Context is kept so that reloadGps can later restart location without
			// a caller's Context.
			appContext = ctx.getApplicationContext();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				GPSHelper.getInstance().start(ctx);
			}
		});
		// Configuration is reloaded before polling starts, so the first PollTask uses the current
		// interval.
		GPSMessengerService2.instance.loadConfig();
		GPSMessengerService2.instance.startPolling();
	}

	/**
	 * Does nothing unless polling is running; otherwise it stops both polling and the location
	 * client.
	 */
	public void stopAll() {
		if (instance != null && instance.running) {
			instance.stopPolling();
			GPSHelper.getInstance().stop();
		}
	}

	public static void disableGpsSetting(Context context) {
		// Only writes the flag with a synchronous commit; it stops nothing and takes effect at the
		// next reloadGps or restartGps.
		SharedPreferences.Editor edit = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit();
		edit.putBoolean("gps_open", false);
		edit.commit();
		GPSLog.d("GPSMessengerService","cleanGpsSettinOption");
	}

	public static void enableGpsSetting(Context context) {
		SharedPreferences.Editor edit = context.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit();
		edit.putBoolean("gps_open", true);
		edit.commit();
		GPSLog.d("GPSMessengerService","cleanGpsSettinOption");
	}

	/**
	 * Only polling stops; the location client keeps running, so the shared position keeps
	 * updating.
	 */
	public void pausePolling(Context ctx) {
		if (instance != null && instance.running) {
			instance.stopPolling();
		}
	}

}
