package com.dordetia.jsoa.sip.event;

/**
 * 网络断开
 *
 */
public class NetWorkDisconnect {
}
