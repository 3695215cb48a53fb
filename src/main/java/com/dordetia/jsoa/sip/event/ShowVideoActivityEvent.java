package com.dordetia.jsoa.sip.event;

/**
 * 显示视频界面事件
 *
 */
public class ShowVideoActivityEvent {
}
