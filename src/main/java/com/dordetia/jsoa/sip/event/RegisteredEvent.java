package com.dordetia.jsoa.sip.event;

/**
 *注册上线事件
 *
 */
public class RegisteredEvent {

}
