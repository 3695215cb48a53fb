package com.dordetia.entity;

/**
 * Reply of the beacon message service: {"success":true,"_runCommand":...}.
 */
public class STBeaconBaseBean<T> {
	private boolean success;
	private T _runCommand;

	public boolean isSuccess() {
		return success;
	}

	public T get_runCommand() {
		return _runCommand;
	}
}
