// Stand-in for the Baidu location SDK's LocationClientOption: which source, coordinate type and interval.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = false;
	String coorType = "gcj02";
	int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "bd09ll", "gcj02" or "wgs84". */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Interval between fixes in ms. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
