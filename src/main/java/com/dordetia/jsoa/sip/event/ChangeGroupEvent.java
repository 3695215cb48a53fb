/*
 * Carries the callee fixed at construction and a group name that is filled in later.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 邀请切换组播事件
 *
 */
public class ChangeGroupEvent {
    private final String callee;
    /**
     * Stays null until setClickGroupName is called; the accessors use the name ClickGroupName
     * rather than the field name.
     */
    private String groupName;

    public ChangeGroupEvent(String callee) {
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }

    public void setClickGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getClickGroupName() {
        return groupName;
    }
}
