/*
 * Extends MediaRecorder so that in modes 1 and 2 the encoded output goes into a local socket pair
 * instead of a file. prepare builds the pair and points the recorder at the accepted end. In mode
 * 1, start then launches a processor that reads the other end and sends RTP. The setters only
 * record values that start copies into that processor, so they must be called before start. stop
 * halts the processor, waits, stops the recorder and closes all three sockets.
 */
package com.dordetia.videoclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemProperties;

import com.dordetia.rtp.util.RtpSender;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * 提供视频数据本地处理的方法 <BR>
 */
public class H264MediaRecorder extends MediaRecorder {
    /**
     * The width, height and frame rate are kept in step with the values passed to the superclass
     * so that start can copy them to the processor.
     */
    private int width;
    private int height;
    private int frameRate;
    private int sleepInterval;
    private RtpSender rtpSender;
    private LocalServerSocket serverSocket = null;
    private LocalSocket acceptedSocket = null;
    private LocalSocket clientSocket;
    private int payloadType;
    private BaseMediaProcessor processor;
    /**
     * 1 means socket output plus an RTP processor, 2 means socket output only; any other value
     * leaves the recorder's output to the caller.
     */
    private int mode;
    /**
     * Read from a system property in start: 0 selects the max-frames processor, and any other
     * value selects the start-code processor.
     */
    private int encodeMode;
    /**
     * This index is shared by all instances and goes up on every socketed prepare, so each
     * recorder binds a distinct name: "com.dordetia.cn.video0", then "…1", and so on. It advances
     * even when setup fails.
     */
    private static int socketIndex = 0;

    public H264MediaRecorder(Context context) {

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The processor started in start() sends every packet through this sender.
     */
    public void setRtpSender(RtpSender rtpSender) {
        this.rtpSender = rtpSender;
    }

    public void setPayloadType(int payloadType) {
        this.payloadType = payloadType;
    }

    /**
     * Pause in ms between frames of the start-code processor.
     */
    public void setSleepInterval(int sleepInterval) {
        this.sleepInterval = sleepInterval;
    }

    @Override
    public void setVideoFrameRate(int frameRate) {
        this.frameRate = frameRate;
        super.setVideoFrameRate(frameRate);
    }

    /**
     * 获取当前视频相关流信息
     * 
     * @return 视频的流信息
     * @throws IOException
     */
    public BufferedInputStream getBufferedInputStream() throws IOException {
        // Wraps the client end of the socket pair, so it only works after a socketed prepare. Each
        // call creates a new wrapper.
        return new BufferedInputStream(clientSocket.getInputStream());
    }

    /**
     * 设置视频大小
     * 
     * @param width
     *            视频宽度
     * @param height
     *            视频高度
     * 
     * @see android.media.MediaRecorder#setVideoSize(int, int)
     */
    @Override
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
        super.setVideoSize(width, height);
    }

    /**
     * 准备工作
     * 
     * @throws IllegalStateException
     * @throws IOException
     * @see android.media.MediaRecorder#prepare()
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        if (mode == 1 || mode == 2) {
            // The server binds a name, the client connects to it and accept returns the peer. This
            // gives a connected pair whose ends both get 500000-byte buffers.
            clientSocket = new LocalSocket();
            acceptedSocket = null;
            try {
                serverSocket = new LocalServerSocket("com.dordetia.cn.video" + socketIndex);
                clientSocket.connect(new LocalSocketAddress("com.dordetia.cn.video" + socketIndex));
                clientSocket.setReceiveBufferSize(500000);
                clientSocket.setSendBufferSize(500000);
                acceptedSocket = serverSocket.accept();
                acceptedSocket.setReceiveBufferSize(500000);
                acceptedSocket.setSendBufferSize(500000);
            } catch (IOException ex) {
                // Setup errors are only printed; the null check below turns a failed accept into
                // an IOException.
                ex.printStackTrace();
            }
            socketIndex++;
            if (acceptedSocket == null) {
                throw new IOException("local socket not created");
            }
            // Must precede super.prepare, because MediaRecorder needs its output set before it
            // prepares.
            setOutputFile(acceptedSocket.getFileDescriptor());
        }
        super.prepare();
    }

    /**
     * 开启视频流处理器
     * 
     * @see android.media.MediaRecorder#start()
     */
    @Override
    public void start() {
        // The recorder starts first, so encoded data is already flowing into the socket when the
        // processor begins reading.
        super.start();
        encodeMode = SystemProperties.getInt("dev.com.dordetia.video.encode.mode", 0);
        DordetiaLog.d("H264MediaRecorder", "phoneType value is" + encodeMode);
        int mode = this.mode;
        if (mode == 1) {
            try {
                if (encodeMode == 0) {
                    SharedPreferences prefer = CmaSipPhoneHelper.getInstance().getSharedPreferences();
                    // The "maxFrames" preference is parsed as an int, and its default "0" means no
                    // limit. A non-numeric value throws, and the catch below then leaves no
                    // processor running.
                    processor = new MaxFramesMediaProcessor(Integer.valueOf(prefer.getString("maxFrames", "0")));
                } else {
                    processor = new NalUnitMediaProcessor();
                }
                // Fields are set directly and before startSending, since the new thread reads them
                // as soon as it runs.
                processor.frameRate = frameRate;
                processor.input = getBufferedInputStream();
                processor.rtpSender = rtpSender;
                processor.width = width;
                processor.height = height;
                processor.payloadType = payloadType;
                processor.sleepInterval = sleepInterval;

                processor.startSending();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 关闭视频流处理器
     * 
     * @see android.media.MediaRecorder#stop()
     */
    @Override
    public void stop() {

        if (mode == 1) {
            if (processor != null) {
                // The processor is stopped and given 200 ms to leave its loop before the recorder
                // and the sockets are shut down.
                processor.stopSending();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        try {
            super.stop();
        } finally {
            if (mode == 1 || mode == 2) {
                try {
                    if (clientSocket != null) {
                        clientSocket.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    if (acceptedSocket != null) {
                        acceptedSocket.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        DordetiaLog.d("H264MediaRecorder", "stopped");
    }
}
