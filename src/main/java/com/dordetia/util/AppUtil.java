/*
 * Static helpers shared across the app: opening the one-to-one SIP call screen, speaker, mute and
 * call-volume controls, an in-memory call history keyed by call time, and lookups of device facts
 * such as the WLAN MAC, IMEI and process name. The public static fields hold state that other code
 * sets. The battery reporter reads batteryLevel, signalStrength and charging at each run. The call
 * history lives only in memory, so it is empty after the process restarts or after
 * clearCallHistory runs.
 */
package com.dordetia.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dordetia.activity.LauncherActivity;
import com.dordetia.activity.singlecall.SingleCallActivity;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.entity.CallInfoHistoryBean;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.utils.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUtil {
    public static boolean recordingVideo = false;
    //电量
    public static int batteryLevel;
    //信号强度
    public static int signalStrength;
    public static boolean charging;
    public static boolean discoveryNewFlag;
    public static int currProcessPid = 0;

    public static String currentGroupName = "";
    //通话记录
    private static CopyOnWriteArrayList<CallInfoHistoryBean> callHistory;

    static {
        // Copy-on-write lets a caller iterate the list from getCallHistory while recordCall
        // appends on another thread; each iterator sees the list as it was when it began.
        callHistory = new CopyOnWriteArrayList<>();
    }

    public static void startSingleCall(Context context, String callType, String phoneNumber) {
        startSingleCall(context, callType, phoneNumber, "");
    }

    /**
     * While a video or single call is active, the call is refused with a busy notice and a toast,
     * unless the number carries "sos". A suffix picks the mode and is cut off at its first letter:
     * "1001urgent" dials "1001" with isSingleUrgent, and "1001sos" dials "1001" with isSingleSOS
     * after ending any single, video and group call. An empty number opens nothing. An empty
     * callerName makes the SIP number the display name.
     */
    public static void startSingleCall(Context context, String callType, String phoneNumber, String callerName) {
        if (!phoneNumber.contains("sos") && (CallManager.isVideoActive() || CallManager.isSingleCallActive())) {
            CallStateManager.getInstance().notifyCallBusy();
            Toast.makeText(context, "不支持多路语音通话！", Toast.LENGTH_SHORT).show();
        } else {
            if (!"".equals(phoneNumber)) {
                Intent intentSingleCall = new Intent(context, SingleCallActivity.class);
                // NEW_TASK is needed because context may be a service or application context
                // rather than an activity.
                intentSingleCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("callType", callType);
                String sipNumber = "";
                // This is checked before "sos", so a number containing both is handled as urgent.
                if (phoneNumber.contains("urgent")) {
                    sipNumber = phoneNumber.substring(0, phoneNumber.indexOf("u"));
                    bundle.putBoolean("isSingleUrgent", true);
                } else if (phoneNumber.contains("sos")) {
                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endCall();
                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
                    CmaSipPhoneHelper.getInstance().getSipPhoneImpl().groupCallExit();
                    sipNumber = phoneNumber.substring(0, phoneNumber.indexOf("s"));
                    bundle.putBoolean("isSingleSOS", true);
                } else {
                    sipNumber = phoneNumber;
                }
                CallManager.callName = callerName;
                bundle.putString("callSipNum", sipNumber);
                OrgElement orgElement = new OrgElement("", "".equals(callerName) ? sipNumber : callerName, false, false, "", 0, false, sipNumber, sipNumber, "", 0, 0);
                bundle.putSerializable("orgElement", orgElement);
                intentSingleCall.putExtras(bundle);
                context.startActivity(intentSingleCall);
            }
        }
    }

    public static void setSpeakerMode(boolean speakerMode) {
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setSpeakerMode(speakerMode);
    }

    public static void setMute(boolean mute) {
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMute(mute);
    }

    /**
     * Sets the voice-call stream; flags 0 shows no volume UI and plays no sound. newVolume is
     * passed through unchanged.
     */
    public static void setVolume(Context context, int newVolume) {
        // 获得系统的音频管理器，它是一个系统服务，通过该管理器，你可以访问系统的音频设置和属性。
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // 设置系统的音量
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, newVolume, 0);
        }
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which halves memory for
     * images without transparency. The stream is closed in finally whether decoding succeeds or
     * throws.
     */
    public static Bitmap decodeRawBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the shared list itself, so changes made through it alter the history.
     */
    public static CopyOnWriteArrayList<CallInfoHistoryBean> getCallHistory() {
        return callHistory;
    }

    /**
     * Works as an upsert keyed by callTime: an existing entry with that time is overwritten in
     * place, otherwise a new one is filled and appended. Recording the same call twice with the
     * same callTime, e.g. at start and at end, leaves one entry.
     */
    public static void recordCall(String callSipNum, String callType, long callTime, boolean isSingleUrgent, boolean isSingleSOS, OrgElement orgElement) {
        CallInfoHistoryBean callInfoTmp = findCallHistory(callTime);
        boolean isNew = callInfoTmp == null;
        if (isNew) {
            callInfoTmp = new CallInfoHistoryBean();
        }
        callInfoTmp.setOrgElement(orgElement);
        callInfoTmp.setCallSipNum(callSipNum);
        callInfoTmp.setCallType(callType);
        callInfoTmp.setSingleUrgent(isSingleUrgent);
        callInfoTmp.setSingleSOS(isSingleSOS);
        callInfoTmp.setCallTime(callTime);
        // The entry is appended only once all fields are set, so readers never see a half-filled
        // entry.
        if (isNew) {
            callHistory.add(callInfoTmp);
        }
    }

    public static void clearCallHistory() {
        if (callHistory.size() > 0) {
            callHistory.clear();
        }
    }

    private static CallInfoHistoryBean findCallHistory(long callTime) {
        CallInfoHistoryBean callInfoTmp = null;
        for (int i = 0; i < callHistory.size(); i++) {
            callInfoTmp = callHistory.get(i);
            if (callInfoTmp.getCallTime() == callTime) {
                return callInfoTmp;
            }
        }
        return null;
    }

    /**
     * Online only when logged in, no network error is flagged, and both failure counters are zero
     * or less; a single failed registration is enough to count as offline.
     */
    public static boolean isOnline() {
        return CommonUtil.ifLogin && !JsoaGlobalVar.network_error && (JsoaConst.registered_Fail_Total <= 0) && (JsoaConst.pingServerTotal <= 0);
    }

    /**
     * The alarm must be set before System.exit, since nothing after exit runs. AlarmManager lives
     * outside this process and launches LauncherActivity about 100 ms later.
     */
    public static void restartApp(Context context) {
        /** 延时100毫秒重启 */
        Intent intent = new Intent(context, LauncherActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(context, 123456, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒后重启应用
        System.exit(0);
    }

    /**
     * 获取无线局域网mac地址
     */
    public static String getWlanMacAddress() {
        // Only the interface named wlan0 counts. Bytes 0A 1B 2C 3D 4E 5F give "0a:1b:2c:3d:4e:5f".
        // The result is null when wlan0 is absent, when it has no hardware address, or when
        // listing interfaces throws.
        String WlanMacAddressStr = null;
        byte[] macBytes = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02x:", b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    WlanMacAddressStr = res1.toString();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return WlanMacAddressStr;
    }

    //获取IMEI指令
    public static String getImei(Context mContext) {
        // Null when the telephony service is unavailable or when getDeviceId itself returns null.
        String mImei = null;
        TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTm != null) {
            mImei = mTm.getDeviceId();
        }
        return mImei;
    }

    public static String getCurrentProcessName(Context context) {
        // Matches this process's pid against the running app processes; the result is null if the
        // list is null or holds no match.
        int pid = android.os.Process.myPid();
        String process = null;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                if (appProcess.pid == pid) {
                    process = appProcess.processName;
                    break;
                }
            }
        }
        return process;
    }

    public static String getDeptAndOffice(OrgElement element) {
        // Dept "Sales" and office "A" give "Sales-A"; a null or empty dept gives "A"; an empty
        // office leaves the dept alone; both missing give "".
        String deptAndOffice = element.getDeptName();
        if (deptAndOffice == null || "".equals(deptAndOffice)) {
            deptAndOffice = "";
        }
        String officeName = element.getOfficeName();
        if (officeName != null && !"".equals(officeName)) {
            deptAndOffice = "".equals(deptAndOffice) ? officeName : deptAndOffice + "-" + officeName;
        }
        return deptAndOffice;
    }

    public static boolean isValidText(String text) {
        // The literal text "null", which concatenating a null value produces, is rejected just
        // like null and empty.
        return text != null && !"".equals(text) && !"null".equals(text);
    }

    public static int getVideoMaxDurationMs() {
        // The preference holds minutes as text, default "10", so 10 × 60 × 1000 = 600000 ms. Any
        // failure, such as a non-numeric value, keeps 600000.
        int maxDuration = 600000;
        try {
            maxDuration = Integer.parseInt(CmaSipPhoneHelper.getInstance().getSharedPreferences().getString("record_video_maxDuration", "10")) * 60 * 1000;
        } catch (Exception e) {
        }
        return maxDuration;
    }

    public static String extractParam(String sdp, String key) {
        // Returns the text between the first key and the next "&" or next key, or "" if key is
        // absent. For "a=1&b=2", key "a=" gives "1" and key "b=" gives "2". split reads key as a
        // regular expression.
        if (sdp.contains(key)) {
            String[] strings = sdp.split(key, -1);
            String str = strings[1];
            try {
                if (str.contains("&")) {
                    str = strings[1].substring(0, strings[1].indexOf("&"));
                }
                return str;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static void broadcastHideDiscoveryCircle(Context context, String groupName) {
        // Any receiver registered for this action gets the group name in extra comeFrom.
        Intent intent = new Intent("com.dordetia.hideDiscoveryCircle");
        intent.putExtra("comeFrom", groupName);
        context.sendBroadcast(intent);
    }
}
