/*
 * Carries two final strings, a group and a default group, set at construction and returned as
 * given by their getters.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 选择在线组播事件
 *
 */
public class GroupEvent {
    private final String group;
    private final String defaultGroup;

    public GroupEvent(String group, String defaultGroup) {
        super();
        this.group = group;
        this.defaultGroup = defaultGroup;
    }

    public String getGroup() {
        return group;
    }

    public String getDefaultGroup() {
        return defaultGroup;
    }

}
