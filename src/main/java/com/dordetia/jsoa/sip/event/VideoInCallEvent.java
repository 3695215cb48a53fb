/*
 * Pairs a caller URI with a SessionDescription, both final, set at construction and returned
 * unchanged by their getters; neither is null-checked.
 */
package com.dordetia.jsoa.sip.event;

import javax.sip.address.URI;

import com.dordetia.jsoa.sip.media.SessionDescription;

/**
 视频来电事件
 * */
public class VideoInCallEvent {
    private final URI caller;
    private final SessionDescription sdp;

    public VideoInCallEvent(URI caller, SessionDescription sdp) {
        this.caller = caller;
        this.sdp = sdp;
    }

    public URI getCaller() {
        return caller;
    }

    public SessionDescription getSdp() {
        return sdp;
    }

}
