/*
 * Holds one key/value configuration row as an int id plus key_data and value_data strings, each
 * behind a plain getter and setter with no checks.
 */
package com.dordetia.entity;

public class KeyValueConfigBean {
	private int id;
	private String key_data;
	private String value_data;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public String getKey_data() {
		return key_data;
	}


	public void setKey_data(String key_data) {
		this.key_data = key_data;
	}


	public String getValue_data() {
		return value_data;
	}


	public void setValue_data(String value_data) {
		this.value_data = value_data;
	}
}
