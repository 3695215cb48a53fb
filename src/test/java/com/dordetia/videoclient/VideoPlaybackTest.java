package com.dordetia.videoclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Local video playback: an MP4 plays on the screen's surface and the screen closes at its end; other files are refused. */
@RunWith(AppTestRunner.class)
public class VideoPlaybackTest {

    private static VideoSurfaceUtilsActivity play(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSurfaceUtilsActivity.class).putExtra("vedioPlayPath", path);
        VideoSurfaceUtilsActivity screen = Robolectric.buildActivity(VideoSurfaceUtilsActivity.class, intent).setup().get();
        SurfaceView view = screen.findViewById(R.id.video_surface_play);
        for (SurfaceHolder.Callback c : new ArrayList<>(Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(view.getHolder());
        }
        return screen;
    }

    @Test
    public void mp4PlaysToItsEndThenTheScreenCloses() {
        String path = "/sdcard/Movies/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        VideoSurfaceUtilsActivity screen = play(path);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playbackGoesOnAfterTheUserLeavesAndComesBack() {
        String path = "/sdcard/Movies/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // a call the player's state does not allow throws, as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        VideoSurfaceUtilsActivity screen = play(path);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // leaving destroys the surface, coming back creates it again
        SurfaceView view = screen.findViewById(R.id.video_surface_play);
        for (SurfaceHolder.Callback c : new ArrayList<>(Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceDestroyed(view.getHolder());
            c.surfaceCreated(view.getHolder());
        }
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherFormatsAreRefused() {
        String path = "/sdcard/Movies/clip.avi";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertTrue(play(path).isFinishing());
    }
}
