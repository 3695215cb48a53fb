package com.dordetia.videoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import com.dordetia.mediastream.VideoCallBase;
import com.dordetia.service.VideoUpLoadIntentService;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The peer asks for a picture ($$000115) while the capture screen has handed its camera to the video service: the
 * picture is taken and handed to the upload service as the peer's remote picture, which reaches the server's FTP and
 * its clue reports, and the peer hears "taking", "taken".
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
        // "taking" and "taken" are two MESSAGEs sent one right after the other here (the shadow camera answers at once),
        // so the server may hand them on in either order
        assertEquals(new HashSet<>(Arrays.asList("MESSAGE $$000116{1}", "MESSAGE $$000136{1}")),
                new HashSet<>(Arrays.asList(peerGot("MESSAGE"), peerGot("MESSAGE"))));
        Intent upload = startedService("com.dordetia.jsoa.uploadPicture");
        assertEquals("remote", upload.getStringExtra("mode"));
        assertEquals("1004", upload.getStringExtra("imageFrom"));
        // the started upload service puts the picture on the server's FTP and reports it as a clue; the shadow camera's
        // JPEG is empty, which the upload refuses, so the saved file gets a few bytes first
        File picture = new File(upload.getStringExtra("filePath"));
        Files.write(picture.toPath(), new byte[] {1, 2, 3, 4});
        Robolectric.buildService(VideoUpLoadIntentService.class, upload).create().startCommand(0, 1);
        ShellRun.await("the clue report", () -> !server.clueReports().isEmpty());
        String stored = server.clueReports().get(0).get("routeAndStatus").replace("@0", "");
        assertTrue(stored, stored.endsWith(picture.getName()) && new File(ftpRoot, "1003/sichuanData/" + stored).exists());
    }
}
