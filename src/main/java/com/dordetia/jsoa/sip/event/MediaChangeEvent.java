package com.dordetia.jsoa.sip.event;

/**
 * 切换音视频的事件
 *
 */
public class MediaChangeEvent {
}
