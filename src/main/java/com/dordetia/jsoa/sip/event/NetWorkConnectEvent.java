package com.dordetia.jsoa.sip.event;

/**
 * 网络连接事件(不区分网络类型)
 *
 */
public class NetWorkConnectEvent {
}
