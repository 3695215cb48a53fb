/*
 * Captures camera preview frames through the legacy Camera API, mirrors and rotates them, and
 * feeds them to a VideoEncoder that sends them over RTP. start stores the settings, opens the
 * camera, lets startCamera settle the preview size and format, then starts the encoder sized for
 * the rotated frame. From then on the camera calls onPreviewFrame, which passes each frame through
 * YuvRotator to queueFrame. previewWidth, previewHeight and previewFormat are shared by
 * startCamera, start and onPreviewFrame, so startCamera has to run before the encoder is sized.
 * stop releases the camera before the encoder, and setDegrees changes only the on-screen
 * orientation.
 */
package mediacodec.com.libvideo;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dordetia.mediastream.CameraConfigurator;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.List;

/**
 * Implements the preview callback so the camera hands raw frames straight to onPreviewFrame.
 */
public class VideoSender implements Camera.PreviewCallback {
    private final String TAG = "videoSender";

    private int previewWidth = 640;
    private int previewHeight = 480;
    private int fps           = 25;
    private int bitrate       = 512;
    private SurfaceView surfaceView = null;

    private int cameraId = 0;
    private Camera camera        = null;
    private int    state         = 0;
    /**
     * Zero until startCamera picks YV12 or NV21. startCamera searches only while it is zero, so a
     * second start on this instance keeps the first choice. If neither format is listed, it stays
     * zero and onPreviewFrame queues nothing.
     */
    private int    previewFormat = 0;
    private VideoEncoder streamer = null;
    private YuvRotator rotator = new YuvRotator();

    /**
     * Frame rotation in degrees, set by start. onPreviewFrame rotates only when it is non-zero,
     * and the rotators act on 90, 180 and 270 alone.
     */
    private int rotation = 0;
    /**
     * Set to 1 when start finds a front-facing camera. Only the YV12 path mirrors on it.
     */
    private int frontFacing = 0;

    public VideoSender() {}

    /**
     * Returns 0 once the encoder is started, or -1 if the camera cannot be opened or the encoder
     * fails to start (what was opened is then stopped). If the
     * requested size is unsupported, the first supported size replaces it before the encoder sees
     * it.
     */
    public int start(
            final int cameraId,
            final int rotation,
            final int previewWidth, final int previewHeight, final int fps, final int bitrate,
            final String localIP, final String remoteIP, final int dstPort,
            final String profileIop, final String selectedCodecProfileLevelId, final String spropParameterSets,
            final SurfaceView   surfaceView) {
        DordetiaLog.d(TAG, "start");
        this.rotation = rotation;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.fps = fps;
        this.bitrate = bitrate;
        this.surfaceView = surfaceView;

        this.cameraId = cameraId;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing)
            this.frontFacing = 1;
        else
            this.frontFacing = 0;

        try {
            // A RuntimeException or a null result both end start with -1 before the camera or
            // encoder is set up.
            camera = Camera.open(cameraId);
            if (camera == null) {
                DordetiaLog.d(TAG, "Camera open " + cameraId + " failed");
                return -1;
            }
        } catch(RuntimeException e) {
            return -1;
        }

        // Must run before the encoder is created, because it may replace previewWidth and
        // previewHeight and it sets previewFormat, which are all read below. Its exceptions are
        // only logged, so start continues even if the preview did not start.
        startCamera(this.camera);

        Camera.Parameters parameters = camera.getParameters();
        CameraConfigurator.configure(camera, parameters);

        streamer = new VideoEncoder();
        streamer.setRtpParams(profileIop, selectedCodecProfileLevelId, spropParameterSets, localIP, remoteIP, dstPort);
        streamer.setPixelFormat(this.previewFormat);
        boolean started;
        // Frames are rotated before encoding, so a 90/270 rotation swaps the encoded dimensions
        if( 90 == this.rotation || 270 == this.rotation )
            started = streamer.startEncoder(this.previewHeight, this.previewWidth, this.fps, this.bitrate);
        else
            started = streamer.startEncoder(this.previewWidth, this.previewHeight, this.fps, this.bitrate);
        // Example: a 640x480 preview with rotation 90 starts the encoder at 480x640. On failure,
        // stop releases the camera opened above before -1 is returned.
        if (!started) {
            stop();
            return -1;
        }
        return 0;
    }

    public int stop(){
        DordetiaLog.d(TAG, "stop");
        // The camera goes first. stopCamera clears the preview callback, so onPreviewFrame stops
        // calling queueFrame before the encoder is stopped and nulled. The null checks let
        // repeated calls just return 0.
        if (camera != null) {
            stopCamera(camera);
            camera = null;
        }
        if (streamer != null) {
            streamer.stopEncoder();
            streamer = null;
        }
        return 0;
    }

    public int setDegrees(int degrees) {
        int ret = -1;
        DordetiaLog.d(TAG, "setDegrees:"+degrees);
        // Only right angles are accepted, and only while a camera is open; anything else returns
        // -1. This turns the on-screen preview alone, while encoded frames follow the rotation
        // passed to start.
        if( ( 0 == degrees || 90 == degrees || 180 == degrees || 270 == degrees )
                && camera != null) {
            camera.setDisplayOrientation(degrees);
            ret = 0;
        }
        return ret;
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera c) {
        // A 640x480 frame is 640*480*3/2 = 460800 bytes in either format. The rotators return
        // arrays of that same length, so queueFrame receives the whole frame. Width and height
        // here are the values startCamera settled on.
        if ( ImageFormat.YV12 == previewFormat ) {
            byte[] rotateData;
            // Front camera frames are mirrored before rotation
            if( 1 == frontFacing )
                rotateData = rotator.mirrorYv12(frame, previewWidth, previewHeight);
            else
                rotateData = frame;
            if( 0 != rotation )
                rotateData = rotator.rotateYv12(rotateData, previewWidth, previewHeight, rotation);
            streamer.queueFrame(rotateData, rotateData.length);
        } else if( ImageFormat.NV21 == previewFormat ) {
            byte[] rotateData;
            if( 0 != rotation )
                rotateData = rotator.rotateNv21(frame, previewWidth, previewHeight, rotation);
            else
                rotateData = frame;
            streamer.queueFrame(rotateData, rotateData.length);
        }
    }

    private void startCamera(Camera c) {
        DordetiaLog.d(TAG, "startCamera");
        if ( c != null ) {
            try {
                DordetiaLog.d(TAG, "setPreviewCallback");
                Camera.Parameters parameters = c.getParameters();
                List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();
                List<Integer> supportedFormats = parameters.getSupportedPreviewFormats();
                List<int[]> supportedFpsRanges = parameters.getSupportedPreviewFpsRange();

                int firstWidth = 0;
                int firstHeight = 0;
                boolean findOps = false;
                // Keeps the first listed size as a fallback and sets findOps if any entry matches
                // the requested size exactly. Example: requesting 1000x700 with 1280x720 and
                // 640x480 listed leaves findOps false, so 1280x720 is used.
                for (int i = 0; i < supportedSizes.size(); i++) {
                    DordetiaLog.d(TAG, "supporedSize w:" + supportedSizes.get(i).width + "h:" + supportedSizes.get(i).height);
                    if (0 == firstWidth || 0 == firstHeight) {
                        firstWidth = supportedSizes.get(i).width;
                        firstHeight = supportedSizes.get(i).height;
                    }
                    findOps |= (supportedSizes.get(i).width == previewWidth && supportedSizes.get(i).height == previewHeight);
                }

                // Prefer YV12, fall back to NV21
                String formatName = "";
                if( 0 == previewFormat ) {
                    for (int i = 0; i < supportedFormats.size(); i++) {
                        DordetiaLog.d(TAG, "supporedFormat:" + Integer.toHexString(supportedFormats.get(i)));
                        if ( ImageFormat.YV12 == supportedFormats.get(i)) {
                            previewFormat = ImageFormat.YV12;
                            formatName = "ImageFormat.YV12";
                            break;
                        }
                    }
                }

                if( 0 == previewFormat ) {
                    for (int i = 0; i < supportedFormats.size(); i++) {
                        DordetiaLog.d(TAG, "supporedFormat:" + Integer.toHexString(supportedFormats.get(i)));
                        if (ImageFormat.NV21 == supportedFormats.get(i)) {
                            previewFormat = ImageFormat.NV21;
                            formatName = "ImageFormat.NV21";
                            break;
                        }
                    }
                }

                for (int i = 0; i < supportedFpsRanges.size(); i++) {
                    DordetiaLog.d(TAG, "supporedFps:" + supportedFpsRanges.get(i)[0] + "-" + supportedFpsRanges.get(i)[1]);
                }

                // Requested size not supported: use the first supported size
                if (!findOps) {
                    // With an empty size list, firstWidth and firstHeight are still 0 at this
                    // point.
                    this.previewWidth = firstWidth;
                    this.previewHeight = firstHeight;
                }
                DordetiaLog.d(TAG, "setting w:" + previewWidth + "h:" + previewHeight + "ImageFormat:" + formatName);
                parameters.setPreviewFormat(previewFormat);
                parameters.setPreviewSize(previewWidth, previewHeight);
                c.setParameters(parameters);
                       // Registers this object so each preview frame reaches onPreviewFrame once
                       // startPreview runs.
                       c.setPreviewCallback(this);
                c.setPreviewDisplay(surfaceView.getHolder());
                c.startPreview();
                DordetiaLog.d(TAG, "Camera startPreview " + this.cameraId + " succeed");
            } catch(Exception e) {
                DordetiaLog.e(TAG, "Exception startCamera");
            }
        }
    }

    /**
     * Callbacks and the display are cleared before stopPreview and release. If an earlier call
     * throws, the exception is only logged and release still runs.
     */
    private void stopCamera(Camera c) {
        DordetiaLog.d(TAG, "stopCamera");
        try {
            c.autoFocus(null);
            c.setPreviewDisplay((SurfaceHolder) null);
            c.setPreviewCallback(null);
            c.setPreviewCallbackWithBuffer(null);
            c.setAutoFocusMoveCallback(null);
            c.stopPreview();
        } catch(Exception e) {
            DordetiaLog.e(TAG, "Exception stopCamera");
        } finally {
            c.release();
        }
    }
}
