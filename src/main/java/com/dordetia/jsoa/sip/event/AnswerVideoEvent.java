package com.dordetia.jsoa.sip.event;

/**
 * 视频邀请通知事件
 *
 */
public class AnswerVideoEvent {
}
