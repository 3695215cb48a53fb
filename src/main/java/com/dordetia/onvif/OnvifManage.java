/*
 * Bridges an ONVIF IP camera into a SIP video session. The constructor creates one Onvif session,
 * reads the camera URI, user and password from shared preferences, and registers a receiver for
 * the settings broadcast. onvifStart opens the camera, points its stream at the remote RTP
 * address, and sends the camera's media settings out as a SIP message. The receiver applies
 * settings that arrive by broadcast and confirms success with another broadcast. onvifClose stops
 * the stream and unregisters the receiver, so a second call on the same instance fails in
 * unregisterReceiver.
 */
package com.dordetia.onvif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.event.SendMessageEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoServiceCompany;

public class OnvifManage {
    /**
     * The credentials are read once, in the constructor. Nothing here reloads them, so preference
     * changes apply only to a new instance.
     */
    String onvifUri = "";
    String onvifUser = "";
    String onvifPwd = "";
    private VideoView onvifVideoView = null;
    private String TAG = "OnvifManage";

   public static String SET_ONVIF_VIDEO_PARAMES = "com.dordetia.set_onvif_video_parames";

    public VideoView getOnvifVideoView() {
        return onvifVideoView;
    }

    /**
     * Shows the view with a transparent background. A null argument throws a NullPointerException.
     */
    public void setOnvifVideoView(VideoView onvifVideoView) {
        this.onvifVideoView = onvifVideoView;
        this.onvifVideoView.setVisibility(View.VISIBLE);
        this.onvifVideoView.setBackgroundColor(Color.TRANSPARENT);
    }
    /**
     * Session id returned by newsip. It is passed to every Onvif call made by this instance.
     */
    int sipid = 0;
    Onvif onvif = new Onvif();
    private SetOnvifVideoParamsReceiver setOnvifVideoParamsReceiver;//监听onvif视频参数设置
    public OnvifManage() {
        // Must run before any other Onvif call, because each Onvif call looks up its session by
        // this id.
        sipid = onvif.newsip();
        SharedPreferences sp = CmaSipPhoneHelper.getInstance()
                .getSharedPreferences();
        // With the empty default, Onvif.openipc returns -1. No camera is then recorded, so
        // onvifStart and setMediaSetting also return -1.
        onvifUri = sp.getString("onvifUri", "");
        onvifUser = sp.getString("onvifUser", "");
        onvifPwd = sp.getString("onvifPwd", "");
        setOnvifVideoParamsReceiver = new SetOnvifVideoParamsReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(SET_ONVIF_VIDEO_PARAMES);
        CmaSipPhoneHelper.getInstance().getContext().registerReceiver(setOnvifVideoParamsReceiver,intentFilter);
    }

    public void onvifStart(String remoteRtpIp, int remoteR1RtpPort, int remoteR1PayLoadType, int localRtpPort) {
        try {
            DordetiaLog
                    .e(
                            TAG,
                            "onvifStart:remoteIp" + remoteRtpIp + " remotePort:" + remoteR1RtpPort +
                                    " ptnumber:" + remoteR1PayLoadType + " localPort:" + localRtpPort);
            // The results are only logged. A failed open does not stop the later steps.
            int openipcRes = onvif.openipc(sipid, onvifUri, onvifUser, onvifPwd);
            DordetiaLog.e(TAG, "openipcRes:" + openipcRes);
            @SuppressWarnings("static-access")
            int onvifStartRes = onvif.onvifStart(sipid, remoteRtpIp, remoteR1RtpPort,
                    remoteR1PayLoadType, localRtpPort);
            DordetiaLog.e(TAG, "onvifStartRes:" + onvifStartRes);
            // The callback must be set before getMediaSetting, which calls it synchronously with
            // the stored settings. If the order were reversed, those settings would be lost.
            onvif.setMediaSettingCallBack(new Onvif.CallBackMediaSettingString() {
                @Override
                public void callBackMediaSettingString(String mediaSetting) {
                    // A session starts with empty settings, so nothing is sent until some settings
                    // have been stored.
                    if (!mediaSetting.equals("")) {
                        // Wraps the settings as message what 0 for the SIP message handler.
                        Message m = Message.obtain(null, 0,
                                new  SendMessageEvent(mediaSetting));
                        SipSessionController.getInstance().sendToMsgHandler(m);
                    }
                }
            });
            onvif.getMediaSetting(sipid);
        } catch (Exception e) {
            e.printStackTrace();
            DordetiaLog.e(TAG, "Exception:" + e.getMessage());
        }

    }

    public void onvifClose() {
        onvif.onvifClose(sipid);
        CmaSipPhoneHelper.getInstance().getContext().unregisterReceiver(setOnvifVideoParamsReceiver);
    }

    /**
     * 监听onvif视频参数设置
     */
    public class SetOnvifVideoParamsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //参数设置
            if(intent.getAction().equals(SET_ONVIF_VIDEO_PARAMES)){
                // A broadcast without this extra is ignored.
                String videoSetingMsg = intent.getStringExtra("videoSetingMsg");
                if (videoSetingMsg != null) {
                    // Onvif returns -1 when there is no session or opened camera, or the text is
                    // null. Only success is confirmed to the rest of the app.
                    if (onvif.setMediaSetting(sipid, videoSetingMsg) != -1) {
                        try {
                            Intent VideoParamsOkintent = new Intent(SipVideoServiceCompany.onvifParamsOkAction);
                            context.sendBroadcast(VideoParamsOkintent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
