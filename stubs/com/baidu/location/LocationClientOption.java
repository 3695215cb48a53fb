// Stand-in for the Baidu location SDK's LocationClientOption: which source, coordinate type and interval.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = false;
	String coorType = "gcj02";
	int scanSpan = 0;
	String addrType = "";

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/**
	 * "all" asks for street addresses with each fix. This stand-in has no geocoder, so its fixes
	 * carry positions only, whatever is asked.
	 */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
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
