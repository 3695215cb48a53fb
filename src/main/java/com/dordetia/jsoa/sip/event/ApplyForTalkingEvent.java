/*
 * Wraps one operation string; the field is public and non-final, so callers may also read or
 * change it directly.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 申请通话 申请打断通话 通话结束
 *
 */
public class ApplyForTalkingEvent {
    public String operation;
    public ApplyForTalkingEvent(String operation) {
        this.operation = operation;
    }
    public String getOperation() {
        return operation;
    }
}
