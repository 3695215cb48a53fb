/*
 * Holds three sample buffers for longitude, latitude and height, each created with capacity 10 and
 * shared through a double-checked singleton. Callers reach them through the getters, and parse
 * smooths one buffer into a single value by trimming the extremes.
 */
package com.dordetia.jsoa.gps;

import android.content.SharedPreferences;

import com.dordetia.utils.BoundedQueue;

import java.util.Collections;

public class GPSUtil {
	private volatile static GPSUtil instance = null;
	private GPSUtil (){
	}
	
	public static GPSUtil getInstance () {
		if (instance == null) {
			synchronized (GPSUtil.class) {
				if (instance == null) {
					instance = new GPSUtil();
				}
			}
		}
		return instance;
	}
	
	/**
	 * The buffers are static, so every caller shares them.
	 */
	private static  BoundedQueue<Double> longitudes = new BoundedQueue<Double> (10);
	private static  BoundedQueue<Double> latitudes  = new BoundedQueue<Double> (10);
	private static  BoundedQueue<Double> heights    = new BoundedQueue<Double> (10);
	
	
	// 返回 经度
	public BoundedQueue<Double> getLongitudes () {
		return longitudes;
	}
	// 返回 纬度
	public BoundedQueue<Double> getLatitudes () {
		return latitudes;
	}

	// 返回 高度
	public BoundedQueue<Double> getHeights () {
		return heights;
	}

	// 解析经纬度
	public double parse(BoundedQueue<Double> values) {
		// Fewer than 10 samples returns 0.
		if (values.size() == 0 || values.size() < 10)
			return 0;

		BoundedQueue<Double> gpss = (BoundedQueue<Double>) values.clone();
		// With 10 samples, sorting and removing two from each end leaves the middle six, so sorted
		// values 1 to 10 average 3 to 8 and give 5.5.
		Collections.sort(gpss);
		gpss.removeFirst();
		gpss.removeFirst();
		gpss.removeLast();
		gpss.removeLast();

		Double d = 0.0;
		for (Double i : gpss) {
			d += i;
		}
		return d / gpss.size();
	}
	/**
	 * 获取修订值
	 */
	public double getGPSRevise(SharedPreferences sp, String key) {
		// Returns 0.0 when sp is null and also when the stored text cannot be parsed as a double.
		double gpsRevised = 0.0;
		try {
			if (sp != null) {
				gpsRevised = Double.parseDouble(sp.getString(key, "0"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gpsRevised;
	}
}
