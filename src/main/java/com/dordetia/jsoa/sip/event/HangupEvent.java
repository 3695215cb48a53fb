/*
 * Carries the current channel string fixed at construction, plus two flags, groupHangup and
 * isLogout, that default to false.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 挂断电话事件
 *
 */
public class HangupEvent {
    private final String currentChannel;

    private boolean groupHangup;
    /**
     * Changed through setLogout and read through isLogout, so the getter matches the field name
     * but the setter does not.
     */
    private boolean isLogout;

    public HangupEvent(String currentChannel) {
        this.currentChannel = currentChannel;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }

    public void setGroupHangup(boolean param) {
        this.groupHangup = param;
    }

    public boolean isGroupHangup() {
        return groupHangup;
    }

    public void setLogout(boolean param) {
        this.isLogout = param;
    }

    public boolean isLogout() {
        return isLogout;
    }
}
