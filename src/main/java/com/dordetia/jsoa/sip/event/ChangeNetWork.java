package com.dordetia.jsoa.sip.event;

/**
 * 网络切换事件
 *
 */
public class ChangeNetWork {
}
