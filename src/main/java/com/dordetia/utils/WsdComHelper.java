package com.dordetia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.dordetia.jsoa.gps.ComBean;
import com.dordetia.jsoa.gps.SerialHelper;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.charset.Charset;

/**
 * Temperature/humidity ("wsd") sensor on the serial port named by wsdComName, at wsdComBitrate
 * baud (default 9600). The newest reading is sent as "$$5680" + reading to the sensor_sendto
 * numbers every wsdComTimeSpace ms (set by the server's $$5679, default 60000).
 */
public class WsdComHelper {
	private static final String TAG = "WsdComHelper";
	private SharedPreferences prefs;
	private WsdSerialHelper helper;
	private Handler reportHandler;
	private volatile String lastReading;

	public WsdComHelper(Context context) {
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		helper = new WsdSerialHelper();
		helper.setPort(prefs.getString("wsdComName", ""));
		helper.setBaudRate(Integer.parseInt(prefs.getString("wsdComBitrate", "9600")));
		try {
			helper.open();
		} catch (Exception e) {
			DordetiaLog.e(TAG, "打开串口失败:" + e);
		}
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		reportHandler = new Handler(thread.getLooper());
		reportHandler.postDelayed(reportRunnable, timeSpace());
	}

	private long timeSpace() {
		try {
			return Long.parseLong(prefs.getString("wsdComTimeSpace", "60000"));
		} catch (NumberFormatException e) {
			return 60000;
		}
	}

	private final Runnable reportRunnable = new Runnable() {
		@Override
		public void run() {
			String reading = lastReading;
			if (reading != null && reading.length() > 0) {
				String content = "$$5680" + reading;
				String number = prefs.getString("sensor_sendto", "90001");
				for (String num : number.split(",")) {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(num.trim(), "cmt/np", content);
				}
			}
			// The interval is read again each time, so a new $$5679 setting takes effect.
			reportHandler.postDelayed(this, timeSpace());
		}
	};

	private class WsdSerialHelper extends SerialHelper {
		@Override
		protected void onDataReceived(ComBean comRecData) {
			String reading = new String(comRecData.bRec, Charset.forName("US-ASCII")).trim();
			DordetiaLog.d(TAG, "wsd:" + reading);
			if (reading.length() > 0) {
				lastReading = reading;
			}
		}
	}
}
