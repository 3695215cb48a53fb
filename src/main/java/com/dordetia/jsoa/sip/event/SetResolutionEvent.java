package com.dordetia.jsoa.sip.event;

/**
 * 设置分辨率事件
 *
 */
public class SetResolutionEvent {
}
