package com.dordetia.jsoa.sip.event;

import a.a.b.a.g;

import com.dordetia.jsoa.sip.media.SessionDescription;

/**
 视频来电事件
 * */
public class VideoInCallEvent {
    private final g caller;
    private final SessionDescription sdp;

    /**
     * The caller and the SessionDescription references are fixed here and cannot be replaced.
     */
    public VideoInCallEvent(g caller, SessionDescription sdp) {
        this.caller = caller;
        this.sdp = sdp;
    }

    public g getCaller() {
        return caller;
    }

    public SessionDescription getSdp() {
        return sdp;
    }

}
