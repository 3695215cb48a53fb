// Stand-in for the vendor's infrared laser SDK (a device not available here): it keeps the on/off
// state that the head-piece sets, as the laser would.
package com.infrared.proxy.laser;

public class LaserLightController {
	private boolean lightOn = false;

	public void setLightOn(boolean on) {
		lightOn = on;
	}
}
