/*
 * Turns Baidu location fixes into a corrected WGS84 position that the rest of the GPS code reads.
 * start creates a LocationClient whose listener feeds every fix to handleLocation. That method
 * converts from bd09 to WGS84, runs the longitude and latitude lists through GPSUtil, adds the
 * configured revision offsets and writes the result into the shared GPSDataModel. It then fires
 * GPSMessengerService2's callback, so that service's static instance must exist before fixes
 * arrive. The helper is a lazy singleton: stop tears the client down and drops the instance, so
 * the next getInstance builds a fresh helper.
 */
package com.dordetia.activity.groupcall.map;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.jsoa.gps.GPSLog;
import com.dordetia.jsoa.gps.GPSUtil;
import com.dordetia.jsoa.gps.Gps;
import com.dordetia.jsoa.gps.PositionUtil;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.util.CallStateManager;

/**
 * 功能描述：android的gps服务类
 */
public class GPSHelper {
    /**
     * Set once by startGps and cleared by stop.
     */
    private boolean gpsStarted = false;

    private GPSDataModel dataModel;
    private GPSUtil gpsUtil;

    /**
     * Reset to null by stop only after a client was really stopped, so the following getInstance
     * returns a new helper whose client is null and can be started again.
     */
    private static GPSHelper instance = null;
    public LocationClient locationClient;
    private LocationListener locationListener;

    private SharedPreferences preferences;

	private GPSHelper() {
		dataModel = GPSDataModel.getInstance();
		gpsUtil = GPSUtil.getInstance();
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}

	public void start(Context ctx) {
		// If the haveBDGPSCom preference is true, nothing is started at all; otherwise only the
		// first call creates the client, and later calls just log.
		if (!preferences.getBoolean("haveBDGPSCom", false)) {
			if (locationClient == null) {
				locationClient = new LocationClient(ctx.getApplicationContext());

				locationListener = new LocationListener();
				locationClient.registerLocationListener(locationListener);

				// Must run after the client is assigned, because configureOption calls
				// setLocOption on locationClient.
				configureOption();
				// On builds whose display version contains CMS_T1, location runs in the foreground
				// with a notification; stop undoes this under the same check.
				if (Version.display().contains("CMS_T1")) {
					Notification notification = CallStateManager.createNotification("正在后台定位", ctx);
					locationClient.enableLocInForeground(1, notification);
				}
				locationClient.start();
			} else {
				GPSLog.d("GPSHelper", "no need to start");
			}
		}
	}

	public synchronized static GPSHelper getInstance() {
		if (instance == null) {
			instance = new GPSHelper();
		}
		return instance;
	}

	public class LocationListener extends BDAbstractLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			handleLocation(location);
		}
	}

	private void configureOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The gpstimespace preference is in seconds, so the default "5" gives a scan span of 5000
		// ms; a non-integer value throws NumberFormatException here.
		option.setScanSpan(Integer.valueOf(preferences.getString("gpstimespace", "5")).intValue() * 1000);
		GPSLog.e("GPSHelper", "option:" + (option == null) + "");
		locationClient.setLocOption(option);
	}

	// ------------------------------------生命周期方法

	public void stop() {
		gpsStarted = false;
		GPSLog.d("GPSHelper", "unregisterLocationUpdate");
		if (locationClient != null && locationListener != null) {
			GPSLog.d("GPSHelper", "mLocationClient.stop()");
			locationClient.unRegisterLocationListener(locationListener);
			if (Version.display().contains("CMS_T1")) {
				locationClient.disableLocInForeground(true);
			}
			locationClient.stop();

			// Zeroing the shared position makes GpsSender skip sending, since it drops any lat or
			// lon that is not above zero.
			dataModel.lat = 0d;
			dataModel.lon = 0d;
			instance = null;
		} else {
			// Without both a client and a listener, only this log runs and the singleton is kept.
			GPSLog.d("GPSHelper", " (mLocationClient != null:" + (locationClient != null) 
					+ ", listener != null:" + (locationListener != null));
		}
	}

	public void startGps() {
		try {
			// Repeated calls do nothing after the first until stop clears the flag.
			if (!gpsStarted) {
				gpsStarted = true;
				GPSLog.d("GPSHelper", "start gps service");
			}
		} catch (Exception e) {
			GPSLog.d("GPSHelper", "request location error" + e.toString());
		}
	}

	private void handleLocation(BDLocation location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();

		// Fixes with either coordinate equal to Double.MIN_VALUE are ignored entirely, with no
		// model update and no callback.
		if (Double.MIN_VALUE != lon && Double.MIN_VALUE != lat) {
			Gps gps = PositionUtil.bd09_To_Gps84(lat, lon);
			if (gpsUtil != null) {
				gpsUtil.getLongitudes().add(gps.getWgLon());
				GPSLog.d("GPSHelper", "gpsUtil.getLongitudes() add:" + gpsUtil.getLongitudes ().size());
				// The value parse returns for the accumulated longitude list is written to
				// dataModel.lon only when positive, after adding the gps_longitude_revise offset;
				// for example, 116.40 with an offset of 0.01 stores 116.41.
				double temLat = gpsUtil.parse(gpsUtil.getLongitudes());
				GPSLog.d("GPSHelper", "gpsUtil.getLongitudes() parse:" + gpsUtil.getLongitudes ().size());
				double reviseLon = gpsUtil.getGPSRevise(preferences, "gps_longitude_revise");
				GPSLog.d("GPSHelper", "temLat:" + temLat + ",reviseLon:" + reviseLon);
				if(temLat > 0) {
					//校正
					dataModel.lon = temLat + reviseLon;
				}

				// Latitude follows the same steps as longitude, using the latitude list and the
				// gps_latitude_revise offset.
				gpsUtil.getLatitudes().add(gps.getWgLat());
				GPSLog.d("GPSHelper", "gpsUtil.getLatitudes() add:" + gpsUtil.getLatitudes ().size());
				double temLon = gpsUtil.parse(gpsUtil.getLatitudes());
				GPSLog.d("GPSHelper", "gpsUtil.getLatitudes() parse:" + gpsUtil.getLatitudes ().size());
				double reviseLat = gpsUtil.getGPSRevise(preferences, "gps_latitude_revise");
				
				GPSLog.d("GPSHelper", "temLat:" + temLon + ",reviseLat:" + reviseLat);
				if(temLon > 0) {
					//校正
					dataModel.lat = temLon + reviseLat;
				}
			} else {
				// When gpsUtil is missing, this fix is not used for the model; it is fetched again
				// for the next fix, but the callback below still fires.
				gpsUtil = GPSUtil.getInstance();
			}

			// After logging, the static service instance's callback is notified on every accepted
			// fix.
			GPSLog.d("GPSHelper", "current lat change to：" + lat);
			GPSLog.d("GPSHelper", "current lon change to：" + lon);
			GPSLog.d("GPSHelper", "current lat change to：" + dataModel.lat);
			GPSLog.d("GPSHelper", "current lon change to：" + dataModel.lon);
			
			//更新数据
			GPSMessengerService2.instance.notifyCallback();
		}
	}

}
