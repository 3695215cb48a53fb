/*
 * Generic pair that holds a Message value of type T and a default_msg value of type M, each set
 * and read through plain accessors with no checks.
 */
package com.dordetia.entity;

public class STBeaconParamsBean<T, M>{
	private T Message;
	private M default_msg;
	
	public T getMessage() {
		return Message;
	}
	public void setMessage(T message) {
		// The field is spelled Message with a capital M, so it does not clash with the lowercase
		// parameter and needs no "this".
		Message = message;
	}
	public M getDefault_msg() {
		return default_msg;
	}
	public void setDefault_msg(M default_msg) {
		this.default_msg = default_msg;
	}
	
}
