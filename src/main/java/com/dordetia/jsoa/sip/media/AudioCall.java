package com.dordetia.jsoa.sip.media;

import android.net.rtp.AudioStream;

/**
 * Audio side of one call. start binds an RTP stream to the negotiated local and peer SDP.
 * closeAudio and stopListening detach streams again.
 */
public interface AudioCall {
	public void  start(AudioStream audioStream, SessionDescription localSd, SessionDescription peerSd, boolean singleCall);
	public void  sendDtmf(int dtmf);
	public void  resume();
	public void  setHold(boolean holding);
	public void  closeAudio(boolean force);
	public void  enableSpeakerphone();
	public void  setSpeakerphone(boolean mode);
    public boolean isSpeakerOn();
	public boolean  isActive();
	
	public void stopListening();


	public boolean isStarted();

	/** start again with the last negotiated stream and SDP pair */
	public void start();
	/** start from the SDP pair on the RTP stream bound for the local SDP */
	public void prepare(String callerId, SessionDescription peerSd, SessionDescription localSd, boolean singleCall);
	public void startMedia();
	public boolean isRunning();
	public void setRunning(boolean running);
	/** stop without releasing the streams */
	public void stop();
	public void release(boolean force);
	public void release();
	public void terminate();
	public void close();
	public void setReleased(boolean released);
	/** on hold */
	public boolean isSuspended();
	public void setRestoring(boolean restoring);
	/** take a held call off hold, once setRestoring(true) asked for it */
	public void restore();
	/** audio goes to a connected Bluetooth headset */
	public boolean isConnected();
	public void setGroupMode(boolean groupMode);
	public void setSpeakerOn(boolean on);
	public void setMicEnabled(boolean enabled);
}
