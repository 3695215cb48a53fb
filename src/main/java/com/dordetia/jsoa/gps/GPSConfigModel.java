/*
 * Lazily created singleton that holds GPS configuration values in public fields; the instance is
 * built on the first getInstance call.
 */
package com.dordetia.jsoa.gps;

public class GPSConfigModel {
	private GPSConfigModel(){
	}
	private static GPSConfigModel mInstance = null;
	public static GPSConfigModel getInstance(){
		if(mInstance == null){
			mInstance = new GPSConfigModel();
		}
		return mInstance;
	}
	public int gpsPort;
	public String sendTo;
	public String terminalType;
	public String terminalAddress;
	public int timeSpace;
	public String type;
}
