/*
 * Carries the callee fixed at construction and an autoChangeGroup flag that stays false until
 * setAutoChangeGroup is called.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 入组成功事件
 *
 */
public class JoinGroupOkEvent {
	private final String callee;
	private boolean autoChangeGroup;

	public JoinGroupOkEvent(String callee) {
		this.callee = callee;
	}

	public String getCallee() {
		return callee;
	}

	public void setAutoChangeGroup(boolean param) {
		this.autoChangeGroup = param;
	}

	public boolean isAutoChangeGroup() {
		return autoChangeGroup;
	}

}
