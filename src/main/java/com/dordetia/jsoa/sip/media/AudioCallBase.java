/*
 * Holds the context, Wi-Fi manager and SDP pair that the subclasses share. It manages a
 * high-performance Wi-Fi lock, speaker routing with a stored volume, and an optional RTCP hole
 * punch. The AudioCall lifecycle calls map onto the subclass's start and closeAudio. stop keeps
 * the streams, while release(), terminate, close and setReleased(true) release them. prepare finds
 * the RTP stream by matching the local SDP's audio port to a stream in the session controller's
 * call list, then calls start.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.rtp.AudioStream;
import android.net.wifi.WifiManager;

import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.media.SessionDescription.MediaDescription;
import com.dordetia.mediastream.Version;
import com.dordetia.rtp.util.HolePunchPacket;
import com.dordetia.rtp.util.LocalUdpSocket;
import com.dordetia.rtp.util.RtpSender;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.BluetoothManagerControl;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.net.InetAddress;

public abstract class AudioCallBase implements AudioCall {
	protected Context context;
	private boolean speakerOn = false;
	protected WifiManager wifiManager;
	protected SessionDescription localSd;
    protected SessionDescription peerSd;
    private WifiManager.WifiLock wifiLock;
    
    public AudioCallBase(Context context){
		this.context = context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}
    
    public static AudioCall createAndroidCall(Context context) {
    	return new AndroidAudioCall(context);
    }

    public static AudioCall createDefaultCall(Context context) {
    	return new DefaultAudioCall(context);
    }
    
    /**
     * The null check means repeated calls hold one lock; releaseWifiLock nulls it so the next
     * acquire creates a new one.
     */
    protected void acquireWifiLock() {
		if (this.wifiLock == null) {
			DordetiaLog.v("AudioCallBase", "acquire wifi high perf lock");
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "AudioCallBase");
			this.wifiLock.acquire();
		}
	}
    
    protected void releaseWifiLock() {
		if (this.wifiLock != null) {
			DordetiaLog.v("AudioCallBase", "release wifi high perf lock");
			this.wifiLock.release();
			this.wifiLock = null;
		}
	}
    

    @Override
    public boolean isSpeakerOn() {
		return speakerOn;
	}

    @Override
    public void setSpeakerphone(boolean mode) {
    	DordetiaLog.v("AudioCallBase", "setSpeakerMode:" + mode);
		// The requested state is stored even when no AudioManager is available, so isSpeakerOn
		// reflects the request.
		speakerOn = mode;
		synchronized (this) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				// On builds whose model string contains the given marker, the audio mode is set to
				// MODE_IN_COMMUNICATION before routing.
				if (Version.buildModelContainsVersion("A8501")) {
	            	audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		        }
				if (audioManager.isSpeakerphoneOn() != speakerOn) {
					audioManager.setSpeakerphoneOn(mode);
				}
				SharedPreferences sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
				// "controlVolume" holds a fraction of the maximum call volume, and "0" leaves the
				// volume alone. Example: "0.7" with a maximum of 5 gives (int) 3.5 = 3. A value
				// that is not a number throws NumberFormatException from this method.
				String volumeText = sp.getString("controlVolume", "0");  
				if(!"0".equals(volumeText)){
					float v = Float.parseFloat(volumeText);
					int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) (v * maxVolume), 0);
				}
			}
		}
	}

    /**
	 * @param localPort  localPort = rtpPort+1
	 */
	protected void pokeRtcpHole(int localPort,String remoteIP,int remotePort){
		try{
			// Does nothing unless the "isPokeRtcpHoleToServer" preference is true.
			boolean isPokeRtcpHole = CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isPokeRtcpHoleToServer", false);
			if(isPokeRtcpHole){
				DordetiaLog.d("AudioCallBase", "localPort:" + localPort +",remoteIp:" + remoteIP + ",remotePort:" + remotePort);
				LocalUdpSocket socket = new LocalUdpSocket(localPort);
				try {
				InetAddress ip = InetAddress.getByName(remoteIP);
				
				// Three marked packets with sequence numbers 1 to 3 and a fixed payload and
				// timestamp go out from the RTCP port toward the remote, so a NAT opens a mapping
				// for that port.
				RtpSender sender = new RtpSender(socket, ip, remotePort, 1);
				byte[] data = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,1,2,3,4};
				for(int i = 0;i<3; i++){
					DordetiaLog.i("AudioCallBase", "pokeRtcpHoleToServer"+i);
					HolePunchPacket hole = new HolePunchPacket(data, data.length);
					hole.setMarker(true);
					hole.setSequenceNumber(i+1);
					hole.setTimestamp(100000L);
					sender.send(hole);
				}
				} finally {
					// The socket is closed even when a send fails.
					socket.close();
				}
			}
		}catch(Exception e){
			// Errors are only logged, so call setup goes on without the hole.
			DordetiaLog.e("AudioCallBase", e.toString(), e);
		}
	}
	
	protected void notifyCallStarted() {
		SipSessionController.getInstance().applyAudioMode();
	}
	
	protected void notifyCallStopped() {
		SipSessionController.getInstance().resetAudioMode();
	}

	/**
	 * The RTP stream is the one the call bound for the audio port of its local SDP
	 * (SipUtil.createVoidSDP / addAudioSDP).
	 */
	@Override
	public void prepare(String callerId, SessionDescription peerSd, SessionDescription localSd, boolean singleCall) {
		// Only the first audio media line counts. Without one, the port stays -1, no stream
		// matches, and only the error is logged.
		int port = -1;
		for (MediaDescription media : localSd.getMediaDescriptions()) {
			if ("audio".equals(media.getType())) {
				port = media.getPort();
				break;
			}
		}
		// The first call entry whose stream is bound to that port is started.
		for (CallInfoBean callInfoBean : SipSessionController.getInstance().getCallInfoList()) {
			AudioStream stream = callInfoBean.getAudioStream();
			if (stream != null && stream.getLocalPort() == port) {
				start(stream, localSd, peerSd, singleCall);
				return;
			}
		}
		DordetiaLog.e("AudioCallBase", "no audio stream on port " + port + " for " + callerId);
	}

	@Override
	public void startMedia() {
		// Replays the last negotiated stream through the subclass's start().
		start();
	}

	@Override
	public boolean isRunning() {
		return isStarted();
	}

	@Override
	public void stop() {
		closeAudio(false);
	}

	@Override
	public void release(boolean force) {
		closeAudio(force);
	}

	@Override
	public void release() {
		closeAudio(true);
	}

	@Override
	public void terminate() {
		closeAudio(true);
	}

	@Override
	public void close() {
		closeAudio(true);
	}

	@Override
	public void setReleased(boolean released) {
		// setReleased(false) does nothing.
		if (released) {
			closeAudio(true);
		}
	}

	@Override
	public boolean isSuspended() {
		// True while the subclass's group is in MODE_ON_HOLD.
		return isActive();
	}

	@Override
	public boolean isConnected() {
		return BluetoothManagerControl.isConnected(context);
	}

	@Override
	public void setSpeakerOn(boolean on) {
		setSpeakerphone(on);
	}

	@Override
	public void setMicEnabled(boolean enabled) {
		// Disabling the mic sets holding, which AndroidAudioCall turns into a muted group.
		setHold(!enabled);
	}

}
