/*
 * Holds the current channel string, final and set at construction, for readers of
 * getCurrentChannel.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 网络断开事件(不区分网络类型)
 *
 */
public class NetWorkDisconnectEvent {

    private final String currentChannel;

    public NetWorkDisconnectEvent(String currentChannel) {
        this.currentChannel = currentChannel;
    }

    public String getCurrentChannel() {
        return currentChannel;
    }
}
