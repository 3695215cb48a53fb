/*
 * Carries a State plus type and phone-number strings, all fixed at construction, and a status code
 * that can be set afterwards.
 */
package com.dordetia.jsoa.sip.event;

import com.dordetia.jsoa.sip.core.State;

/**
 * 呼叫状态事件
 *
 */
public class CallStateEvent {
    private final State state;
    private final String type;
    private final String phoneNum;
    /**
     * Unlike the other fields, this is mutable and stays 0 until setStatusCode is called after
     * construction.
     */
    private int statusCode;

    public CallStateEvent(State state, String type, String phoneNum) {
        super();
        this.state = state;
        this.type = type;
        this.phoneNum = phoneNum;
    }

    public State getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setStatusCode(int statusCode){
        this.statusCode = statusCode;
    }
    public int getStatusCode(){
        return this.statusCode;
    }
}
