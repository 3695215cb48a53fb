/*
 * Stand-in for the native RTP receiver of the library "rtp", which this machine does not have.
 * create binds the local port (shared with an rtpSender on the same port); readh264 takes the
 * H.264 RTP packets that arrive there and gives back one Annex-B access unit per call, put
 * together from single NAL unit and FU-A packets up to the marker bit, or 0 when none is ready.
 */
package mediacodec.com.libvideo;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class rtpRecver {
    private static final byte[] START_CODE = { 0, 0, 0, 1 };
    private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private static int nextHandle = 1;

    private static class Session {
        DatagramSocket socket;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] packet = new byte[2048];
    }

    /** binds localIP:port (the second argument is the port); 0 on failure */
    public int create(String localIP, String remoteIP) {
        Session session = new Session();
        try {
            session.socket = rtpSender.openPort(localIP, Integer.parseInt(remoteIP));
        } catch (Exception e) {
            return 0;
        }
        synchronized (rtpRecver.class) {
            sessions.put(nextHandle, session);
            return nextHandle++;
        }
    }

    public int readh264(int chl, byte[] data, int len) {
        Session session;
        synchronized (rtpRecver.class) {
            session = sessions.get(chl);
        }
        if (session == null) {
            return -1;
        }
        try {
            session.socket.setSoTimeout(5);
            for (int i = 0; i < 100; i++) {
                DatagramPacket p = new DatagramPacket(session.packet, session.packet.length);
                session.socket.receive(p);
                if (p.getLength() <= 12) {
                    continue; // hole punch or RTCP-sized noise
                }
                byte[] b = p.getData();
                int type = b[12] & 0x1F;
                if (type == 28 && p.getLength() > 14) {
                    if ((b[13] & 0x80) != 0) {
                        session.frame.write(START_CODE);
                        session.frame.write((b[12] & 0xE0) | (b[13] & 0x1F));
                    }
                    session.frame.write(b, 14, p.getLength() - 14);
                } else {
                    session.frame.write(START_CODE);
                    session.frame.write(b, 12, p.getLength() - 12);
                }
                if ((b[1] & 0x80) != 0) {
                    int size = Math.min(len, session.frame.size());
                    System.arraycopy(session.frame.toByteArray(), 0, data, 0, size);
                    session.frame.reset();
                    return size;
                }
            }
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (java.io.IOException e) {
            return -1;
        }
        return 0;
    }

    public int destory(int chl) {
        Session session;
        synchronized (rtpRecver.class) {
            session = sessions.remove(chl);
        }
        if (session == null) {
            return -1;
        }
        rtpSender.closePort(session.socket);
        return 0;
    }
}
