// Stand-in for the Baidu location SDK's LocationClient. Fixes come from Android's LocationManager (GPS
// provider when the option opens GPS, else the network provider), every scanSpan ms, on the main
// thread; each WGS-84 fix is converted to the option's coordinate type before it is delivered.
// requestLocation delivers the provider's last known fix at once; the foreground mode shows its
// notification as the SDK's foreground location service would.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dordetia.jsoa.gps.Gps;
import com.dordetia.jsoa.gps.PositionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String TAG = "LocationClient";
	private final LocationManager locationManager;
	private final NotificationManager notificationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int foregroundId = -1;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized void start() {
		if (started || locationManager == null) {
			return;
		}
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			locationManager.requestLocationUpdates(provider, option.scanSpan, 0, fixListener, Looper.getMainLooper());
			started = true;
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot request " + provider + " updates: " + e);
		}
	}

	public synchronized void stop() {
		if (started) {
			locationManager.removeUpdates(fixListener);
			started = false;
		}
	}

	/** Asks for a fix now: the provider's last known one, if any, goes to the listeners. */
	public synchronized void requestLocation() {
		if (!started) {
			return;
		}
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			final Location last = locationManager.getLastKnownLocation(provider);
			if (last != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(last);
					}
				});
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot read the last " + provider + " fix: " + e);
		}
	}

	/** Keeps locating while the app is in the background; the notification shows meanwhile. */
	public synchronized void enableLocInForeground(int id, Notification notification) {
		if (notificationManager != null && notification != null) {
			notificationManager.notify(id, notification);
			foregroundId = id;
		}
	}

	public synchronized void disableLocInForeground(boolean removeNotification) {
		if (foregroundId != -1 && removeNotification) {
			notificationManager.cancel(foregroundId);
		}
		foregroundId = -1;
	}

	private void deliver(Location location) {
		BDLocation fix = convert(location.getLatitude(), location.getLongitude(), location.getAccuracy());
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(fix);
		}
	}

	private BDLocation convert(double lat, double lon, float radius) {
		if ("wgs84".equalsIgnoreCase(option.coorType)) {
			return new BDLocation(lat, lon, radius);
		}
		Gps gcj02 = PositionUtil.gps84_To_Gcj02(lat, lon);
		if ("gcj02".equalsIgnoreCase(option.coorType)) {
			return new BDLocation(gcj02.getWgLat(), gcj02.getWgLon(), radius);
		}
		Gps bd09 = PositionUtil.gcj02_To_Bd09(gcj02.getWgLat(), gcj02.getWgLon());
		return new BDLocation(bd09.getWgLat(), bd09.getWgLon(), radius);
	}
}
