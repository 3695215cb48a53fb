/*
 * Holds one group string; the empty-string initializer is always replaced by the constructor
 * argument, null included, and setOutpreferGroup can replace it later.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 外部传向sip层的组播事件
 *
 */
public class OutPreferGroupEvent {
    private String outpreferGroup = "";

    public OutPreferGroupEvent(String group) {
        outpreferGroup = group;
    }

    public String getOutpreferGroup() {
        return outpreferGroup;
    }

    public void setOutpreferGroup(String outpreferGroup) {
        this.outpreferGroup = outpreferGroup;
    }

}
