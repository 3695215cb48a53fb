package com.dordetia.onvif;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.video.VideoActivity;
import com.dordetia.mediastream.VideoCallBase;
import java.net.DatagramSocket;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An IP camera set up by the config broadcast is the video source of a call: new media settings for the camera are
 * taken and the peer is told they are set.
 */
@RunWith(AppTestRunner.class)
public class VideoOnvifTest extends VideoCallBase {

    @Test
    public void ipCameraFeedsTheCallAndTakesMediaSettings() throws Exception {
        loggedIn();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.zdzt.onvif_config_action").putExtra("onvifUri", "rtsp://camera.invalid/live")
                .putExtra("onvifUser", "admin").putExtra("onvifPwd", "secret"));
        ShadowLooper.idleMainLooper();
        try (DatagramSocket peerVideo = new DatagramSocket(0)) {
            Thread caller = videoCallTaken(peerVideo.getLocalPort());
            open(VideoActivity.class);
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the video fragment starts the camera after 500 ms

            app.sendBroadcast(new Intent(OnvifManage.SET_ONVIF_VIDEO_PARAMES).putExtra("videoSetingMsg", "{A:640*480,C:200}"));
            assertEquals("MESSAGE $$000125", peerGot("MESSAGE"));
            caller.join(5000);
        }
    }
}
