package com.dordetia.jsoa.sip.event;

/**
 * 组呼按键抬起事件
 *
 */
public class GroupButtonUpEvent {
}
