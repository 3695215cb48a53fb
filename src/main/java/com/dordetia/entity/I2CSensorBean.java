package com.dordetia.entity;

/**
 * One I2C sensor reading as I2CSensorUtil.getI2CAllData() gives it: {"T":..,"H":..,"P":..}
 * (temperature, humidity, pressure). The values are kept as text and parsed by the reader.
 */
public class I2CSensorBean {
	private String T;// 温度
	private String H;// 湿度
	private String P;// 压强

	public String getT() {
		return T;
	}

	public String getH() {
		return H;
	}

	public String getP() {
		return P;
	}
}
