package com.dordetia.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceView;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Take video: a tap starts recording to the caller's file, the clock runs, and 30 s end it with RESULT_OK. */
@RunWith(AppTestRunner.class)
public class TakeVideoTest {
    @Test
    public void recordsToItsFileForAtMostThirtySeconds() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4").getPath();
        TakeVideo take = Robolectric.buildActivity(TakeVideo.class,
                new Intent(RuntimeEnvironment.getApplication(), TakeVideo.class).putExtra("filePath", path)).setup().get();
        SurfaceView surface = (SurfaceView) take.findViewById(R.id.surfaceview);
        take.surfaceCreated(surface.getHolder());

        take.findViewById(R.id.stop_video).performClick();
        Field f = TakeVideo.class.getDeclaredField("recorder");
        f.setAccessible(true);
        ShadowMediaRecorder recorder = Shadows.shadowOf((MediaRecorder) f.get(take));
        assertEquals(path, recorder.getOutputPath());
        assertEquals(MediaRecorder.VideoSource.CAMERA, recorder.getVideoSource());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals("00:03", ((TextView) take.findViewById(R.id.video_time)).getText().toString());
        assertFalse(take.isFinishing());
        for (int s = 4; s < 30; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        TextView clock = (TextView) take.findViewById(R.id.video_time);
        assertEquals("00:29", clock.getText().toString());
        assertFalse(take.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(clock.getText().toString(), take.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(take).getResultCode());
    }
}
