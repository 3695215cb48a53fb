/*
 * Receives H.264 over an RTP session held by rtpRecver and passes each received unit to a
 * VideoDecoder drawing on a SurfaceView. startReceiving opens the session, starts the decoder and
 * launches a polling thread; stopReceiving ends that thread, destroys the session and then stops
 * the decoder. An IllegalStateException from the decoder ends receiving from inside the thread and
 * reports -1 through the global listener.
 */
package mediacodec.com.libvideo;

import android.view.SurfaceView;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

public class VideoReceiver {
    private final String tag = "videoRecver";
    private rtpRecver receiver = new rtpRecver();
    private VideoDecoder decoder = null;

    private int sessionHandle;
    private String localIp;
    private String localPort;

    private boolean running = false;
    private Thread receiveThread = null;
    private SurfaceView surfaceView = null;

    /**
     * Returns 0 in every case.
     */
    public int startReceiving(String ip, String port, SurfaceView sfView) {
        DordetiaLog.d(tag, "videoRecver start local_ip:" + ip + " local_port:" + port);
        localIp = ip;
        localPort = port;
        surfaceView = sfView;

        sessionHandle = receiver.create(localIp, localPort);

        decoder = new VideoDecoder();
        decoder.startDecoder(surfaceView, 0);
        startReceiveThread();

        return 0;
    }

    public int stopReceiving() {
        DordetiaLog.d(tag, "videoRecver stop StopThread");
        stopReceiveThread();

        if (decoder != null) {
            decoder.stopDecoder();
        }

        DordetiaLog.d(tag, "m_videoDecoder.stopDecoder end");

        return 0;
    }

    private void startReceiveThread() {
        DordetiaLog.d(tag, "StartThread start");

        running = true;
        receiveThread = new Thread(new Runnable() {
            public void run() {
                // One 1 MiB buffer is reused for every read; each unit is copied to an exact-size
                // array because decodeFrame queues frame.length bytes.
                byte[] data = new byte[1024*1024];
                int size;

                while (running) {
                    size = receiver.readh264(sessionHandle, data, 1024*1024);

                    // A read of zero or less means no data, and the thread sleeps 10 ms before
                    // reading again.
                    if (size > 0) {
                        byte[] heByte = new byte[size];
                        System.arraycopy(data, 0, heByte, 0, size);
                        try {
                            decoder.decodeFrame(heByte, size);
                        } catch (IllegalStateException e) {
                            // Called on the receive thread itself, so join cannot see the thread
                            // end and returns after its 3-second timeout; the session is then
                            // destroyed and the loop exits on the cleared flag.
                            stopReceiveThread();
                            CmaSipPhoneHelper.getInstance().getGlobalListener().onDataRefresn(-1);
                            DordetiaLog.e(tag, "putEncData:" + e.toString(), e);
                        }
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                        }
                    }
                }

                running = false;
                DordetiaLog.d(tag, "StartThread end");
            }
        });
        receiveThread.start();
    }

    private void stopReceiveThread() {
        DordetiaLog.d(tag, "StopThread start");
        // Acts only while running, so after an error stop a later stopReceiving does not destroy
        // the session twice; if join is interrupted, the session is not destroyed.
        if (running) {
            try {
                running = false;
                receiveThread.join(3000);
                DordetiaLog.d(tag, "StopThread end");
                receiver.destory(sessionHandle);
                DordetiaLog.d(tag, "videoRecver m_rtpRecver destory end");
            } catch (InterruptedException e) {
                DordetiaLog.d(tag, "StopThread InterruptedException");
            }
        }
    }
}
