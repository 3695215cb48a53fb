package com.dordetia.jsoa.sip.event;

/**
 * 注销事件
 *
 */
public class UnregisterEvent {
}
