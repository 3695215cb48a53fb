package com.dordetia.videoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.activity.sms.SelectCallNumActivity;
import com.dordetia.activity.video.VideoActivity;
import com.dordetia.mediastream.VideoCallBase;
import com.serenegiant.videoCameraUI.CameraGLView;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The capture screen from a contact's video button: it opens the camera and dials the peer; the answering peer's call
 * is handed over to the call screen, here on the hard path, which sends the camera's video, decodes the peer's, sends the remote control
 * to the peer, and carries out and answers the peer's recording commands.
 */
@RunWith(AppTestRunner.class)
public class VideoCaptureTest extends VideoCallBase {

    @Test
    public void answeredCallHandsOverToTheCallScreenAndTheRemoteControlWorks() throws Exception {
        loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putBoolean("softencode", false).commit();
        DatagramSocket peerVideo = new DatagramSocket(0);
        peerVideo.setSoTimeout(100);
        peer.answerCalls = true;
        peer.answerSdp = videoSdp(peerVideo.getLocalPort());
        SipVideoActivity capture = (SipVideoActivity) dialFromContact();
        int appVideoPort = Integer.parseInt(peerGot("INVITE").replaceAll("(?s).*m=video (\\d+) .*", "$1"));
        VideoActivity screen = (VideoActivity) open(VideoActivity.class);
        assertTrue(capture.isFinishing());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the video fragment comes in after 500 ms
        CameraGLView cameraView = screen.findViewById(R.id.video_capture_surface);
        surfaceReady(cameraView);
        surfaceReady(screen.findViewById(R.id.video_surface));

        // the hard path's encoder sends the camera's frames to the peer
        Camera camera = cameraView.getHardCamera();
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        DatagramPacket got = new DatagramPacket(new byte[2048], 2048);
        boolean received = false;
        for (long end = System.currentTimeMillis() + 5000; !received && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            try {
                peerVideo.receive(got);
                received = true;
            } catch (SocketTimeoutException e) {
                // the next frame
            }
        }
        assertTrue("no RTP at the peer's video port", received);

        // the peer's video, an IDR slice of 2000 bytes in two FU-A packets, reaches the decoder as one Annex-B frame
        for (int part = 0; part < 2; part++) {
            byte[] packet = new byte[12 + 2 + 1000 - part];
            packet[0] = (byte) 0x80;
            packet[1] = (byte) (114 | (part == 1 ? 0x80 : 0));
            packet[3] = (byte) part;
            packet[12] = 0x7C;
            packet[13] = (byte) (part == 0 ? 0x85 : 0x45);
            peerVideo.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), appVideoPort));
        }
        for (long end = System.currentTimeMillis() + 5000; !decoded.contains(4 + 2000) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue("decoder got " + decoded, decoded.contains(4 + 2000));
        peerVideo.close();

        // remote picture: the request goes to the peer, whose "taking" status shows on the button
        Button remote = screen.findViewById(R.id.bt_remote_take_picture);
        remote.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_take_picture_dialog).performClick();
        assertEquals("MESSAGE $$000115{1}", peerGot("MESSAGE"));

        // the peer starts and stops a recording here; both are answered and the upload service starts
        peer.send("MESSAGE", "1003", null, null, "$$000141{1}");
        assertEquals("MESSAGE $$000142{1}", peerGot("MESSAGE"));
        peer.send("MESSAGE", "1003", null, null, "$$000143{1}");
        assertEquals("MESSAGE $$000144{1}", peerGot("MESSAGE"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the recording fragment is swapped out after 500 ms
        startedService("com.dordetia.jsoa.uploadVideo");

        // the views swapped, the local preview turned off and the screen shown again: the peer's video stays full size
        screen.findViewById(R.id.video_capture_surface).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.iv_video_normal).performClick();
        shown.pause().stop();
        shown.start().resume();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.findViewById(R.id.video_surface).getLayoutParams().width);

        screen.findViewById(R.id.iv_hang_up).performClick();
        assertNotNull(peerGot("BYE"));
    }
}
