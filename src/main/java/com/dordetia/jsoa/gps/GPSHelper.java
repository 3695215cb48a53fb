/*
 * Singleton wrapper around a LocationClient that, once started, writes converted latitude and
 * longitude into GPSDataModel and tells GPSMessengerService to update clients. start does nothing
 * when the haveBDGPSCom preference is true, leaving positions to the serial reporter, and
 * otherwise creates and starts the client only once. unregisterLocationUpdate stops the client and
 * drops the singleton, so the next getInstance builds a new helper.
 */
package com.dordetia.jsoa.gps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class GPSHelper {
	private static final String TAG = "GPSHelper";
	private static GPSHelper gpsProvider = null;
	private SharedPreferences sp;
	private GPSDataModel gpsDataModel;
	public LocationClient mLocationClient = null;
	private MyLocationListener listener;
	private boolean isStart = false;

	private GPSHelper() {
		gpsDataModel = GPSDataModel.getInstance();
	}

	public void start(Activity activity) {
		sp = activity.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE);
		// sp is assigned before this check; InitLocation and updateLocation read it, so start must
		// run before them.
		if (sp.getBoolean("haveBDGPSCom", false)) {
			return;
		}
		if (mLocationClient == null) {
			// 声明LocationClient类
			mLocationClient = new LocationClient(activity.getApplicationContext());
			// 注册监听函数
			listener = new MyLocationListener();
			mLocationClient.registerLocationListener(listener);
			InitLocation();
			mLocationClient.start();
		} else {
			GPSLog.d(TAG, "no need to start");
		}
	}

	public static synchronized GPSHelper getInstance() {
		if (gpsProvider == null) {
			gpsProvider =  new GPSHelper();
			return gpsProvider;
		} else {
			return gpsProvider;
		}
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// gpstimespace is in seconds and scaled to milliseconds, e.g. "5" gives 5000; a
		// non-numeric value throws NumberFormatException.
		option.setScanSpan(Integer.valueOf(sp.getString("gpstimespace", "5")) * 1000);// 设置发起定位请求的间隔时间
		mLocationClient.setLocOption(option);
	}

	public void unregisterLocationUpdate() {
		isStart = false;
		GPSLog.d(TAG, "unregisterLocationUpdate");
		if (mLocationClient != null && listener != null) {
			GPSLog.d(TAG, "mLocationClient.stop()");
			mLocationClient.unRegisterLocationListener(listener);
			mLocationClient.stop();
			// isHoldGps defaults to true, and in that case the last position is kept after
			// stopping.
			if (!sp.getBoolean("isHoldGps", true)) {
				gpsDataModel.lat = (double) 0;
				gpsDataModel.lon = (double) 0;
			}
			// Clearing the static reference makes getInstance build a new helper; this instance
			// keeps its stopped client.
			gpsProvider = null;
		} else {
			GPSLog.d(TAG,
					" (mLocationClient != null:" + (mLocationClient != null)
							+ ", listener != null:" + (listener != null));
		}
	}

	public void requestLocation() {
		try {
			// Only sets isStart and logs; no location request is issued here.
			if (!isStart) {
				isStart = true;
				GPSLog.d(TAG, "start gps service");
			}
		} catch (Exception e) {
			GPSLog.d(TAG, "request location error" + e.toString());
		}
	}

	/**
	 * 更新位置
	 */
	private void updateLocation(BDLocation location) {

		// The location arrives in the bd09ll coordinates chosen in InitLocation and is converted
		// by PositionUtil before it is stored.
		Gps gps = PositionUtil.bd09_To_Gps84(location.getLatitude(),
				location.getLongitude());
		// 保持GPS时忽略经纬度都无效的定位结果
		if (sp.getBoolean("isHoldGps", true)) {
			// With isHoldGps, a result is dropped only when both values are below 1.0, e.g. (0.0,
			// 0.0) keeps the previous fix while (0.0, 120.5) is stored.
			if ((gps.getWgLat() < 1.0) && (gps.getWgLon() < 1.0)) {
				return;
			}
		}

		gpsDataModel.lat = gps.getWgLat();
		gpsDataModel.lon = gps.getWgLon();
		GPSLog.d(TAG, "current lat change to：" + location.getLatitude());
		GPSLog.d(TAG, "current lon change to：" + location.getLongitude());
		GPSLog.d(TAG, "current lat change to：" + gpsDataModel.lat);
		GPSLog.d(TAG, "current lon change to：" + gpsDataModel.lon);
		// GPSMessengerService.instance must be non-null here.
		GPSMessengerService.instance.fireClientUpdateAction();
	}

	/**
	 * 位置监听类
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			updateLocation(location);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
