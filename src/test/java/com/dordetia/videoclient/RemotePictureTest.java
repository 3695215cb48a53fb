package com.dordetia.videoclient;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.mediastream.VideoCallBase;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The peer asks for a picture ($$000115) while the capture screen has handed its camera to the video service: the
 * picture is taken and handed to the upload service as the peer's remote picture, and the peer hears "taking", "taken".
 */
@RunWith(AppTestRunner.class)
public class RemotePictureTest extends VideoCallBase {

    @Test
    public void peerAsksForAPictureFromTheCaptureScreen() throws Exception {
        loggedIn();
        peer.ringMs = 60000; // the call rings while the capture screen holds the camera
        dialFromContact();
        peerGot("INVITE");
        peer.send("MESSAGE", "1003", null, null, "$$000115{1}");
        assertEquals("MESSAGE $$000116{1}", peerGot("MESSAGE"));
        assertEquals("MESSAGE $$000136{1}", peerGot("MESSAGE"));
        Intent upload = startedService("com.dordetia.jsoa.uploadPicture");
        assertEquals("remote", upload.getStringExtra("mode"));
        assertEquals("1004", upload.getStringExtra("imageFrom"));
    }
}
