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
}
