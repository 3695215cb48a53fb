/*
 * Sends the current shared GPS position as GIS messages over the SIP phone, one per
 * comma-separated target in config.sendTo. The service's handler passes messages to dispatch, and
 * PollTask calls sendAll on each tick. For every target, sendOne reads GPSDataModel, formats the
 * values and drops unusable positions. sendData then sends only when no network error is flagged
 * and the target setting is not an IP address. The service callback is notified after each target.
 */
package com.dordetia.activity.groupcall.map;

import android.os.Message;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.gps.GPSConfigModel;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.jsoa.gps.GPSLog;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.StringUtil;

public class GpsSender {
	private GPSMessengerService2 service = null;
	private GPSDataModel dataModel = null;
	private GPSConfigModel config;
	public String[] addresses = null;
	
	public GpsSender(GPSMessengerService2 service) {
		this.service = service;
		this.dataModel = GPSDataModel.getInstance();
		this.config = GPSConfigModel.getInstance();
	}
	
	public void dispatch(Message msg) {
		switch (msg.what) {
		case 10:
			// 重新加载配置
			service.loadConfig();
			// Reloading the config first means reloadGps sees the new interval and gps_open state.
			service.reloadGps();
			GPSLog.d("GPSServiceCompany", "新配置生效");
			GPSLog.d("GPSServiceCompany", "发送到：" + config.sendTo);
			GPSLog.d("GPSServiceCompany", "终端地址：" + config.terminalAddress);
			GPSLog.d("GPSServiceCompany", "终端类型：" + config.terminalType);
			GPSLog.d("GPSServiceCompany", "发送间隔时间：" + config.timeSpace);
			
			service.notifyCallback();
			break;
		case 11:
			// 启动发送模块
			sendAll();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送
	 */
	public void sendAll() {
		GPSLog.d("GPSServiceCompany", "接到自己发来的消息,开始向服务器发送gps数据");
		// 发送定位信息
		GPSLog.d("GPSServiceCompany", "gpsConfigModel.sendTo  " + config.sendTo);
		// Recomputes the address array on every send, so config changes apply at the next tick.
		int length = splitTargets(config.sendTo);
		
		// startGps only sets a flag in the helper.
		GPSHelper.getInstance().startGps();
		
		for (int i = 0; i < length; i++) {
			sendOne(this.addresses[i]);
			service.notifyCallback();
		}
	}
	
	public int splitTargets(String targets) {
		// String.split drops trailing empty parts, so "90001,90002," gives two addresses, while an
		// empty sendTo still gives one empty address.
		String[] parts = targets.split(",");
		addresses = new String[parts.length];
		for(int i = 0 ; i < parts.length; i++) {
			addresses[i] = parts[i];
		}
		return parts.length;
	}
	
	private void sendOne(String address) {
		String terminalType = config.terminalType;
		
		double lat = dataModel.lat;
		double lon = dataModel.lon;
		double height = dataModel.height;
		
		String lonStr = StringUtil.sub("#.000000", lon);
		String latStr = StringUtil.sub("#.000000", lat);
		String heightStr = StringUtil.sub("#.000", height);
		 
		// 过滤二次
		if (lat <= 0 || lon <= 0
				|| "-.00600".equals(latStr)
				|| "-.00650".equals(lonStr)
				|| ".000000".equals(lonStr) 
				|| ".000000".equals(latStr)) {
			// 不符合要求发送
			return;
		}

		sendData(address, lonStr, latStr, heightStr);

		GPSLog.d("GPSServiceCompany", "当前发送的json数据, lon:" + lonStr + ",latStr:"
				+ latStr + ",higStr" + heightStr);

	}

	private void sendData(String address, String lonStr, String latStr, String heightStr) {
		if (!JsoaGlobalVar.network_error) {
			// The IP check is made on the whole sendTo setting, not on the single address being
			// sent.
			if (!CommonUtil.isIPAddress(config.sendTo)) {
				try {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendGISMessage(address, lonStr, latStr, heightStr);
				}
				catch (Exception e) {
					// A failure is logged and swallowed, so sendAll still goes on to the remaining
					// targets.
					GPSLog.e("GPSServiceCompany", "发送GPS数据失败:" + e.getMessage(), e);
				}
			}
		}
	}
}
