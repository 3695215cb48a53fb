/*
 * Holds one callee string, final and returned unchanged by getCallee.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 视频呼叫邀请事件
 *
 */

public class VideoCallEvent {
    private final String callee;

    public VideoCallEvent(String callee) {
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }
}
