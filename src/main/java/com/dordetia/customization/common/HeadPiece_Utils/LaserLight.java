/*
 * Lazily created singleton that switches a node on or off by writing "1" or "0" to a sysfs file
 * under /sys/class/led_gpio. The last state written is kept in a static flag, and closeOrOpen
 * reads that flag to decide which way to toggle.
 */
package com.dordetia.customization.common.HeadPiece_Utils;

import java.io.FileOutputStream;
import java.io.IOException;

public class LaserLight {

	private LaserLight() {

	}

	private static LaserLight instance;
	
	/**
	 * Static, so every caller shares it. It changes even when the write fails, because
	 * setLaserLight catches and prints the error.
	 */
	public static boolean isLighting = false;

	public static LaserLight getInstance() {
		if (instance == null) {
			synchronized (LaserLight.class) {
				if (instance == null) {
					instance = new LaserLight();
				}
			}
		}
		return instance;
	}

	public void closeOrOpen() {
		if (!isLighting) {
			this.open();
		} else {
			this.close();
		}
	}

	public void open() {
		setLaserLight("1");
		isLighting = true;
	}

	public void close() {
		setLaserLight("0");
		isLighting = false;
	}
	
	private void setLaserLight(String vaule){
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream("/sys/class/led_gpio/laser_en");
			fileOutputStream.write(vaule.getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
