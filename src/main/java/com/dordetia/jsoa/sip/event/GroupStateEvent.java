/*
 * Wraps a single State value set at construction; there is no setter, so it cannot change
 * afterwards.
 */
package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.State;

/**
 * 获取组播连接状态事件
 *
 */
public class GroupStateEvent {
    private final State state;

    public GroupStateEvent(State state) {
        super();
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
