/*
 * Static facade that forwards each call to the singleton from
 * BluetoothManager.getInstance(context), but only when SdkVersion.isSdkAtLeast(11) holds.
 * Otherwise it logs a verbose message and does nothing. Its boolean methods return false in that
 * case. Each method's effect is the manager call it forwards to, so read the body rather than the
 * method name.
 */
package com.dordetia.utils;

import android.content.Context;

import com.dordetia.compat.SdkVersion;
import com.dordetia.utils.logUtils.DordetiaLog;

public class BluetoothManagerControl {
	private static String TAG = "BluetoothManagerControl";
	
	/**
	 * Starts the manager's receiver. Below API 11 it only logs.
	 */
	public static void enable(Context context){
		if (SdkVersion.isSdkAtLeast(11)) {
			BluetoothManager.getInstance(context).startReceiver();
		} else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}
	
	public static void disable(Context context){
		if (SdkVersion.isSdkAtLeast(11)) {
			BluetoothManager.getInstance(context).stopReceiver();
		} else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}
	
	/**
	 * The result is whatever routeBluetoothAudio returns. It is false when the SDK check fails.
	 */
	public static boolean isEnabled(Context context){
		boolean result = false;
		if (SdkVersion.isSdkAtLeast(11)) {
			result = BluetoothManager.getInstance(context).routeBluetoothAudio();
		} else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
		return result;
	}
	
	/**
	 * Returns the manager's isScoAudioConnected result, or false below API 11.
	 */
	public static boolean isDiscovering(Context context){
		boolean result = false;
		if (SdkVersion.isSdkAtLeast(11)) {
			result = BluetoothManager.getInstance(context).isScoAudioConnected();
		} else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
		return result;
	}
	
	/**
	 * Returns isHeadsetConnected. PhoneAudioManager.routeAudioWithDelay uses this to choose
	 * between Bluetooth handling and setting the speakerphone.
	 */
	public static boolean isConnected(Context context){
		boolean result = false;
		if (SdkVersion.isSdkAtLeast(11)) {
			result = BluetoothManager.getInstance(context).isHeadsetConnected();
		} else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
		return result;
	}
	
	/**
	 * Forwards to stopSco. PhoneAudioManager calls this when a headset is flagged and when it
	 * resets a call's route.
	 */
	public static void startDiscovery(Context context){
		if (SdkVersion.isSdkAtLeast(11)) {
			BluetoothManager.getInstance(context).stopSco();
		} else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}
	
	/**
	 * Also forwards to stopSco, the same call startDiscovery makes.
	 */
	public static void cancelDiscovery(Context context){
		if (SdkVersion.isSdkAtLeast(11)) {
			BluetoothManager.getInstance(context).stopSco();
		} else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}
	
	/**
	 * Forwards to stopIBeaconScan on the manager.
	 */
	public static void reset(Context context){
		if (SdkVersion.isSdkAtLeast(11)) {
			BluetoothManager.getInstance(context).stopIBeaconScan();
		} else {
			DordetiaLog.v(TAG, "versio below Version.API11_HONEYCOMB_30");
		}
	}
}
