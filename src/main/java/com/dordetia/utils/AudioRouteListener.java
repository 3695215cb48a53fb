package com.dordetia.utils;

public interface AudioRouteListener {
  public static enum AudioRoute { EARPIECE, SPEAKER, BLUETOOTH };
  
  /*
   * Sets the current Audio Route
   */
  void setAudioRoute(AudioRoute newRoute);
}
