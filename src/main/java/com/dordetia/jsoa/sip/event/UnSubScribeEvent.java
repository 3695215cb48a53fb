/*
 * Holds a group number in a public, non-final field set at construction.
 */
package com.dordetia.jsoa.sip.event;

/**
 * 取消订阅事件
 *
 */
public class UnSubScribeEvent {

    public String groupNo;

    public UnSubScribeEvent(String groupNo) {
        this.groupNo = groupNo;
    }

}
