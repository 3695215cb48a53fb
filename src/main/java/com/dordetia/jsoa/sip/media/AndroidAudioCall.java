/*
 * Runs a SIP call's audio over the Android RTP stack. start records the stream and the SDP pair,
 * then negotiateSdp does the setup. It picks the first remote payload type whose rtpmap matches a
 * local one, and aims the stream at the peer with a DTMF type and a direction. It then punches an
 * RTCP hole and joins the stream to an AudioGroup. Hold, speaker, group mode and restore all
 * change the group's mode through updateAudioMode, which reads the holding and groupMode flags.
 * closeAudio and stopListening detach and release streams depending on each stream's mode. start()
 * with no arguments replays the last stream only while it is still in audioStreams.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.rtp.AudioCodec;
import android.net.rtp.AudioGroup;
import android.net.rtp.AudioStream;
import android.net.rtp.RtpStream;

import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.sip.media.SessionDescription.MediaDescription;
import com.dordetia.mediastream.Version;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class AndroidAudioCall extends AudioCallBase {
	/**
	 * Set by setHold; unless the group is already on hold, updateAudioMode mutes the group while
	 * this is true.
	 */
	private boolean holding = false;
	private boolean conference = false;
	/**
	 * When false, negotiateSdp ends by calling resume, which puts the group into MODE_ON_HOLD.
	 */
	private boolean singleCall = true;
	/**
	 * Together with the speakerphone state, selects echo suppression in updateAudioMode; only
	 * closeAudio(true) clears it.
	 */
	private boolean groupMode = false;
	/**
	 * One-shot request that restore consumes and always clears.
	 */
	private boolean restoring = false;
	private AudioStream audioStream;
	/**
	 * True from the start of start until negotiation fails or the audio is closed; setRunning can
	 * also overwrite it directly.
	 */
	private boolean started = false;
	/**
	 * Group that the streams join; null until negotiateSdp creates one and again after closeAudio.
	 */
	private AudioGroup audioGroup = null;
	/**
	 * Streams joined by negotiateSdp, each listed once; start() only replays a stream that is
	 * still in this list.
	 */
	private List<AudioStream> audioStreams = new ArrayList<AudioStream>();
	
	public AndroidAudioCall(Context context) {
		super(context);
	}

	@Override
	public void setHold(boolean holding) {
		// The lock keeps the flag change and the mode update together against setGroupMode and
		// restore.
		synchronized (this) {
			this.holding = holding;
			updateAudioMode();
		}
	}
	
	private AudioGroup getAudioGroup() {
		synchronized (this) {
			return this.audioGroup != null ? this.audioGroup : null;
		}
	}

	@Override
	public void start(AudioStream audioStream,SessionDescription localSd,SessionDescription peerSd,boolean singleCall) {
		// Negotiation errors, including a rejected SDP, are printed and swallowed. started is
		// reset to false then.
		try {
			this.singleCall = singleCall;
			this.started = true;
			this.audioStream = audioStream;
			this.localSd = localSd;
			this.peerSd = peerSd;
			DordetiaLog.d("message", audioStream+"----"+localSd+"----"+peerSd);
			negotiateSdp();
			DordetiaLog.d("message", "开启音频");
		} catch (Exception e) {
			this.started = false;
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Example: the remote offers 0, 8 and 101 (PCMU/8000, PCMA/8000, telephone-event/8000) and the
	 * local side offers only 8. Remote 0 finds no local rtpmap, remote 8 matches, and the codec
	 * becomes PCMA with payload type 8. Payload 101 then becomes the DTMF type.
	 */
	private synchronized void negotiateSdp() throws UnknownHostException {
		if (this.peerSd == null) {
			throw new IllegalStateException("mPeerSd = null");
		}
		if(this.audioStream == null){
			DordetiaLog.e("message", "can't audioStream");
			return;
		}
		// The server address is used only as the target of the RTCP hole punch, not as the media
		// address; the stored "server" preference is the fallback.
		String server = BackResult.serverback;
		if(server == null){
			server = CmaSipPhoneHelper.getInstance().getSharedPreferences()
	            .getString("server", "");
		}
		MediaDescription[] remoteMediaDescriptionsArray = this.peerSd.getMediaDescriptions();//远端媒体描述
        // Stay -1 unless a codec is matched; they are later moved to the RTCP ports.
        int localPort = -1;
        int peerPort = -1;
        AudioCodec codec = null;
        for (MediaDescription remoteMediaDescription : remoteMediaDescriptionsArray) {
            // we only negociate one stream
            if (codec != null || remoteMediaDescription.getPort() <= 0) {
                continue;
            }
            if (!"audio".equals(remoteMediaDescription.getType()) || !"RTP/AVP".equals(remoteMediaDescription.getProtocol()))
            {
            	continue;
            }

            // retrieve the audio codec
            codecLoop:
            for (int remoteCodecNumber : remoteMediaDescription.getPayloadTypes()) {
                // find the corresponding codec in local
                for (MediaDescription localMediaDescription : this.localSd.getMediaDescriptions()) {
                    if (!"audio".equals(localMediaDescription.getType())) {
                        continue;
                    }
                    // check for codec
                    for (int localCodecType : localMediaDescription.getPayloadTypes()) {
                    	// the actual codec implementation number could be different from the rtp type
                        // so we check codec name and clock rate, not just code index
                        if (localMediaDescription.getRtpmap(localCodecType).equals(
                        		remoteMediaDescription.getRtpmap(remoteCodecNumber))) {
                        	// The ports are recorded at every rtpmap match, before getCodec has
                        	// been checked.
                        	localPort = localMediaDescription.getPort();
                            peerPort = remoteMediaDescription.getPort();
                        	
                        	// getCodec returns null when the platform cannot build this
                        	// rtpmap/fmtp pair; the search then goes on with the next local
                        	// payload type.
                        	codec = AudioCodec.getCodec(localCodecType,localMediaDescription.getRtpmap(localCodecType),localMediaDescription.getFmtp(localCodecType));
                            if (codec != null) {
                                break codecLoop;
                            }
                        }
                    }
                }

            }

            if (codec != null) {
                // A media-level connection address overrides the session-level one.
                String address = remoteMediaDescription.getAddress();
                if (address == null) {
                    address = this.peerSd.getAddress();
                }
                this.audioStream.associate(InetAddress.getByName(address), remoteMediaDescription.getPort());
                // DTMF is turned off first so it stays off when the peer lists no telephone-event.
                this.audioStream.setDtmfType(-1);
                this.audioStream.setCodec(codec);
                // use the peer's telephone-event payload type for DTMF
                for (int type : remoteMediaDescription.getPayloadTypes()) {
                    String rtpmap = remoteMediaDescription.getRtpmap(type);
                    // The codec's own type is excluded because AudioStream rejects a DTMF type
                    // equal to the codec type.
                    if (type != codec.type && rtpmap != null && rtpmap.startsWith("telephone-event")) {
                        this.audioStream.setDtmfType(type);
                    }
                }
                // the peer's recvonly/sendonly direction decides the local stream direction
                if (conference) {
                    this.audioStream.setMode(RtpStream.MODE_NORMAL);
                } else if (((SessionDescription.Attributes) remoteMediaDescription).getAttribute("recvonly") != null) {
                    this.audioStream.setMode(RtpStream.MODE_SEND_ONLY);
                } else if (((SessionDescription.Attributes) remoteMediaDescription).getAttribute("sendonly") != null) {
                    this.audioStream.setMode(RtpStream.MODE_RECEIVE_ONLY);
                } else if (this.peerSd.getAttribute("recvonly") != null) {
                    this.audioStream.setMode(RtpStream.MODE_SEND_ONLY);
                } else if (this.peerSd.getAttribute("sendonly") != null) {
                    this.audioStream.setMode(RtpStream.MODE_RECEIVE_ONLY);
                } else {
                    this.audioStream.setMode(RtpStream.MODE_NORMAL);
                }
                // Only the first media line that yields a codec is negotiated.
                break;
            }
        }

        if (codec == null) {
            // start catches this, prints it and clears started.
            throw new IllegalStateException("Reject SDP: no suitable codecs");
        }
        
        // The high-performance Wi-Fi lock is taken only while connected to an access point, when a
        // BSSID is present.
        if(this.wifiManager.getConnectionInfo().getBSSID() != null) {
        	acquireWifiLock();
        }
        
        // RTCP uses RTP port + 1: local 4000 and peer 20000 become 4001 and 20001.
        localPort = localPort +1;//rtcp
        peerPort = peerPort + 1;
        
        pokeRtcpHole(localPort,server,peerPort);
        notifyCallStarted();
        //start play
        {
        	// An existing group is reused, so several calls' streams share one group; a new one is
        	// made only when none exists.
        	audioGroup = getAudioGroup();
        	if(!conference){
	        	if(audioGroup == null){
		        	audioGroup = new AudioGroup();
		        }
	        	audioStream.join(audioGroup);
	        	if(!audioStreams.contains(audioStream)){
	        		audioStreams.add(audioStream);
	        	}
        	}
        	// The group is forced to MODE_NORMAL first so that updateAudioMode starts from a
        	// non-held state and then applies mute, echo suppression or normal mode.
        	AudioGroup audioG = getAudioGroup();
        	if(audioG != null){
        		audioG.setMode(AudioGroup.MODE_NORMAL);
        	}
        	updateAudioMode();
        	if(singleCall){
        		DordetiaLog.d("message", "单路通话不做处理");
        	}else{
        		DordetiaLog.d("message", "多路通话hold语音");
        		resume();
        	}
        }
	}
	
	@Override
	public void sendDtmf(int code) {
		// DTMF goes out through the group, so the stream must have joined one; otherwise the digit
		// is only logged.
		AudioGroup audioGroup = getAudioGroup();
		if(audioGroup != null){
			audioGroup.sendDtmf(code); 
		}else{
			DordetiaLog.d("AndroidAudioCall", "audioGroup is null. send dtmf value is: " + code);
		}
	}

	@Override
	public void resume() {
		AudioGroup audioGroup = getAudioGroup();
		if(audioGroup != null){
			// Once the group is in MODE_ON_HOLD, isActive reports true and updateAudioMode keeps
			// the hold.
			if(audioGroup.getMode()!=AudioGroup.MODE_ON_HOLD){
				audioGroup.setMode(AudioGroup.MODE_ON_HOLD);
			}
		}
	}

	@Override
	public boolean isActive() {
		return getAudioGroup() != null && getAudioGroup().getMode()==AudioGroup.MODE_ON_HOLD;
	}

	@Override
	public void enableSpeakerphone() {
		// The group mode is changed only when a joined group exists.
		AudioGroup audioGroup = this.getAudioGroup();
		// Turning the group's mode away from MODE_ON_HOLD here also makes isActive false.
		if(audioGroup != null && audioGroup.getMode()!=AudioGroup.MODE_ECHO_SUPPRESSION){
			audioGroup.setMode(AudioGroup.MODE_ECHO_SUPPRESSION);
		}
		// When holding, updateAudioMode replaces the echo suppression just set with mute.
		if(this.holding){
			updateAudioMode();
		}
	}

	@Override
	public void closeAudio(boolean toRelease) {
		// Streams in MODE_SEND_ONLY stay joined and listed; stopListening handles them. With
		// toRelease, the other streams are released and removed, and i-- makes up for the shift
		// caused by the removal. Without toRelease they stay listed, so start() can join them
		// again.
		this.started = false;
		DordetiaLog.d("message", "关闭音频");
		this.holding = false;
		// The speaker is turned off except on builds whose display string contains the given
		// marker.
		if(!Version.display().contains("CMS_T1")){
			setSpeakerphone(false);
		}
		
   		releaseWifiLock();
   		for(int i=0;i<this.audioStreams.size();i++){   			
			AudioStream stream = this.audioStreams.get(i);
			if(stream != null){
				if(stream.getMode() != RtpStream.MODE_SEND_ONLY){
					stream.join(null);
					if(toRelease){
						stream.release();
						this.audioStreams.remove(stream);
						i--;
					}
				}
			}
   		}
   		// Dropping the group means negotiateSdp creates a new one on the next start.
   		this.audioGroup = null;
   		if(toRelease){
   			this.groupMode = false;
   		}
        notifyCallStopped();
	}

	@Override
	public void stopListening(){
		// Handles only MODE_SEND_ONLY streams, the ones closeAudio skips. It leaves the group and
		// the controller's audio mode untouched.
		this.started = false;
		DordetiaLog.d("message", "关闭音频stopListenCall");
		this.holding = false;
		releaseWifiLock();
		for(int i=0;i<this.audioStreams.size();i++){ 
		   		AudioStream stream = this.audioStreams.get(i);
				if(stream != null){
					if(stream.getMode() == RtpStream.MODE_SEND_ONLY){
						stream.join(null);
						stream.release();
						this.audioStreams.remove(stream);
						i--;
					}
				}
			}
	}
	 @Override
	 public void setSpeakerphone(boolean mode) {
		 // The base class updates the AudioManager first, so updateAudioMode reads the new speaker
		 // state.
		 super.setSpeakerphone(mode);		
			updateAudioMode();
	 }
	 /**
	  * Priority: a group already in MODE_ON_HOLD stays there, then holding mutes. Otherwise the
	  * group gets echo suppression with the speaker on or in group mode, or normal mode.
	  */
	 private void updateAudioMode() {
			AudioGroup audioGroup = getAudioGroup();
			if(audioGroup != null){
				
					if(isActive()) {
						 audioGroup.setMode(AudioGroup.MODE_ON_HOLD);
					} else if(holding){
						audioGroup.setMode(AudioGroup.MODE_MUTED);
					} else {
						AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
						if (audioManager.isSpeakerphoneOn() || groupMode) {
							audioGroup.setMode(AudioGroup.MODE_ECHO_SUPPRESSION);
					    } else {
	                   	    audioGroup.setMode(AudioGroup.MODE_NORMAL);
					    }
					}
			}
		}
     @Override
     public boolean isStarted() {
		return started;
	 }

	@Override
	public void start() {
		// Only a stream that closeAudio has not released can be started again.
		if(this.audioStream != null && this.audioStreams.contains(this.audioStream)){
			// Runs negotiateSdp again with the stored SDP pair and call type.
			start(this.audioStream, this.localSd, this.peerSd, this.singleCall);
		}
	}

	@Override
	public void setRunning(boolean running) {
		// Changes only the flag; no stream or group is touched.
		this.started = running;
	}

	@Override
	public void setRestoring(boolean restoring) {
		this.restoring = restoring;
	}

	@Override
	public void restore() {
		synchronized (this) {
			AudioGroup audioGroup = getAudioGroup();
			// The group is forced to MODE_NORMAL first so that isActive turns false.
			// updateAudioMode then picks mute, echo suppression or normal instead of keeping the
			// hold.
			if(this.restoring && audioGroup != null){
				audioGroup.setMode(AudioGroup.MODE_NORMAL);
				updateAudioMode();
			}
			this.restoring = false;
		}
	}

	/**
	 * A group (PTT) call plays on the loudspeaker, so its group uses echo suppression unless it
	 * is held or muted.
	 */
	@Override
	public void setGroupMode(boolean groupMode) {
		synchronized (this) {
			this.groupMode = groupMode;
			updateAudioMode();
		}
	}

}
