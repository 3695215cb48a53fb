/*
 * Decodes H.264 frames with a MediaCodec that renders straight onto a SurfaceView's surface.
 * startDecoder creates, configures and starts the codec; decodeFrame then feeds one encoded frame
 * and renders every output buffer that is ready; stopDecoder stops and releases the codec and
 * clears it. Presentation timestamps come from a frame counter at a fixed 25 frames per second.
 */
package mediacodec.com.libvideo;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceView;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class VideoDecoder{
    private final String tag = "videoDecoder";
    public ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(8);

    private int width;
    private int height;

    private String codecName = null;
    private String sourceName = null;

    private MediaCodec decoder = null;
    private SurfaceView surfaceView = null;

    private long presentationCounter = 0 ;

    public void startDecoder(SurfaceView sufSurfaceView, int type)
    {
        // Failures are only printed, so a caller cannot tell that start failed; if creation
        // succeeded but configure or start threw, decoder stays non-null.
        try {
            surfaceView = sufSurfaceView;

            // Size is fixed at 1920x1080 and is also set as the maximum, whatever size the
            // incoming stream has.
            width = 1920;
            height = 1080;

            presentationCounter = 0;

            MediaFormat mediaFormat = createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            mediaFormat.setInteger("push-blank-buffers-on-shutdown", 1);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, width);
            mediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, height);

            presentationCounter = 0;
            decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Passing the surface makes the codec render output itself, so output buffers are
            // never read back here.
            decoder.configure(mediaFormat, surfaceView.getHolder().getSurface(), null, 0);

            decoder.start();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public MediaFormat createVideoFormat(String mimeType, int width, int height) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);

        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));
        mediaFormat.setByteBuffer("", ByteBuffer.wrap(new byte[]{}));

        return mediaFormat;
    }

    /**
     * stop and release are guarded separately so a failing stop still lets release run; nulling
     * decoder turns later decodeFrame and stopDecoder calls into no-ops.
     */
    public void stopDecoder() {
        if (decoder !=null) {
            try {
                decoder.stop();
            } catch (Exception e) {
                DordetiaLog.e(tag, "stopDecoder failed releasing MediaCodec.stop()");
            }

            try {
                decoder.release();
            } catch (Exception e) {
                DordetiaLog.e(tag, "stopDecoder failed releasing MediaCodec.release()");
            }

            decoder = null;
        }
    }

    public void decodeFrame(byte[] frame, int size){
        if (decoder != null) {
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            // Waits up to 20 ms for an input buffer; if none frees up, the frame is dropped and
            // the counter does not advance.
            int index = decoder.dequeueInputBuffer(20000);
            if (index >= 0) {
                ByteBuffer inputBuffer = inputBuffers[index];
                inputBuffer.clear();
                // The whole array is copied and frame.length is queued; a frame larger than the
                // buffer throws BufferOverflowException.
                inputBuffer.put(frame);
                decoder.queueInputBuffer(index, 0, frame.length, presentationTimeUs(presentationCounter), 0);
                presentationCounter += 1;
            }
            else {
                DordetiaLog.d(tag,"dequeueInputBuffer error");
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int outIndex = decoder.dequeueOutputBuffer(info, 20000);

            // Drains every output ready within 20 ms each; any negative result, including format
            // or buffer change notices, ends the drain until the next frame.
            while (outIndex >=0) {
                // true renders the buffer to the surface as it is released.
                decoder.releaseOutputBuffer(outIndex,true);
                outIndex = decoder.dequeueOutputBuffer(info, 20000);
            }
        }
    }

    private long presentationTimeUs(long timeStamp) {
        // Frame n maps to 132 + n * 40000 µs: frame 0 is 132, frame 25 is 1000132.
        return 132 + timeStamp * 1000000 / 25;
    }
}
