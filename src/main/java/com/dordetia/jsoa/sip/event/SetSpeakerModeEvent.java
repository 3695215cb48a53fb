/*
 * Holds one mode flag; the false initializer is always replaced by the constructor argument.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 扬声器模式
 *
 */
public class SetSpeakerModeEvent {
	private boolean mode = false;

	public SetSpeakerModeEvent(boolean mode) {
		this.mode = mode;
	}

	public boolean getMode() {
		return mode;
	}

}
