package mediacodec.com.libvideo;

/**
 * These are native methods; calls throw UnsatisfiedLinkError unless the library that provides them
 * is loaded.
 */
public class rtpSender {
    public native int create( String localIp, String remoteIp,
                              String sprop_parameter_sets,
                              String profile_level_id,
                              String packetization_mode,
                              int streamMs );
    public native int sendh264(int chl, byte[] data, int len);
    public native int destory(int chl);
}
