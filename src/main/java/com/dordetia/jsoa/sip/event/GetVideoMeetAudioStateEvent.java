package com.dordetia.jsoa.sip.event;

/**
 * 获取视频会议的音频状态
 *
 */
public class GetVideoMeetAudioStateEvent {
}
