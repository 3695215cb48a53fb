/*
 * Holds one opertion string, set at construction and returned unchanged by getOpertion.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 信息传递事件
 *
 */
public class InfoCallEvent {
    private final String opertion;

    public InfoCallEvent(String opertion) {
        this.opertion = opertion;
    }

    public String getOpertion() {
        return opertion;
    }
}
