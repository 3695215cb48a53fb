/*
 * Carries one operation string, set in the constructor and only read after that.
 */
package com.dordetia.jsoa.sip.event;

public class VideoMeetAudioEvent {
	private String operation;
	public VideoMeetAudioEvent(String s){
		operation = s;
	}
	public String getOperation() {
		return operation;
	}
	
}
