package com.dordetia.jsoa.gps;

/**
 * A position in degrees: latitude and longitude in whichever coordinate system produced it
 * (WGS-84, GCJ-02 or BD-09, see PositionUtil).
 */
public class Gps {
	private double wgLat;
	private double wgLon;

	public Gps(double wgLat, double wgLon) {
		this.wgLat = wgLat;
		this.wgLon = wgLon;
	}

	public double getWgLat() {
		return wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}
}
