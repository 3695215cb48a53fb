/*
 * Holds one callee string, final, set at construction and returned unchanged by getCallee.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 组播已切换事件
 *
 */
public class GroupChangedEvent {
    private final String callee;

    public GroupChangedEvent(String callee) {
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }

}
