/*
 * Holds process-wide static settings that CmaCustomConfigManager.parseCustomConfig fills from the
 * custom config. Null values mean no configuration was given.
 */
package com.dordetia.utils;

public class CmaCustomDefaultConfig {
    // ptt down broadcast
    public static String strActionDown = null;

    // ptt up broadcast
    public static String strActionUp = null;

    // ptt-broadcast
    public static String strExtraKey = null;
    public static String strExtraNumKey = null;
    public static String strExtraAqmKey = null;
    public static String strExtraDown = null;
    public static String strExtraUp = null;

    public static String strActionDownUp = null;

    /**
     * Fixed key-state codes that the config loader never touches.
     */
    public static final int KEY_PRESSED_UP = 3;
    public static final int LONG_PRESSED_KEY  = 2;

    // sos broadcast
    public static String strActionSos = null;

    // sos calling number
    public static String strSosNumber = null;

    public static String byCountCalculate = null;

    /**
     * Count thresholds that are read from the config only together with "byCountCalculate".
     */
    public static int downNum = 0, upNum = 0;

    public static String httpSosNumber = null;


    public static String strActionCapture = null;
    public static String strCaptureState = null;

    public static String strActionRecord = null;
    public static String strRecordState = null;

    public static String strWifiControl = null;
    public static String strSoundPlay = null;

    public static String auto_tackCall = null;

    /**
     * These two default to the text "false" rather than null, so they keep a usable value when the
     * config omits them.
     */
    public static String openMuteInAutoAudioCall = "false";
    public static String openGpioInAutoAudioCall = "false";

}
