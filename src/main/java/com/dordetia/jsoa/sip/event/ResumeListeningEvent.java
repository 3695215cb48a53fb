/*
 * Wraps a State given at construction; the field is package-private and non-final, so same-package
 * code can reassign it.
 */
package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.State;

/**
 * 恢复监听事件
 */
public class ResumeListeningEvent {
    State groupState;

    public ResumeListeningEvent(State groupState) {
        this.groupState = groupState;
    }

    public State getGroupState() {
        return groupState;
    }
}
