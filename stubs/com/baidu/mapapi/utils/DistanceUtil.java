// Stand-in for the Baidu map SDK's DistanceUtil: great-circle distance between two points.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	private static final double EARTH_RADIUS = 6378137.0;

	/** Metres between the points (haversine), or -1 when one is missing. */
	public static double getDistance(LatLng from, LatLng to) {
		if (from == null || to == null) {
			return -1;
		}
		double lat1 = Math.toRadians(from.latitude);
		double lat2 = Math.toRadians(to.latitude);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(to.longitude - from.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
