package com.dordetia.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Reads the signal level (0 none .. 4 full) of the connected Wi-Fi, or else of the mobile
 * network, and reports it through the global listener's onWifiAndGSMResult.
 */
public class SignalStrengthUtil {
	private static final String TAG = "SignalStrengthUtil";
	private static SignalStrengthUtil instance;

	private SignalStrengthUtil() {
	}

	public static synchronized SignalStrengthUtil getInstance() {
		if (instance == null) {
			instance = new SignalStrengthUtil();
		}
		return instance;
	}

	public void requestStrength() {
		Context context = CmaSipPhoneHelper.getInstance().getContext().getApplicationContext();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		if (wifiManager != null && wifiManager.isWifiEnabled() && wifiInfo != null && wifiInfo.getNetworkId() != -1) {
			report(WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5));
			return;
		}
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			report(0);
			return;
		}
		// The listener gets the current strength once on registration; that reading is reported.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				telephonyManager.listen(new PhoneStateListener() {
					@Override
					public void onSignalStrengthsChanged(SignalStrength signalStrength) {
						telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
						report(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
								? signalStrength.getLevel()
								: gsmLevel(signalStrength.getGsmSignalStrength()));
					}
				}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		});
	}

	/**
	 * GSM asu (0..31, 99 unknown) to level 0..4.
	 */
	private static int gsmLevel(int asu) {
		if (asu <= 2 || asu == 99) {
			return 0;
		} else if (asu >= 12) {
			return 4;
		} else if (asu >= 8) {
			return 3;
		} else if (asu >= 5) {
			return 2;
		}
		return 1;
	}

	private void report(int level) {
		DordetiaLog.d(TAG, "signal level:" + level);
		CmaSipPhoneHelper.getInstance().getGlobalListener().onWifiAndGSMResult(level);
	}
}
