/*
 * Pairs a command string with a params payload of any type T. Both are set and read through plain
 * accessors without validation.
 */
package com.dordetia.entity;

public class STBeaconRunCommandBean<T> {
	private String command;
	private T params;
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public T getParams() {
		return params;
	}
	public void setParams(T params) {
		this.params = params;
	}
}
