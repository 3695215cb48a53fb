package com.dordetia.util;

import android.content.SharedPreferences;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 隐密视频与网络异常后的视频恢复。
 * Secret video mode keeps a video call to the dispatch (org structure) number up without the user
 * starting it. A video call cut by a network error (JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER,
 * set by LoginStateListener) is dialled again once the next login succeeds.
 */
public class NetworkErrorHandler {

    private static final String TAG = "NetworkErrorHandler";

    /**
     * 开启隐密视频：记下模式并呼叫调度号码
     */
    public static void enableSecretVideo() {
        SharedPreferences prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
        prefs.edit().putBoolean("secret_video_mode", true).commit();
        dialVideo(CommonUtil.getOrgStructSipNum());
    }

    /**
     * 开始隐密视频（头戴设备按键/语音）：同 enableSecretVideo
     */
    public static void startSecretVideo() {
        enableSecretVideo();
    }

    /**
     * 结束隐密视频：清除模式并挂断视频通话
     */
    public static void stopSecretVideo() {
        CmaSipPhoneHelper.getInstance().getSharedPreferences().edit().putBoolean("secret_video_mode", false).commit();
        if (CallManager.isVideoActive()) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl().endVideoCall();
        }
    }

    /**
     * 视频界面关闭后：网络断开挂断的视频在重新登录后再呼叫；隐密模式下重新开始隐密视频
     */
    public static void handleCloseVideo() {
        final String number = JsoaConst.NETWORK_ERROR_CLOSE_VIDEO_NUMBER;
        if (!"".equals(number)) {
            CmaSipPhoneHelper.getInstance().getGlobalListener().addLoginResultListener(new GlobalSipPhoneListener.LoginResultListener() {
                @Override
                public void onLoginResult(int loginStatus) {
                    if (loginStatus == 1) {
                        CmaSipPhoneHelper.getInstance().getGlobalListener().removeLoginResultListener(this);
                        dialVideo(number);
                    }
                }
            });
        } else if (CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("secret_video_mode", false)) {
            dialVideo(CommonUtil.getOrgStructSipNum());
        }
    }

    private static void dialVideo(String number) {
        if (number == null || "".equals(number)) {
            DordetiaLog.d(TAG, "no video number to call");
            return;
        }
        int result = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().callVideo(number);
        DordetiaLog.d(TAG, "callVideo " + number + " result:" + result);
    }
}
