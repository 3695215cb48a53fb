/*
 * Pairs a javax.sip SipURI with a message string, both set at construction and exposed only
 * through getters, with no setters.
 */
package com.dordetia.jsoa.sip.event;

import javax.sip.address.SipURI;

/**
 * 发送消息到SIP服务器事件
 *
 */
public class SendMessageToSipServerEvent {
	private SipURI uri;
    private String message;

    public SipURI getUri() {
        return uri;
    }

    public String getMessage() {
        return message;
    }

    public SendMessageToSipServerEvent(SipURI uri, String message) {
        this.uri = uri;
        this.message = message;

    }
}
