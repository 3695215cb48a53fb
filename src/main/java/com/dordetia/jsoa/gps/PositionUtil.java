package com.dordetia.jsoa.gps;

/**
 * Conversions between the coordinate systems in use: WGS-84 (GPS), GCJ-02 (the offset national
 * system, Krasovsky ellipsoid) and BD-09 (Baidu, GCJ-02 shifted again). Outside China GCJ-02 equals
 * WGS-84.
 */
public class PositionUtil {
	private static final double pi = 3.1415926535897932384626;
	private static final double x_pi = pi * 3000.0 / 180.0;
	private static final double a = 6378245.0;
	private static final double ee = 0.00669342162296594323;

	public static Gps gps84_To_Gcj02(double lat, double lon) {
		if (outOfChina(lat, lon)) {
			return new Gps(lat, lon);
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * pi;
		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
		return new Gps(lat + dLat, lon + dLon);
	}

	/** Inverse of gps84_To_Gcj02 by one correction step (error well under a metre). */
	private static Gps gcj_To_Gps84(double lat, double lon) {
		Gps gps = gps84_To_Gcj02(lat, lon);
		return new Gps(lat * 2 - gps.getWgLat(), lon * 2 - gps.getWgLon());
	}

	public static Gps gcj02_To_Bd09(double gg_lat, double gg_lon) {
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	private static Gps bd09_To_Gcj02(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		return new Gps(z * Math.sin(theta), z * Math.cos(theta));
	}

	public static Gps bd09_To_Gps84(double bd_lat, double bd_lon) {
		Gps gcj02 = bd09_To_Gcj02(bd_lat, bd_lon);
		return gcj_To_Gps84(gcj02.getWgLat(), gcj02.getWgLon());
	}

	private static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
		return ret;
	}
}
