/*
 * Bundles a video port number, the peer and local SessionDescription objects and a meeting number,
 * all final and set at construction, plus a fromIP string that stays null until setFromIP is
 * called.
 */
package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.media.SessionDescription;

public class PlayerVideoEvent {
    private final int videoPort;
    private final SessionDescription peerSd;
    private final String meetNumber;// 视频号码
    private final SessionDescription localSd;
    private String fromIP;

    /**
     * Argument order is port, peer description, local description, then meeting number; both
     * description parameters share a type, so swapping them still compiles.
     */
    public PlayerVideoEvent(int videoPort, SessionDescription peerSd,
                            SessionDescription localSd, String meetNumber) {
        this.peerSd = peerSd;
        this.videoPort = videoPort;
        this.localSd = localSd;
        this.meetNumber = meetNumber;
    }

    public String getMeetNumber() {
        return meetNumber;
    }

    public int getVideoPort() {
        return videoPort;
    }

    public SessionDescription getPeerSd() {
        return peerSd;
    }

    public SessionDescription getLocalSd() {
        return localSd;
    }

    public void setFromIP(String fromIP) {
        this.fromIP = fromIP;
    }

    public String getFromIP() {
        return fromIP;
    }

}
