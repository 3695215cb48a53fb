package com.dordetia.jsoa.sip.event;

/**
 * 离线初始化事件
 *
 */
public class OffLineInitEvent {
}
