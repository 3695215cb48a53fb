/*
 * Turns a stream of length-prefixed H.264 NAL units into RTP packets. Each frame is a 4-byte
 * length followed by a NAL header byte and its payload. A unit of up to 1300 bytes goes as a
 * single NAL packet, and a larger one is cut into FU-A fragments of 1300 payload bytes. An IDR
 * unit is preceded by the SPS and PPS packets. The loop ends on a zero length, after maxFrames
 * frames, or when running is cleared. The timestamp advances on a 90 kHz clock by the measured gap
 * between frames.
 */
package com.dordetia.videoclient;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;

/**
 * 提供按最大帧数处理视频数据的方法 <BR>
 */
public final class MaxFramesMediaProcessor extends BaseMediaProcessor {
    private int frameCounter = 0;

    private int maxFrames = 0;

    /**
     * 构造方法
     * 
     * @param maxFrames
     *            最大帧数，0表示不限制
     */
    public MaxFramesMediaProcessor(int maxFrames) {
        this.maxFrames = maxFrames;
    }

    @Override
    public void processMedia() {
        try {
            while (running) {
                // A maxFrames of 0 means no limit.
                if ((maxFrames == 0) || (frameCounter < maxFrames)) {
                    frameCount++;

                    // 第一步读取帧长度
                    int frameLen = readFrameLength();
                    if (frameLen == 0) {
                        break;
                    }

                    // 根据帧长度判断可以分为几个包
                    int nbPackets = frameLen / 1300 + ((frameLen % 1300 == 0) ? 0 : 1);

                    int rest = frameLen % 1300;
                    if ((nbPackets > 0) && (rest == 0)) {
                        rest = 1300;
                    }

                    // 时间戳处理
                    frameTime = System.currentTimeMillis();
                    if (frameCount == 1) {
                        frameDuration = 60;
                    } else {
                        // The interval is measured from the static lastFrameTime, so it includes
                        // the 30 ms pause and any time spent waiting for data.
                        frameDuration = frameTime - lastFrameTime;
                    }
                    lastFrameTime = frameTime;

                    // 读取NAL头
                    int type = readByte() & 0xFF;
                    // 发送帧
                    sendFrame(nbPackets, rest, type, frameDuration);

                    frameCounter++;
                    Thread.sleep(30);
                } else {
                    break;
                }
            }
            DordetiaLog.d("SipOtherProcessMediaData", "quit ProcessMediaData thread circle");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int readByte() throws IOException, InterruptedException {
        while (true) {
            // read returns -1 at end of stream. The loop retries every 2 ms until a byte arrives
            // and checks nothing else.
            int bite = input.read();
            if (bite != -1) {
                return bite;
            }
            Thread.sleep(2);
        }
    }

    private void sendFrame(int nbPackets, int rest, int type, long duration)
            throws IOException, InterruptedException {
        // The 90 kHz clock gives 90 ticks per ms, so a 40 ms gap adds 3600. The compound
        // assignment narrows the long result back to int.
        timestamp += duration * 90;

        // The low 5 bits are the NAL type, and 5 is an IDR slice. The first IDR builds SPS/PPS
        // from the model strings and sends them without the marker. Later IDRs resend the cached
        // packets with the marker set.
        if ((byte) (type & 0x1F) == 5) {
            if (paramSets.size() == 0) {
                sendSpsAndPps(timestamp);
            } else {
                sendPacket(paramSets.get("sps"), true, timestamp);
                sendPacket(paramSets.get("pps"), true, timestamp);
            }
        }

        // Small NAL unit => Single NAL unit
        if (nbPackets == 1) {
            payload = buildPacket(rest - 1, type, null);
            sendPacket(payload, true, timestamp);
            // Large NAL unit => Fragmentation unit
        } else {
            for (int i = 0; i < nbPackets; i++) {
                // Set FU-A indicator
                int indicator = ((type & 0xE0) | 28);
                // Set FU-A header
                int fuHeader = (type & 0x1F);

                // Set start bit => start packet
                if (i == 0) {
                    fuHeader = fuHeader | 0x80;
                    payload = buildPacket(1300, indicator, fuHeader);
                    sendPacket(payload, false, timestamp);
                    // Set end bit => end packet
                } else if (i == nbPackets - 1) {
                    fuHeader = fuHeader | 0x40;
                    payload = buildPacket(rest - 1, indicator, fuHeader);
                    sendPacket(payload, true, timestamp);
                    // Middle packet
                } else {
                    payload = buildPacket(1300, indicator, fuHeader);
                    sendPacket(payload, false, timestamp);
                }
            }
        }
    }

    /**
     * Writes 12 zero bytes for the RTP header, then the type byte, an optional FU header and len
     * bytes read from the stream. For example, len 1300 with an FU header gives 1314 bytes. The
     * shared packetBuffer is reset afterwards for the next call.
     */
    private byte[] buildPacket(Integer len, Integer type, Integer fuHeader)
            throws IOException, InterruptedException {
        if (len < 0) {
            System.out.println(len);
        }
        payload = new byte[len];
        packetBuffer.write(new byte[12]);// 生成一个包头的12个字节的空间，供后面使用
        packetBuffer.write(type);// 写入NAL的头
        if (fuHeader != null) {
            packetBuffer.write(fuHeader);// 如果有FU头，写入这个FU头
        }
        byte[] usefulPayload;
        if (readFully(payload) != null) {
            packetBuffer.write(payload);// 将包内内容写入ByteArrayOutputStream
            usefulPayload = packetBuffer.toByteArray();// 取出数据返回
            packetBuffer.reset();// 重置ByteArrayOutputStream供下次使用
        } else {
            usefulPayload = null;
        }
        return usefulPayload;
    }

}
