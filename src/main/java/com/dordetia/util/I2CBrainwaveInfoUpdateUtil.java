/*
 * Starts the brainwave sensor on a background thread by passing the phone's SIP identity, a server
 * and a port to I2CBrainwaveUtil. startUpdate loads the preferences before queuing the task that
 * reads them. Each call runs the task once on a reused single-thread executor. stopUpdate only
 * uninitialises the sensor and leaves the executor running.
 */
package com.dordetia.util;

import android.content.SharedPreferences;

import com.dordetia.domian.BackResult;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.I2CBrainwaveUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class I2CBrainwaveInfoUpdateUtil {

	private static volatile I2CBrainwaveInfoUpdateUtil instance = null;

	private ExecutorService executor;
	private SharedPreferences preferences;

	/**
	 * 私有构造器
	 */
	private I2CBrainwaveInfoUpdateUtil() {

	}

	/**
	 * 获取唯一实例
	 */
	public static I2CBrainwaveInfoUpdateUtil getInstance() {
		if (instance == null) {
			synchronized (I2CBrainwaveInfoUpdateUtil.class) {
				if (instance == null) {
					instance = new I2CBrainwaveInfoUpdateUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 开启脑电传感器回调
	 */
	public void startUpdate() {
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		int timespace = Integer.parseInt(preferences.getString("brainwave_info_update_timespace", "5"));
		if (null == executor) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new BrainwaveUpdateTask());
	}

	/**
	 * 停止传感器信息上传并卸载传感器
	 */
	public void stopUpdate() {
		I2CBrainwaveUtil.uninitI2CBrainwave();
	}

	/**
	 * 传感器回调任务
	 */
	private class BrainwaveUpdateTask implements Runnable {

		@Override
		public void run() {
			// Builds user@server:port from BackResult; when all three render empty the result is
			// exactly "@:", which the check below uses to skip the init.
			String phone = BackResult.phone + "@" + BackResult.serverback + ":" + BackResult.orgPort;
			String server = preferences.getString("brainwave_info_update_server", "");
			DordetiaLog.d("I2CBrainwaveInfoUpdateUtil", "phone:" + phone + ",server:" + server);
			// An unparseable port or read-interval preference falls back to 5040 or 72 instead of
			// aborting the task.
			int port = 5040;
			try {
				port = Integer.parseInt(preferences.getString("brainwave_info_update_port", "5040"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			int timespace = 72;
			try {
				timespace = Integer.parseInt(preferences.getString("brainwave_info_read_timespace", 72 + ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Init needs both an identity and a non-empty server preference; the identity is sent
			// with a trailing CRLF.
			if (!("@:").equals(phone) && !"".equals(server)) {
				int state = I2CBrainwaveUtil.initI2CBrainwave(phone + "\r\n", server, port, timespace);
				DordetiaLog.d("I2CBrainwaveInfoUpdateUtil", "status:" + state);
			}
		}

	}

}
