/*
 * Carries the caller's javax.sip URI, fixed at construction, and an audio-listen flag that stays
 * false unless setAudioListen(true) is called afterwards.
 */
package com.dordetia.jsoa.sip.event;

import javax.sip.address.URI;

/**
 *呼叫通知事件
 *
 */
public class IncomingCallEvent {
    private final URI caller;
    private boolean isAudioListen = false;

    public IncomingCallEvent(URI caller) {
        this.caller = caller;
    }

    public URI getCaller() {
        return caller;
    }

    public void setAudioListen(boolean param) {
        this.isAudioListen = param;
    }

    public boolean isAudioListen() {
        return isAudioListen;
    }
}
