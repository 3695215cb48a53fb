package com.dordetia.jsoa.sip.event;

/**
 *应邀成功
 */
public class AnswerEvent {
}
