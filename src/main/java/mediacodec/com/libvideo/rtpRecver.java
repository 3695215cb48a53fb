package mediacodec.com.libvideo;

/**
 * These are native methods; calls throw UnsatisfiedLinkError unless their library is loaded.
 */
public class rtpRecver {
    public native int create(String localIP, String remoteIP);
    public native int readh264(int chl, byte[] data, int len);
    public native int destory(int chl);
}
