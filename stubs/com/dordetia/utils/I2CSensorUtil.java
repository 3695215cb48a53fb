// Stands in for the device's native I2C driver of the temperature/humidity/pressure sensor. Linux
// shows such sensors (BME280, HTS221, ...) through the IIO sysfs tree, so this reads the first IIO
// device there that has one of those channels. The tree's root is /sys/bus/iio/devices, or the
// directory named by the system property "i2c.sensor.dir".
package com.dordetia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class I2CSensorUtil {
	private static File device = null;

	/** 0 when a sensor was found, -1 when there is none. */
	public static synchronized int initI2CSensor() {
		File[] dirs = new File(System.getProperty("i2c.sensor.dir", "/sys/bus/iio/devices")).listFiles();
		device = null;
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File dir : dirs) {
				if (channel(dir, "temp") != null || channel(dir, "humidityrelative") != null
						|| channel(dir, "pressure") != null) {
					device = dir;
					return 0;
				}
			}
		}
		return -1;
	}

	public static synchronized void uninitI2CSensor() {
		device = null;
	}

	/**
	 * One reading as {"T":"<deg C>","H":"<%RH>","P":"<Pa>"}; a channel the sensor lacks is "".
	 * null when no sensor is open or nothing could be read.
	 */
	public static synchronized String getI2CAllData() {
		if (device == null) {
			return null;
		}
		// IIO units: temperature in milli degrees Celsius, humidity in milli percent, pressure in kPa.
		Double t = channel(device, "temp");
		Double h = channel(device, "humidityrelative");
		Double p = channel(device, "pressure");
		if (t == null && h == null && p == null) {
			return null;
		}
		return "{\"T\":\"" + format(t, 0.001) + "\",\"H\":\"" + format(h, 0.001) + "\",\"P\":\"" + format(p, 1000) + "\"}";
	}

	private static String format(Double value, double factor) {
		return value == null ? "" : String.format(Locale.US, "%.2f", value * factor);
	}

	/** The processed value of channel name: in_name_input, else (raw + offset) * scale. */
	private static Double channel(File dir, String name) {
		Double input = number(new File(dir, "in_" + name + "_input"));
		if (input != null) {
			return input;
		}
		Double raw = number(new File(dir, "in_" + name + "_raw"));
		if (raw == null) {
			return null;
		}
		Double offset = number(new File(dir, "in_" + name + "_offset"));
		Double scale = number(new File(dir, "in_" + name + "_scale"));
		return (raw + (offset == null ? 0 : offset)) * (scale == null ? 1 : scale);
	}

	private static Double number(File file) {
		if (!file.isFile()) {
			return null;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line = reader.readLine();
				return line == null ? null : Double.valueOf(line.trim());
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
