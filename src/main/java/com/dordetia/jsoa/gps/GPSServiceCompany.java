/*
 * Turns the position held in GPSDataModel into SIP GIS messages, one for each address in
 * GPSConfigModel.sendTo. It runs on GPSMessengerService's background thread, either when the
 * periodic Sender calls sendGpsToServer or when handleServiceMessage gets a message. A config
 * message reloads settings, restarts sending and notifies the client callback.
 */
package com.dordetia.jsoa.gps;

import android.os.Message;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.StringUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

public class GPSServiceCompany {
	private static final String TAG = "BDGPS_GPSServiceCompany";
	private GPSMessengerService gpsService = null;
	private GPSDataModel gpsDataModel = null;
	private GPSConfigModel gpsConfigModel;
	public String[] targetAddresses = null;

	public GPSServiceCompany(GPSMessengerService service) {
		gpsService = service;
		gpsDataModel = GPSDataModel.getInstance();
		gpsConfigModel = GPSConfigModel.getInstance();
	}

	public void handleServiceMessage(Message msg) {
		switch (msg.what) {
		case IMessengerServiceGPSMessages.MSG_CLIENT_SET_CONFIG:
			// When gps_open is true, updateConfig calls switchOnGps, which loads the config again.
			gpsService.loadConfig();
			gpsService.updateConfig();
			GPSLog.d(TAG, "新配置生效");
			GPSLog.d(TAG, "发送到：" + gpsConfigModel.sendTo);
			GPSLog.d(TAG, "终端地址：" + gpsConfigModel.terminalAddress);
			GPSLog.d(TAG, "终端类型：" + gpsConfigModel.terminalType);
			GPSLog.d(TAG, "发送间隔时间：" + gpsConfigModel.timeSpace);
			gpsService.fireClientUpdateAction();
			break;
		case IMessengerServiceGPSMessages.MSG_SERVICE_UPDATE_GPSDATA:
			sendGpsToServer();
			break;
		// Other codes, including MSG_CLIENT_UPDATE_GPSDATA, are ignored.
		default:
			break;
		}
	}

	public void sendGpsToServer() {
		GPSLog.d(TAG, "接到自己发来的消息,开始向服务器发送gps数据");
		GPSLog.d(TAG, "gpsConfigModel.sendTo  " + gpsConfigModel.sendTo);
		int targetCount = splitTargets(gpsConfigModel.sendTo);
		GPSHelper.getInstance().requestLocation();
		// The client callback fires once for each target, so sendTo "90001,90002" gives two sends
		// and two callbacks.
		for (int i = 0; i < targetCount; i++) {
			sendGPS(targetAddresses[i]);
			gpsService.fireClientUpdateAction();
		}
	}

	public int splitTargets(String sendto) {
		// Splits on commas, so "90001,90002" gives 2 targets, while String.split turns an empty
		// string into one empty target and drops trailing empty ones.
		String[] sendNumber = sendto.split(",");
		targetAddresses = new String[sendNumber.length];
		for (int i = 0; i < sendNumber.length; i++) {
			targetAddresses[i] = sendNumber[i];
		}
		return sendNumber.length;
	}

	private void sendGPS(String target) {
		String terminaltype = gpsConfigModel.terminalType;
		double lat = gpsDataModel.lat;
		double lon = gpsDataModel.lon;
		String type = gpsConfigModel.type;
		long time = System.currentTimeMillis();
		String terminalAddress = gpsConfigModel.terminalAddress;
		// sn addresses are quoted so they appear as JSON strings, while user addresses go in
		// unquoted.
		if ("sn".equals(terminaltype))
			terminalAddress = "\"" + terminalAddress + "\"";

		String latText = StringUtil.sub("#.00000", lat);
		String lonText = StringUtil.sub("#.00000", lon);
		// This text is only logged; the SIP call below receives just the target and the two
		// coordinate strings.
		String msg = "$51{\"type\":\"" + type + "\",\"" + terminaltype + "\":" + terminalAddress + ",\"time\":" + time
				+ ",\"lon\":\"" + lonText + "\",\"lat\":\"" + latText + "\"" + "}";
		// Nothing is sent when either coordinate is exactly 0.0 or formats as ".00000".
		if (lat != 0.0 && lon != 0.0 && !".00000".equals(latText) && !".00000".equals(lonText)) {
			sendGISMessage(target, lonText, latText);
			GPSLog.d(TAG, "当前发送的json数据" + msg);
		}
	}

	private void sendGISMessage(String target, String lonText, String latText) {
		// While network_error is set nothing is sent and nothing is logged. Exceptions from the
		// SIP call are logged and not rethrown.
		if (!JsoaGlobalVar.network_error) {
			try {
				CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendGISMessage(target, lonText, latText);
			} catch (Exception e) {
				DordetiaLog.d(TAG, "发送GPS数据失败");
				DordetiaLog.d(TAG, e.getMessage());
			}
		}
	}
}
