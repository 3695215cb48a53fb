/*
 * Holds one callee string, final and returned unchanged by getCallee.
 */
package com.dordetia.jsoa.sip.event;

/**
 *视频呼叫尝试事件
 */
public class VideoCallTryEvent {
  private final String callee;

  public VideoCallTryEvent(String callee) {
    this.callee = callee;
  }

  public String getCallee() {
    return callee;
  }
}
