/*
 * Process-wide holder of the latest fix, written by the serial reader and GPSHelper and read by
 * the settings screen. getInstance uses double-checked locking on a volatile field, so concurrent
 * first calls still create a single instance.
 */
package com.dordetia.jsoa.gps;

public class GPSDataModel {
	private static volatile GPSDataModel instance = null;

	public static GPSDataModel getInstance() {
		if (instance == null) {
			synchronized (GPSDataModel.class) {
				if (instance == null) {
					instance = new GPSDataModel();
				}
			}
		}
		return instance;
	}

	private GPSDataModel() {
	}

	public double height;
	public String time;
	/**
	 * Set to 0 when a fix is cleared or cannot be parsed.
	 */
	public double lon;
	public double lat;
	public byte[] data;
	public int len;
}
