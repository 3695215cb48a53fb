/*
 * Stand-in for the native RTP sender of the library "rtp", which this machine does not have.
 * The callers pass create's arguments by position as (bind ip, local port, remote port,
 * remote ip, remote port, payload type); the declared names are the native side's. sendh264
 * packs one Annex-B access unit per RFC 6184 (a single NAL unit per packet, FU-A above the MTU,
 * marker on the last packet, 90 kHz clock) and sends it from the local port over UDP.
 */
package mediacodec.com.libvideo;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class rtpSender {
    private static final int MTU = 1400;
    private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    /** local ports in use, shared by a sender and a receiver on the same port (symmetric RTP) */
    private static final Map<Integer, DatagramSocket> sockets = new HashMap<Integer, DatagramSocket>();
    private static final Map<DatagramSocket, Integer> users = new HashMap<DatagramSocket, Integer>();
    private static int nextHandle = 1;

    private static class Session {
        DatagramSocket socket;
        InetSocketAddress remote;
        int payloadType;
        int sequence = new Random().nextInt(0xFFFF);
        int ssrc = new Random().nextInt();
        long start = SystemClock.elapsedRealtime();
    }

    /** by position: bind ip, local port, remote port, remote ip, remote port, payload type; 0 on failure */
    public int create( String localIp, String remoteIp,
                              String sprop_parameter_sets,
                              String profile_level_id,
                              String packetization_mode,
                              int streamMs ) {
        Session session = new Session();
        try {
            session.socket = openPort(localIp, Integer.parseInt(remoteIp));
            session.remote = new InetSocketAddress(InetAddress.getByName(profile_level_id),
                    Integer.parseInt(packetization_mode));
        } catch (Exception e) {
            if (session.socket != null) {
                closePort(session.socket);
            }
            return 0;
        }
        session.payloadType = streamMs;
        synchronized (rtpSender.class) {
            sessions.put(nextHandle, session);
            return nextHandle++;
        }
    }

    /** sends one access unit; the number of packets sent, or -1 */
    public int sendh264(int chl, byte[] data, int len) {
        Session session;
        synchronized (rtpSender.class) {
            session = sessions.get(chl);
        }
        if (session == null || data == null) {
            return -1;
        }
        long timestamp = (SystemClock.elapsedRealtime() - session.start) * 90;
        int sent = 0;
        try {
            int start = nalStart(data, 0, len);
            if (start < 0) {
                start = 0; // no start code: the whole buffer is one NAL unit
            }
            while (start < len) {
                int next = nextStartCode(data, start, len);
                int end = next < 0 ? len : next;
                while (end > start && next >= 0 && data[end - 1] == 0) {
                    end--;
                }
                boolean last = next < 0;
                sent += sendNal(session, data, start, end - start, last, timestamp);
                if (last) {
                    break;
                }
                start = nalStart(data, next, len);
            }
        } catch (java.io.IOException e) {
            return -1;
        }
        return sent;
    }

    public int destory(int chl) {
        Session session;
        synchronized (rtpSender.class) {
            session = sessions.remove(chl);
        }
        if (session == null) {
            return -1;
        }
        closePort(session.socket);
        return 0;
    }

    private int sendNal(Session session, byte[] data, int offset, int length, boolean lastNal, long timestamp)
            throws java.io.IOException {
        if (length <= 0) {
            return 0;
        }
        if (length <= MTU) {
            byte[] packet = header(session, lastNal, timestamp, length);
            System.arraycopy(data, offset, packet, 12, length);
            session.socket.send(new DatagramPacket(packet, packet.length, session.remote));
            return 1;
        }
        int nalHeader = data[offset];
        int count = 0;
        for (int pos = offset + 1; pos < offset + length; pos += MTU) {
            int chunk = Math.min(MTU, offset + length - pos);
            boolean first = pos == offset + 1;
            boolean end = pos + chunk >= offset + length;
            byte[] packet = header(session, lastNal && end, timestamp, chunk + 2);
            packet[12] = (byte) ((nalHeader & 0xE0) | 28);
            packet[13] = (byte) ((first ? 0x80 : 0) | (end ? 0x40 : 0) | (nalHeader & 0x1F));
            System.arraycopy(data, pos, packet, 14, chunk);
            session.socket.send(new DatagramPacket(packet, packet.length, session.remote));
            count++;
        }
        return count;
    }

    private byte[] header(Session session, boolean marker, long timestamp, int payload) {
        byte[] packet = new byte[12 + payload];
        int sequence = session.sequence++ & 0xFFFF;
        packet[0] = (byte) 0x80;
        packet[1] = (byte) ((marker ? 0x80 : 0) | (session.payloadType & 0x7F));
        packet[2] = (byte) (sequence >> 8);
        packet[3] = (byte) sequence;
        for (int i = 0; i < 4; i++) {
            packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
            packet[8 + i] = (byte) (session.ssrc >> (24 - 8 * i));
        }
        return packet;
    }

    /** index just after the start code at or after from, or -1 */
    private static int nalStart(byte[] data, int from, int len) {
        int code = nextStartCode(data, from, len);
        return code < 0 ? -1 : code + 3;
    }

    /** index of the next 00 00 01 at or after from, or -1 */
    private static int nextStartCode(byte[] data, int from, int len) {
        for (int i = from; i + 2 < len; i++) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                return i;
            }
        }
        return -1;
    }

    static synchronized DatagramSocket openPort(String ip, int port) throws java.io.IOException {
        DatagramSocket socket = sockets.get(port);
        if (socket == null || socket.isClosed()) {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(ip), port));
            sockets.put(socket.getLocalPort(), socket);
            users.put(socket, 0);
        }
        users.put(socket, users.get(socket) + 1);
        return socket;
    }

    static synchronized void closePort(DatagramSocket socket) {
        Integer left = users.get(socket);
        if (left == null || left <= 1) {
            users.remove(socket);
            sockets.remove(socket.getLocalPort());
            socket.close();
        } else {
            users.put(socket, left - 1);
        }
    }
}
