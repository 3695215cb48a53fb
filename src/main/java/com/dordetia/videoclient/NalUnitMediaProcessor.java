/*
 * Sends the SPS and PPS once, then for each length-prefixed frame splits the data on 4-byte 00 00
 * 00 01 start codes. Each NAL unit goes in its own RTP packet behind 12 reserved header bytes,
 * with the marker only on the frame's last unit. A frame with no start code is sent whole in one
 * marked packet unless it is exactly 8 bytes long. A frame longer than 100000 bytes ends the loop.
 * The timestamp advances on a 90 kHz clock before each frame is read.
 */
package com.dordetia.videoclient;

import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * 按起始码切分NAL的视频数据处理实现<BR>
 */
public final class NalUnitMediaProcessor extends BaseMediaProcessor {
    @Override
    public void processMedia() {
        try {
            // On a new processor the cache is empty, so the SPS and PPS are built from the model
            // strings and sent once before any frame.
            if (paramSets.size() == 0) {
                sendSpsAndPps(timestamp);
            } else {
                sendPacket(paramSets.get("sps"), true, timestamp);
                sendPacket(paramSets.get("pps"), true, timestamp);
            }
            while (running) {
                frameCount++;
                frameTime = System.currentTimeMillis();
                if (frameCount == 1) {
                    frameDuration = 60;
                } else {
                    frameDuration = frameTime - lastFrameTime;
                }
                lastFrameTime = frameTime;
                // The gap is measured between loop iterations, so it includes the wait for data
                // and the sleepInterval pause.
                timestamp += frameDuration * 90;
                int frameLength = readFrameLength();
                DordetiaLog.d("SipDordetiaProcessMediaData", "one frame length " + frameLength);
                // The cap bounds the buffer allocated for the frame just below.
                if (frameLength > 100000) {
                    DordetiaLog.d("SipDordetiaProcessMediaData", "break a huge buffer ");
                    break;
                }
                byte[] buffer = new byte[frameLength];
                buffer = readFully(buffer);

                // 将其切割为一个一个的NAL
                // 每一个NAL有一个起始码0x00,0x00,0x00,0x01，四个字节的起始码只是一个标志。
                int beginOffset = 0;

                // The frame is split on 00 00 00 01. Each NAL before a start code is sent without
                // the marker. An empty NAL, such as before a leading start code, is not sent.
                for (int i = 0; i < frameLength; i++) {
                    // The i + 3 bound keeps the four-byte match inside the buffer. For 00 00 00 01
                    // 67 … 00 00 00 01 68 …, the match at 0 yields an empty unit that is not sent,
                    // and the next match sends the bytes from offset 4 up to it.
                    if (i + 3 < frameLength && buffer[i] == 0x00 && buffer[i + 1] == 0x00
                            && buffer[i + 2] == 0x00 && buffer[i + 3] == 0x01) {
                        noStartCode = false;

                        // 获取起始码之前的一个完整的NAL
                        byte[] buf = new byte[i - beginOffset];
                        System.arraycopy(buffer, beginOffset, buf, 0, buf.length);

                        // 预留12字节RTP包头
                        packetBuffer.write(new byte[12]);
                        packetBuffer.write(buf);
                        byte[] usefulPayload = packetBuffer.toByteArray();
                        packetBuffer.reset();
                        if (buf.length > 0) {
                            sendPacket(usefulPayload, false, timestamp);
                        }

                        beginOffset = i + 4;
                    }
                    // At the last index, and only if a start code was seen, the bytes after the
                    // final start code are sent as the frame's marked last packet.
                    if (frameLength == i + 1 && !noStartCode) {
                        byte[] buf = new byte[frameLength - beginOffset];
                        System.arraycopy(buffer, beginOffset, buf, 0, buf.length);

                        // 预留12字节RTP包头
                        packetBuffer.write(new byte[12]);
                        packetBuffer.write(buf);
                        byte[] usefulPayload = packetBuffer.toByteArray();
                        packetBuffer.reset();
                        sendPacket(usefulPayload, true, timestamp);
                    }
                }
                // A frame with no start code goes out whole with the marker set; frames of exactly
                // 8 bytes are not sent.
                if (noStartCode && frameLength != 8) {
                    packetBuffer.write(new byte[12]);
                    packetBuffer.write(buffer);
                    byte[] usefulPayload = packetBuffer.toByteArray();
                    packetBuffer.reset();
                    sendPacket(usefulPayload, true, timestamp);
                }
                // Reset for the next frame, since each frame's splitting starts with no start code
                // seen.
                noStartCode = true;
                Thread.sleep(sleepInterval);
            }
            DordetiaLog.d("SipDordetiaProcessMediaData", "quit ProcessMediaData thread circle");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
