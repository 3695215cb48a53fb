package com.dordetia.entity;

/**
 * Reply of the org/terminal HTTP services: {"success":true,"data":...}. data is whatever the
 * caller's type token names (a server id, an SOS number, a list of beans ...).
 */
public class BaseBean<T> {
	private boolean success;
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}
}
