package com.dordetia.jsoa.sip.event;

import a.a.b.a.g;

/**
 *呼叫通知事件
 *
 */
public class IncomingCallEvent {
    private final g caller;
    /**
     * Stays false unless setAudioListen is called; the constructor takes only the caller.
     */
    private boolean isAudioListen = false;

    public IncomingCallEvent(g caller) {
        this.caller = caller;
    }

    public g getCaller() {
        return caller;
    }

    public void setAudioListen(boolean param) {
        this.isAudioListen = param;
    }

    public boolean isAudioListen() {
        return isAudioListen;
    }
}
