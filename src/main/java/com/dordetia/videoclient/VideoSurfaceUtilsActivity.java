/*
 * Plays the video whose path or URI arrives in the "vedioPlayPath" intent extra on a full-window
 * SurfaceView. onCreate creates a MediaPlayer, registers the activity for its callbacks and sets
 * the data source. surfaceCreated attaches the display and starts an asynchronous prepare, only
 * once and only for mp4 or 3gp. onPrepared shrinks the surface to fit the screen if needed and
 * starts playback. Completion finishes the activity, the back key stops playback, and onDestroy
 * releases the player.
 */
package com.dordetia.videoclient;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordetia.jsoa.R;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 图形图像视频播放<BR>
 */
public class VideoSurfaceUtilsActivity extends Activity implements
        OnCompletionListener, OnErrorListener, OnInfoListener,
        OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener,
        SurfaceHolder.Callback {
    private static final String TAG = "VideoSurfaceUtils";

    /**
     * Created in onCreate and released and set to null in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private Display currentDisplay;
    private SurfaceView videoSurface;

    /**
     * The suffix after its last dot decides whether playback is attempted.
     */
    private String videoPath = "";

    /**
     * Filled in onPrepared and scaled down there when the video exceeds the display.
     */
    private int videoWidth, videoHeight;

    /**
     * Stops prepareAsync from running twice when the surface is created again. The player may only
     * be prepared from its initialized state, and a second call would throw IllegalStateException.
     */
    private boolean prepareStarted;

    /**
     * 初始化界面和视频路径
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_surface_play);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("vedioPlayPath");

        videoSurface = (SurfaceView) findViewById(R.id.video_surface_play);
        SurfaceHolder videoHolder = videoSurface.getHolder();
        videoHolder.addCallback(this);
        videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        DordetiaLog.v(TAG, "Begin:surfaceDestroyed called");
        try {
            // The data source must be set before surfaceCreated calls prepareAsync. Any failure
            // here finishes the activity.
            mediaPlayer.setDataSource(this, Uri.parse(videoPath));
            DordetiaLog.v(TAG, "Next:surfaceDestroyed called");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        // Kept for onPrepared, which compares the video size against it.
        currentDisplay = getWindowManager().getDefaultDisplay();
    }

    /**
     * 当Surface的大小变化时执行
     * 
     * @param holder
     * @param format
     * @param width
     * @param height
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder,
     *      int, int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        DordetiaLog.v(TAG, "Surface Change:surfaceChanged called");
    }

    /**
     * 当surface被创建时执行
     * 
     * @param holder
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached on every surface creation, so a recreated surface still receives
        // video, while prepare runs only once.
        mediaPlayer.setDisplay(holder);
        if (prepareStarted) {
            return;
        }
        // Everything after the last dot is taken and lower-cased, so "clip.MP4" gives "mp4". With
        // no dot, lastIndexOf is -1 and the whole path is compared.
        String suffix = videoPath.substring(
                videoPath.lastIndexOf(".") + 1,
                videoPath.length()).toLowerCase();
        if ("mp4".equals(suffix) || "3gp".equals(suffix)) {
            prepareStarted = true;
            // Returns at once; playback continues in onPrepared when preparation completes.
            mediaPlayer.prepareAsync();
        } else {
            Toast.makeText(this, "暂不支持其他格式视频",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 当surface被销毁时执行
     * 
     * @param holder
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DordetiaLog.v(TAG, "Surface Destory:surfaceDestroyed called");
    }

    /**
     * 当Video的大小变化时执行
     * 
     * @param mp
     * @param width
     * @param height
     * @see android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer,
     *      int, int)
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        DordetiaLog.v(TAG, "Video Size Change:onVideoSizeChanged called");
    }

    /**
     * 当调整播放位置结束时执行
     * 
     * @param mp
     * @see android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android.media.MediaPlayer)
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        DordetiaLog.v(TAG, "Seek Completion:onSeekComplete called");
    }

    /**
     * 当MediaPlayer对播放资源准备完毕时执行
     * 
     * @param mp
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();

        // Scaling only happens when either side exceeds the display. Dividing by the larger ratio
        // makes both sides fit while keeping the aspect. For example, 1600x900 on an 800x600
        // display gives ratios 2.0 and 1.5, so a factor of 2 and a surface of 800x450.
        if (videoWidth > currentDisplay.getWidth()
                || videoHeight > currentDisplay.getHeight()) {
            float heightRatio = (float) videoHeight
                    / (float) currentDisplay.getHeight();
            float widthRatio = (float) videoWidth
                    / (float) currentDisplay.getWidth();
            float scaleFactor = Math.max(widthRatio, heightRatio);
            videoWidth = (int) Math.ceil((float) videoWidth / scaleFactor);
            videoHeight = (int) Math.ceil((float) videoHeight / scaleFactor);
            // Only oversized videos get new layout params; smaller ones keep the surface's size
            // from the layout.
            videoSurface.setLayoutParams(new RelativeLayout.LayoutParams(
                    videoWidth, videoHeight));
        }
        // Playback starts only here, after the asynchronous prepare has finished.
        mp.start();
    }

    /**
     * 当Video播放过程中出现相关信息时执行
     * 
     * @param mp
     * @param what
     * @param extra
     * @return
     * @see android.media.MediaPlayer.OnInfoListener#onInfo(android.media.MediaPlayer,
     *      int, int)
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Every case is empty, so no info event changes behaviour.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            break;
        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
            break;
        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
            break;
        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
            break;
        case MediaPlayer.MEDIA_INFO_UNKNOWN:
            break;
        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
            break;
        }
        // Returning false reports the event as not handled.
        return false;
    }

    /**
     * 当视频播放完毕后执行
     * 
     * @param mp
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        DordetiaLog.v(TAG, "Play Over:onComletion called");
        // Closes the screen when playback ends, which includes after an unhandled error.
        finish();
    }

    /**
     * 播放过程中出现错误后执行
     * 
     * @param mp
     * @param what
     * @param extra
     * @return
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer,
     *      int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String errorType = "Play Error";
        DordetiaLog.v(TAG, errorType + ":onError called");
        // Only two error codes are logged by name. Returning false below tells MediaPlayer the
        // error was not handled, so it calls onCompletion, which finishes the activity.
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            errorType = errorType + ":MEDIA_ERROR_SERVER_DIED";
            DordetiaLog.v(TAG, errorType);
            break;
        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            errorType = errorType + ":MEDIA_ERROR_UNKNOWN";
            DordetiaLog.v(TAG, errorType);
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stops and resets only while playing, then lets the default back handling close the
            // activity.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Releases the player's resources; setting it to null stops a second release through
            // this method.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
