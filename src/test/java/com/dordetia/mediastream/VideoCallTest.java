package com.dordetia.mediastream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.activity.video.VideoActivity;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.services.SipFloatingService;
import com.dordetia.mediastream.video.capture.AndroidVideoApi9JniWrapper;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A video call from the second terminal (SipPeer 1004) to the app (1003), on the soft path: the call screen opens,
 * its buttons work, the camera's frames reach the peer as H.264 over RTP, the peer's camera commands are answered,
 * the floating window carries the video while the screen is hidden, and the hang-up reaches the peer.
 */
@RunWith(AppTestRunner.class)
public class VideoCallTest extends VideoCallBase {

    /** The first RTP packet at the peer's video port while the camera gives preview frames, as a camera does. */
    private static DatagramPacket sentFrom(Camera camera, DatagramSocket peerVideo) throws Exception {
        assertNotNull("no camera open", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            try {
                peerVideo.receive(got);
                return got;
            } catch (SocketTimeoutException e) {
                // the next frame
            }
        }
        throw new AssertionError("no RTP at the peer's video port");
    }

    @Test
    public void incomingVideoCallOpensTheCallScreenSendsVideoAndHangsUp() throws Exception {
        loggedIn();
        DatagramSocket peerVideo = new DatagramSocket(0);
        peerVideo.setSoTimeout(100);
        Thread caller = videoCallTaken(peerVideo.getLocalPort());
        VideoActivity screen = (VideoActivity) open(VideoActivity.class);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the video fragment comes in after 500 ms

        // mute, speaker and the local preview toggle on the screen
        screen.findViewById(R.id.iv_sound_off).performClick();
        screen.findViewById(R.id.iv_dial_loudspeaker).performClick();
        screen.findViewById(R.id.iv_video_normal).performClick();
        screen.findViewById(R.id.iv_video_normal).performClick();
        // two cameras: the switch button shows and moves the call to the other camera
        View switchCamera = screen.findViewById(R.id.iv_change_camera);
        assertEquals(View.VISIBLE, switchCamera.getVisibility());
        switchCamera.performClick();

        // PTT inside the call, with group calls preferred (the advanced setting): the floor is asked for and freed
        JsoaGlobalVar.groupCallPrefer = true;
        View ptt = screen.findViewById(R.id.iv_video_ptt);
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (long end = System.currentTimeMillis() + 5000; !"1003".equals(server.talker("9002")) && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("1003", server.talker("9002"));
        ptt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        for (long end = System.currentTimeMillis() + 5000; server.talker("9002") != null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(null, server.talker("9002"));
        assertEquals("1", screen.getSharedPreferences("com.dordetia.jsoa_preferences", 0).getString("cameraChoose", ""));
        switchCamera.performClick();

        // the peer asks for the camera's details, then turns its light on; both are answered with the details
        peer.send("MESSAGE", "1003", null, null, "$$getDevInfos{}");
        assertTrue(peerGot("MESSAGE").contains("$$respDevInfos{cameraInfo:{id:0"));
        peer.send("MESSAGE", "1003", null, null, "$$000139{1}");
        assertTrue(peerGot("MESSAGE").contains("flash:\"torch\""));

        // the camera's preview frames reach the peer's video port as H.264 over RTP with the agreed payload type
        DatagramPacket got = sentFrom(AndroidVideoApi9JniWrapper.getCamera(), peerVideo);
        assertEquals(114, got.getData()[1] & 0x7F);

        // the screen hidden, the floating window takes over the call's video; shown again, the window goes
        shown.pause().stop();
        Intent start = startedService("com.dordetia.jsoa.start_sipfloatindservice");
        ServiceController<SipFloatingService> floating = Robolectric.buildService(SipFloatingService.class, start).create().startCommand(0, 1);
        assertNotNull(sentFrom(AndroidVideoApi9JniWrapper.getCamera(), peerVideo));
        shown.start().resume();
        Intent stop = startedService("com.dordetia.jsoa.stop_sipfloatindservice");
        floating.withIntent(stop).startCommand(0, 2);
        peerVideo.close();

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.iv_hang_up).performClick();
        assertNotNull(peerGot("BYE"));
        caller.join(5000);
    }
}
