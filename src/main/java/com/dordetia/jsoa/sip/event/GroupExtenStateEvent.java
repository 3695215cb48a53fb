/*
 * Holds a map of string keys to inner string maps, copied at construction into a HashMap that the
 * getter returns directly.
 */
package com.dordetia.jsoa.sip.event;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取用户自定义组的状态事件
 *
 */
public class GroupExtenStateEvent {

    private final Map<String, Map<String, String>> groupExtenState = new HashMap<String, Map<String, String>>();

    public GroupExtenStateEvent(Map<String, Map<String, String>> GroupExten) {
        // Only the outer entries are copied, so the inner maps stay shared with the caller; a null
        // argument throws NullPointerException.
        groupExtenState.putAll(GroupExten);
    }

    public Map<String, Map<String, String>> getGroupExtenState() {
        return groupExtenState;
    }

}
