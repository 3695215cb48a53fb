/*
 * Polls the I2C environment sensor and publishes temperature, humidity, pressure and a height
 * derived from the pressure, then forwards the raw reading by SMS. startUpdate initialises the
 * sensor and schedules SensorUpdateTask at a fixed delay only if that succeeds; stopUpdate cancels
 * the task and uninitialises the sensor. Each run parses the sensor JSON and stores the values in
 * the public static fields and in GPSDataModel.height, notifies the global SIP listener, then
 * messages every number in "sensor_sendto". A missing or unparseable reading zeroes all four
 * values and skips both the notification and the SMS.
 */
package com.dordetia.util;

import android.content.SharedPreferences;

import com.dordetia.entity.I2CSensorBean;
import com.dordetia.jsoa.gps.GPSDataModel;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.I2CSensorUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 此类封装对传感器的访问
 */
public class I2CSensorInfoUpdateUtil {

	/** 唯一实例 */
	private static volatile I2CSensorInfoUpdateUtil instance = null;

	/** 获取gps上传数据 */
	private GPSDataModel gpsDataModel;

	/** 定时执行器 */
	private ScheduledExecutorService scheduler;
	/** 参数保存对象 */
	private SharedPreferences preferences;

	/** 温度数据 */
	public static double temperature;
	/** 湿度数据 */
	public static double humidity;
	/** 压强数据 */
	public static double pressure;

	/**
	 * 私有构造器
	 */
	private I2CSensorInfoUpdateUtil() {
		gpsDataModel = GPSDataModel.getInstance();
	}

	/**
	 * 获取唯一实例
	 */
	public static I2CSensorInfoUpdateUtil getInstance() {
		if (instance == null) {
			synchronized (I2CSensorInfoUpdateUtil.class) {
				if (instance == null) {
					instance = new I2CSensorInfoUpdateUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 开启传感器信息上传
	 */
	public void startUpdate() {
		// A negative init result leaves no task scheduled and the preferences not loaded.
		if (I2CSensorUtil.initI2CSensor() < 0) {
			DordetiaLog.d("I2CSensorInfoUpdateUtil", "startSensorInfoUpdate fail");
			return;
		}
		preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
		int timespace = Integer.parseInt(preferences.getString("sensor_timespace", "5"));
		if (null == scheduler) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
		}
		scheduler.scheduleWithFixedDelay(new SensorUpdateTask(), timespace * 1000, timespace * 1000,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * 停止传感器信息上传并卸载传感器
	 */
	public void stopUpdate() {
		if (null != scheduler) {
			scheduler.shutdownNow();
			scheduler = null;
		}
		I2CSensorUtil.uninitI2CSensor();
	}

	/**
	 * 将字符串解析成Double，如果字符串为null或空串，则解析返回0
	 * 
	 * @param value
	 * @return 解析后的Double
	 */
	private static Double parseDoubleOrZero(String value) {
		if (value == null || "".equals(value)) {
			return Double.valueOf(0);
		}
		// Double.valueOf throws NumberFormatException on non-numeric text, and the task's catch
		// turns that into zeroed readings.
		return Double.valueOf(value);
	}

	/**
	 * 传感器回调任务
	 */
	private class SensorUpdateTask implements Runnable {

		@Override
		public void run() {
			String i2CData = I2CSensorUtil.getI2CAllData();
			DordetiaLog.d("I2CSensorInfoUpdateUtil", "i2CData:" + i2CData);
			if (i2CData != null) {
				com.google.gson.Gson parser = new com.google.gson.Gson();
				I2CSensorBean i2CSensorBean;
				try {
					i2CSensorBean = parser.fromJson(i2CData, I2CSensorBean.class);
					// 保存温湿度，压强
					temperature = parseDoubleOrZero(i2CSensorBean.getT());
					humidity = parseDoubleOrZero(i2CSensorBean.getH());
					pressure = parseDoubleOrZero(i2CSensorBean.getP());
					// 根据压强计算高度
					double tempP = 1.0 - Math.pow((pressure / 100) / 1013.25, 0.00019029495718363463);
					// Worked case for the formula above: a pressure of 101325 divided by 100 gives
					// 1013.25, so the ratio is 1, tempP is 0 and the height is 0. Lower pressure
					// gives a positive height.
					gpsDataModel.height = 4.433E07 * tempP;
					// Listeners are told only after all three values and the height have been
					// updated.
					CmaSipPhoneHelper.getInstance().getGlobalListener().onSensorDataRefresn();
				} catch (Exception e) {
					e.printStackTrace();
					// 数据清零
					temperature = 0;
					humidity = 0;
					pressure = 0;
					gpsDataModel.height = 0;
					return;
				}
				String number = "90001";
				String content = "$$5680" + i2CData;
				// Falls back to the default recipient if the preferences were never loaded.
				SharedPreferences preferences = I2CSensorInfoUpdateUtil.this.preferences;
				if (preferences != null) {
					number = preferences.getString("sensor_sendto", "90001");
				}
				// A list such as "90001, 90002" is split on commas, and each trimmed number gets
				// its own message; a single number is sent as it is.
				if (number.contains(",")) {
					String[] nums = number.split(",");
					for (int i = 0; i < nums.length; i++) {
						CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(nums[i].trim(), "cmt/np", content);
					}
				} else {
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(number, "cmt/np", content);
				}
			} else {
				// 数据清零
				temperature = 0;
				humidity = 0;
				pressure = 0;
				gpsDataModel.height = 0;
			}
		}

	}

}
