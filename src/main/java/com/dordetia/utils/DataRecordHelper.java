package com.dordetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordetia.jsoa.gps.ComBean;
import com.dordetia.jsoa.gps.SerialHelper;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.charset.Charset;

/**
 * Data recorder on the serial port named by dataRecordComName, at dataRecordComBitrate baud
 * (default 9600). Each record it sends is passed on as "$$5681:" + record to the
 * dataRecordConsoleNumber numbers, the same channel the PTT smoke signal uses.
 */
public class DataRecordHelper {
	private static final String TAG = "DataRecordHelper";
	private SharedPreferences prefs;
	private RecordSerialHelper helper;

	public DataRecordHelper(Context context) {
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		helper = new RecordSerialHelper();
		helper.setPort(prefs.getString("dataRecordComName", ""));
		helper.setBaudRate(Integer.parseInt(prefs.getString("dataRecordComBitrate", "9600")));
		try {
			helper.open();
		} catch (Exception e) {
			DordetiaLog.e(TAG, "打开串口失败:" + e);
		}
	}

	private class RecordSerialHelper extends SerialHelper {
		@Override
		protected void onDataReceived(ComBean comRecData) {
			String record = new String(comRecData.bRec, Charset.forName("US-ASCII")).trim();
			DordetiaLog.d(TAG, "record:" + record);
			String numbers = prefs.getString("dataRecordConsoleNumber", "");
			if (record.length() == 0 || numbers.length() == 0) {
				return;
			}
			for (String num : numbers.split(",")) {
				CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(num.trim(), "cmt/np", "$$5681:" + record);
			}
		}
	}
}
