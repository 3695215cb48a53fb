/*
 * Reads length-prefixed H.264 data from a byte stream on a worker thread and sends it out as RTP
 * packets. startSending sets running and starts a thread whose run() calls the subclass's
 * processMedia. stopSending clears running and closes the stream. input, rtpSender and payloadType
 * must be set before startSending. Subclasses share the header buffer, the packetBuffer scratch
 * stream, the cached parameter sets and the frame timing fields. One sequence counter is shared by
 * all packets of an instance.
 */
package com.dordetia.videoclient;

import com.dordetia.rtp.util.HolePunchPacket;
import com.dordetia.rtp.util.RtpSender;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频数据处理基类 <BR>
 */
public abstract class BaseMediaProcessor implements Runnable {
    protected BufferedInputStream input;

    protected RtpSender rtpSender;

    protected int width;

    protected int height;

    protected int frameRate;

    /**
     * Holds the 4-byte big-endian length prefix and is reused by every readFrameLength call.
     */
    protected byte[] header = new byte[4];

    protected int available = 0;

    protected Thread thread;

    protected boolean running;

    /**
     * Advanced once for each packet handed to sendPacket, even if the send then throws.
     */
    private int sequenceNumber = 0;

    protected int payloadType;

    protected int sleepInterval;

    protected long frameTime = 0;

    /**
     * Used as the first frame's duration in ms, because no earlier frame exists to measure from.
     */
    protected long frameDuration = 60;

    protected long frameCount = 0;

    protected int timestamp;

    protected boolean noStartCode = true;

    protected byte[] payload = null;

    protected ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream();

    /**
     * Caches the built SPS and PPS packets under "sps" and "pps", so later key frames resend them
     * without parsing the strings again.
     */
    protected Map<String, byte[]> paramSets = new HashMap<String, byte[]>();

    /**
     * Static, so every processor in the process measures frame intervals from the last frame any
     * processor stamped.
     */
    protected static long lastFrameTime = 0;

    /**
     * 开始视频数据处理
     */
    public void startSending() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * 停止视频数据处理
     */
    public void stopSending() {
        DordetiaLog.d("ProcessMediaData", "into SipDordetiaProcessMediaData stopSend method");
        // running is cleared before the close so the polling loop in readFully stops waiting on
        // its next check.
        running = false;
        try {
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读取帧长度
     * 
     * @throws IOException
     * @throws InterruptedException
     */
    protected int readFrameLength() throws IOException, InterruptedException {
        // Zeroed first so a read that fills fewer bytes cannot leave the previous frame's length
        // behind.
        Arrays.fill(header, (byte) 0);
        // Read frame length
        readFully(header);
        // Convert to int
        return bytesToInt(header);
    }

    protected byte[] readFully(byte[] data) throws IOException, InterruptedException {
        // Polls every 20 ms until the whole array is available for one read. Once running turns
        // false it stops waiting and reads whatever is there. It returns the same array it was
        // given.
        while ((available = input.available()) < data.length) {
            if (!running)
                break;
            Thread.sleep(20);
        }
        input.read(data);
        return data;
    }

    protected void sendSpsAndPps(int timeStamp) {
        DordetiaLog.d("ProcessMediaData", "sendSpsAndPps:" + timeStamp);
        String sipSps = SipVideoDataModel.sps;
        String sipPps = SipVideoDataModel.pps;
        DordetiaLog.d("ProcessMediaData", "SipVideoDataModel.sps:" + sipSps);
        DordetiaLog.d("ProcessMediaData", "SipVideoDataModel.pps:" + sipPps);
        // The SPS and PPS arrive as comma-separated decimal byte values, stored after 12 leading
        // zero bytes for the RTP header. For example "103,66" gives 12 zeros, 103 and 66, and the
        // SPS array then gets one trailing byte of value 1 that the PPS array does not get.
        String[] spsArray = sipSps.split(",");
        byte[] spsByte = new byte[spsArray.length + 13];
        for (int i = 0; i < spsArray.length; i++) {
            spsByte[i + 12] = (byte) Integer.parseInt(spsArray[i]);
        }
        spsByte[spsArray.length + 12] = 1 & 0xFF;
        sendPacket(spsByte, false, timeStamp);
        paramSets.put("sps", spsByte);
        DordetiaLog.d("ProcessMediaData", "spsAndPpsMap.put后:" + sipPps);
        String[] ppsArray = sipPps.split(",");
        byte[] ppsByte = new byte[ppsArray.length + 12];
        for (int i = 0; i < ppsArray.length; i++) {
            ppsByte[i + 12] = (byte) Integer.parseInt(ppsArray[i]);
        }
        DordetiaLog.d("ProcessMediaData", "send前");
        sendPacket(ppsByte, false, timeStamp);
        paramSets.put("pps", ppsByte);
    }

    protected void sendPacket(byte[] data, boolean marker, int timeStamp) {
        try {
            HolePunchPacket packet = new HolePunchPacket(data, data.length);
            packet.setPayloadType(payloadType);
            packet.setMarker(marker);
            packet.setSequenceNumber(sequenceNumber++);
            packet.setTimestamp(timeStamp);
            rtpSender.send(packet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int bytesToInt(byte[] bytes) {
        if (bytes.length != 4) {
            return -1;
        }
        int ret = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Big-endian: the bytes 00 00 05 14 give 0x514, which is 1300.
            ret += (bytes[i] & 0xff) << (((bytes.length - 1) - i) * 8);
        }
        ret = ret & 0xffffffff;
        return ret;
    }

    @Override
    public void run() {
        processMedia();
    }

    protected abstract void processMedia();
}
