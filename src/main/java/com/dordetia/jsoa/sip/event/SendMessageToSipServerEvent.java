package com.dordetia.jsoa.sip.event;

import a.a.b.a.e;

/**
 * 发送消息到SIP服务器事件
 *
 */
public class SendMessageToSipServerEvent {
	private e uri;
    private String message;

    public e getUri() {
        return uri;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Both values are set only here, because neither field has a setter.
     */
    public SendMessageToSipServerEvent(e uri, String message) {
        this.uri = uri;
        this.message = message;

    }
}
