/*
 * Periodically posts the latest heartrate JSON held in JsoaGlobalVar to the server named in
 * BackResult. startUpdate schedules the upload task on a single-thread scheduler, and stopUpdate
 * shuts that scheduler down. The two should be paired, because each startUpdate adds one more
 * fixed-delay task to the same scheduler.
 */
package com.dordetia.util;

import android.content.SharedPreferences;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.http.CallBackUtil;
import com.dordetia.utils.http.OkHttpUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HeartrateInfoUpdateUtil {
	
	private static volatile HeartrateInfoUpdateUtil instance = null;
	
	private ScheduledExecutorService scheduler;
	
	private HeartrateInfoUpdateUtil() {
		
	}
	
	/**
	 * Double-checked locking on the volatile field creates exactly one instance.
	 */
	public static HeartrateInfoUpdateUtil getInstance() {
		if (instance == null) {
			synchronized (HeartrateInfoUpdateUtil.class) {
				if (instance == null) {
					instance = new HeartrateInfoUpdateUtil();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 开启心率信息上传
	 */
	public void startUpdate() {
		SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		// Interval in seconds, read from a string preference. The default "5" gives a 5000 ms
		// first delay and 5000 ms between the end of one run and the start of the next.
		int timespace = Integer.parseInt(sp.getString("heartrate_info_update_timespace", "5"));
		if (null == scheduler) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
        }
		scheduler.scheduleWithFixedDelay(new HeartrateUploadTask(), timespace * 1000, timespace * 1000, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * 停止心率信息上传
	 */
	public void stopUpdate() {
		if (null != scheduler) {
			// shutdownNow cancels pending runs. Clearing the field lets the next startUpdate build
			// a fresh scheduler, since a shut-down one rejects new tasks.
			scheduler.shutdownNow();
			scheduler = null;
		}
	}
	
	/**
	 * 心率信息上传任务
	 */
	private class HeartrateUploadTask implements Runnable {

		@Override
		public void run() {
			// Nothing is sent while no heartrate text is held. The HTTP result is only logged, so
			// a failed post is not retried until the next period.
			if (AppUtil.isValidText(JsoaGlobalVar.heartrateJson)) {
				String url = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/smallApps/" + "envHeartReqort";
				Map<String, String> params = new HashMap<>();
				params.put("sip", BackResult.phone);
				params.put("data", JsoaGlobalVar.heartrateJson);
				OkHttpUtil.okHttpPost(url, params, new CallBackUtil.CallBackString() {
					@Override
					public void onFailure(Exception e) {
						DordetiaLog.d("HeartrateInfoUpdateUtil", "onFailure, e:", e);
					}

					@Override
					public void onResponse(String response) {
						DordetiaLog.d("HeartrateInfoUpdateUtil", "response:" + response);
					}
				});
			}
		}
		
	}

}
