/*
 * Holds one mute flag; the false initializer is always replaced by the constructor argument.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 设置麦克风
 *
 */
public class SetMicrophoneMuteEvent {
	private boolean mute = false;

	public SetMicrophoneMuteEvent(boolean mute) {
		this.mute = mute;
	}

	public boolean getMute() {
		return mute;
	}

}
