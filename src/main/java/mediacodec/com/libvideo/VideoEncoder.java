/*
 * Encodes raw YUV frames to H.264 with MediaCodec and sends each encoded unit through an RTP
 * session held by rtpSender. setRtpParams and setPixelFormat have to be called before
 * startEncoder, which opens the RTP session, picks a codec color format, starts the codec and then
 * a worker thread. queueFrame hands frames to a bounded queue that the worker drains, rearranging
 * chroma to suit the chosen color format, feeding the codec and sending its output. stopEncoder
 * ends the worker before it stops and releases the codec and destroys the RTP session, since the
 * worker calls into the codec until it exits.
 */
package mediacodec.com.libvideo;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

public class VideoEncoder {

    private final String tag = "videoEncoder";
    /**
     * Holds at most 8 frames; queueFrame drops the oldest when full, so the producer never waits
     * and the worker sees the newest frames.
     */
    public ArrayBlockingQueue<byte[]> inputQueue = new ArrayBlockingQueue<byte[]>(8);

    private  int width ;
    private  int height;
    private  int frameRate;

    private String codecName = null;
    /**
     * 0 means no format chosen yet; once set it survives stop and restart, because startEncoder
     * searches only while it is 0.
     */
    private int colorFormat = 0;//defalt
    private rtpSender sender = new rtpSender();

    private int rtpHandle;
    /**
     * Latest codec-config output, prepended to each key frame; null until the codec emits its
     * first config buffer.
     */
    private byte[] configBytes;

    private MediaCodec encoder;
    /**
     * running tells the worker to keep looping; stopped is set by the worker on exit and starts
     * true, so stopping an encoder that never started returns at once.
     */
    private boolean running;
    private boolean stopped = true;

    private String localHost;
    private String localPort;
    private String remoteHost;
    private String remotePort;
    private String transportTag;
    private int payloadType;
    /**
     * Compared with ImageFormat.NV21 and YV12; any other value sends frames to the codec
     * unchanged.
     */
    public int pixelFormat;

    public void setRtpParams(String localHost, String localPort, String remoteHost, String remotePort, String transportTag, int payloadType) {
        this.localHost = localHost;
        this.localPort = localPort;
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.transportTag = transportTag;
        this.payloadType = payloadType;
    }

    public void setPixelFormat(int format) {
        pixelFormat = format;
    }

    /**
     * The array is queued as is, so the caller must not reuse it until the worker has taken it.
     */
    public void queueFrame(byte[] frame, int size) {
        if (inputQueue.size() >= 8) {
            inputQueue.poll();
        }

        inputQueue.add(frame);
    }

    public boolean startEncoder(int width_, int height_, int frameRate_, int bitRate) {
        width = width_;
        height = height_;
        frameRate = frameRate_;

        // The RTP session opens before, and outside the try of, codec setup, so it exists even
        // when startEncoder returns false.
        rtpHandle = sender.create(localHost, localPort, remoteHost, remotePort, transportTag, payloadType);

        try {
            // Encoders are checked in list order; the first AVC encoder offering 21, 19 or
            // flexible YUV420 sets colorFormat, preferring 21 over 19 over flexible only within
            // that codec, and later codecs add nothing once colorFormat is no longer 0.
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
                String[] types = mediaCodecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (TextUtils.equals(types[j], MediaFormat.MIMETYPE_VIDEO_AVC)) {
                        //找到编码器支持的格式
                        if (mediaCodecInfo.isEncoder()) {
                            MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                            //按21、19、YUV420Flexible的顺序选择颜色格式

                            if (colorFormat == 0) {
                                for (int k = 0; k < capabilities.colorFormats.length; k++) {
                                    DordetiaLog.d(tag, "codec name:" + mediaCodecInfo.getName() + " format:" + Integer.toHexString(capabilities.colorFormats[k]));

                                    if (capabilities.colorFormats[k] == 21) {
                                        codecName = mediaCodecInfo.getName();
                                        colorFormat = 21;
                                        break;
                                    }
                                }
                            }

                            if (colorFormat == 0) {
                                for (int k = 0; k < capabilities.colorFormats.length; k++) {
                                    DordetiaLog.d(tag, "codec name:" + mediaCodecInfo.getName() + " format:" + Integer.toHexString(capabilities.colorFormats[k]));

                                    if (capabilities.colorFormats[k] == 19) {
                                        codecName = mediaCodecInfo.getName();
                                        colorFormat = 19;
                                        break;
                                    }

                                }
                            }

                            if (colorFormat == 0) {
                                for (int k = 0; k < capabilities.colorFormats.length; k++) {
                                    DordetiaLog.d(tag, "codec name:" + mediaCodecInfo.getName() + " format:" + Integer.toHexString(capabilities.colorFormats[k]));

                                    if (capabilities.colorFormats[k] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                                        codecName = mediaCodecInfo.getName();
                                        colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // If no encoder matched, colorFormat is still 0 and is passed to configure as it is.
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);

            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); //1 seconds between I-frames
            encoder= MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // No input surface: frames arrive through input ByteBuffers, and CONFIGURE_FLAG_ENCODE
            // selects encoding.
            encoder.configure(mediaFormat,null,null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            encoder.start();
            startOutputThread();
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The worker is stopped first so it is no longer inside a codec call when the codec is stopped
     * and released; the RTP session is destroyed last, whether or not the codec existed.
     */
    public void stopEncoder(){
        DordetiaLog.d(tag, "StopEncoder start");

        // 先停送信线程
        DordetiaLog.d(tag, "StopThread start");
        stopSendThread();

        DordetiaLog.d(tag, "mediaCodec stop start");

        // mediaCodec停止
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                encoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            encoder = null;
        }

        DordetiaLog.d(tag, "rtpSender destory start");
        sender.destory(rtpHandle);
        DordetiaLog.d(tag, "StopEncoder end");
    }

    private void startOutputThread() {
        running = true;
        stopped = false;
        Thread thread = new Thread(new Runnable() {
            public void run() {
            // Local to this run, so timestamps restart at 0 each time the encoder starts.
            long presentationCounter =0;

            while (running) {
                if (inputQueue.size() == 0)
                {
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    //格式转换
                    byte[] frame = inputQueue.poll();
                    // Stays the original frame when no branch below matches, e.g. an unknown
                    // pixelFormat.
                    byte[] out = frame;
                    if (frame != null) {
                        // The flexible and planar branches produce three separate planes after Y,
                        // while the semi-planar branch produces one plane of interleaved chroma
                        // pairs.
                        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
                            //先交换u，v位置
                            if (ImageFormat.NV21 == pixelFormat) {
                                // Each converted buffer is width*height*3/2 bytes, e.g. 640x480
                                // gives 460800.
                                out = new byte[width*height*3/2];
                                nv12ToI420(frame, out, width, height);
                            } else if (ImageFormat.YV12 == pixelFormat) {
                                out = new byte[width*height*3/2];
                                yv12ToI420(frame, out, width, height);
                            }
                        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            if (ImageFormat.NV21 == pixelFormat) {
                                out = new byte[width*height*3/2];
                                nv12ToI420(frame, out, width, height);
                            } else if (ImageFormat.YV12 == pixelFormat) {
                                out = new byte[width*height*3/2];
                                yv12ToI420(frame, out, width, height);
                            }
                        } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                            if (ImageFormat.NV21 == pixelFormat) {
                                out = new byte[width*height*3/2];
                                swapChromaOrder(frame, out, width, height);
                            } else if (ImageFormat.YV12 == pixelFormat) {
                                out = new byte[width*height*3/2];
                                i420ToNv21(frame, out, width, height);
                            }
                        }
                    }

                    if (out != null) {
                        try {
                            System.currentTimeMillis();
                            ByteBuffer[] inputBuffers = encoder.getInputBuffers();
                            ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
                            // A timeout of -1 waits without limit for a free input buffer.
                            int inputBufferIndex = encoder.dequeueInputBuffer(-1);

                            if (inputBufferIndex>=0) {
                                // Timestamps come from the counter, not capture time: at 30 fps
                                // frame 3 gets 132 + 3 * 1000000 / 30 = 100132 µs.
                                long pts = presentationTimeUs(presentationCounter);
                                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                                inputBuffer.clear();
                                inputBuffer.put(out);
                                encoder.queueInputBuffer(inputBufferIndex, 0, out.length, pts, 0);
                                presentationCounter++;
                            }

                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            // Each poll waits up to 12 ms; any negative index, including change
                            // notices, ends draining until the next frame.
                            int outputBufferIndex = encoder.dequeueOutputBuffer(info, 12000);

                            while (outputBufferIndex >= 0) {

                                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                                byte[] outData = new byte[info.size];
                                outputBuffer.get(outData);

                                // Flags are compared exactly, so a buffer with any other
                                // combination, such as a key frame that also carries end of
                                // stream, takes the last branch and goes out without the config
                                // prefix.
                                if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                                    configBytes = new byte[info.size];
                                    configBytes = outData;
                                } else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                                    //关键帧需要加上PPS和SPS信息
                                    byte[] keyframe = new byte[info.size + configBytes.length];
                                    // Layout is config bytes then frame, e.g. 30 config bytes and
                                    // a 5000-byte frame make a 5030-byte unit.
                                    System.arraycopy(configBytes, 0, keyframe, 0, configBytes.length);
                                    System.arraycopy(outData, 0, keyframe, configBytes.length, outData.length);
                                    sendH264(keyframe, keyframe.length);
                                }
                                else if (info.flags == (MediaCodec.BUFFER_FLAG_KEY_FRAME | MediaCodec.BUFFER_FLAG_PARTIAL_FRAME)) {
                                    //关键帧需要加上PPS和SPS信息
                                    byte[] keyframe = new byte[info.size + configBytes.length];
                                    System.arraycopy(configBytes, 0, keyframe, 0, configBytes.length);
                                    System.arraycopy(outData, 0, keyframe, configBytes.length, outData.length);
                                    sendH264(keyframe, keyframe.length);
                                }
                                else {
                                    sendH264(outData, outData.length);
                                }

                                // Released without rendering since the codec has no output
                                // surface; buffers that are never released would stall the codec.
                                encoder.releaseOutputBuffer(outputBufferIndex,false);
                                outputBufferIndex = encoder.dequeueOutputBuffer(info, 12000);
                            }
                        }catch (Throwable t) {
                            // Any failure while feeding or draining is printed and the loop goes
                            // on with the next frame.
                            t.printStackTrace();
                        }
                    }
                }
            }

            // Signals stopSendThread that the loop has exited.
            stopped = true;
        }
        });

        thread.start();
    }

    /**
     * Clears running, then polls every 10 ms until the worker reports it has left its loop; while
     * the worker waits for an input buffer, this call waits too.
     */
    private void stopSendThread() {
        running = false;

        while (!stopped){
            try {
                Thread.sleep(10);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies Y as is, then swaps each chroma byte pair; for width 4, height 2 the bytes at 8..11
     * go out as src[9], src[8], src[11], src[10].
     */
    private void swapChromaOrder(byte[] srcData, byte[] out, int width, int height) {
        if (srcData == null || out == null) return;

        int len = width*height;
        // The loop condition j + 1 < chromaLen keeps both reads inside the chroma area; with an
        // odd chromaLen the last byte is left unwritten.
        int chromaLen = len/2;

        //copy Y
        for (int i = 0; i< len; ++i) {
            out[i] = srcData[i];
        }

        //UV
        for (int j = 0; j + 1 < chromaLen; j+=2) {
            out[len+j] = srcData[j+len+1];
            out[len+j+1] = srcData[j+len];
        }
    }

    /**
     * Splits interleaved chroma into two planes: even bytes go to the plane at len + len/4, odd
     * bytes to the plane at len. For width 4, height 2 (len 8, off 10), source bytes 8..11 end up
     * in out[10], out[8], out[11], out[9].
     */
    private void nv12ToI420(byte[] srcData, byte[] out, int width, int height){
        if (srcData == null || out == null) return;

        int len = width*height;
        int chromaLen = width*height/2;
        int off = width*height + width*height/4;

        System.arraycopy(srcData, 0, out, 0, width * height);

        //UV
        for (int j = 0; j< chromaLen; j+=2){
            out[j/2 + off] = srcData[len + j];
            out[j/2 + len] = srcData[len + j + 1];
        }
    }

    /**
     * Copies Y, then swaps the two quarter-size chroma planes: the one at len moves to 5/4 of len
     * and the one at 5/4 of len moves to len.
     */
    private void yv12ToI420(byte[] scrData, byte[] out, int width, int height) {
        if (scrData == null || out == null) return;

        System.arraycopy(scrData, 0, out, 0, width * height);
        System.arraycopy(scrData, width*height, out, width*height*5/4, width*height/4);
        System.arraycopy(scrData, width*height*5/4, out, width*height, width*height/4);
    }

    /**
     * After copying Y, interleaves the plane at 5/4 of len (even positions) with the plane at len
     * (odd positions); for len 8 the planes start at 10 and 8, and out[8..11] becomes src[10],
     * src[8], src[11], src[9].
     */
    private void i420ToNv21(byte[] scrData, byte[] out, int width, int height) {
        if (scrData == null || out == null) return;

        int voff = width*height*5/4;
        int uoff = width*height;

        System.arraycopy(scrData, 0, out, 0, width * height);

        //UV
        int off = width*height;
        int uvlen = width*height/4;

        for (int j = 0; j< uvlen; j++){
            out[2*j + off] = scrData[voff + j];
            out[2*j + off + 1] = scrData[uoff + j];
        }
    }

    private long presentationTimeUs(long timeStamp) {
        // frameRate must be positive: zero throws ArithmeticException, which the worker catches,
        // so no frame is ever queued.
        return 132 + timeStamp * 1000000 / frameRate;
    }

    private void sendH264(byte[] stream, int size) {
        // Uses the handle returned by sender.create in startEncoder.
        sender.sendh264(rtpHandle, stream, size);
    }
}
