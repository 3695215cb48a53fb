/*
 * Keeps what one SIP call needs over its lifetime: the JAIN SIP dialog, request and response
 * events and server transaction, the media objects, both SDPs, and several separate state fields.
 * The progress of the call is an integer phase. A group floor request is an integer applyStatus.
 * The account, single-call floor, call and group states are State values that start as NONE,
 * UNKNOWN, IDLE and IDLE. The call id, both users and the creation time are fixed in the
 * constructor. Only the pending request queue is synchronized; every other accessor reads or
 * writes its field with no locking.
 */
package com.dordetia.jsoa.sip.core;

import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.message.Request;

import android.net.rtp.AudioStream;

import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.media.AudioCall;
import com.dordetia.jsoa.sip.media.SessionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一个会话实例创建会话基础参数及动态变化状态参数
 *
 */
public class CallInfoBean {

    /**
     * The media session of the call; release() checks whether it has started before freeing
     * audioStream.
     */
    private AudioCall mediaChannel;

    private Dialog dialog;

    /**
     * Read and written through getRequestEvent and setRequestEvent.
     */
    private RequestEvent currentMessage;

    /**
     * Returned by getClientTransaction, which hands back this ResponseEvent and not a
     * ClientTransaction.
     */
    private ResponseEvent responseEvent;

    private ServerTransaction transactionEvent;

    /**
     * Freed by release() only when mediaChannel is null or has not started.
     */
    private AudioStream audioStream;

    //会话方 + 空闲方分别媒体类型（"audio" or "video"）
    private String mediaType = "audio";

    /**
     * Set by setBridged and read back by isExternalCall.
     */
    private boolean bridged;

    private int sessionMode;

    private SessionDescription localMedia;

    private SessionDescription remoteMedia;

    private GroupStatueEvent groupStatusEvent;

    //呼叫对方的地址
    private String remoteAddress = "";

    private String localAddress = "";

    //ACD账号状态
    private State accountState = State.NONE;
    /**
     * Floor state of a single half-duplex call, exposed as getScState and tested by isPttHeld; it
     * starts as UNKNOWN, apart from the account state.
     */
    private State lastState = State.UNKNOWN;

    //空闲状态
    private State callState = State.IDLE;

    //静音
    private boolean micEnabled = true;

    /** SIP会话存档FLAG **/
    private boolean active = false;

    //设置外呼、来电结束标志
    private int phase = 0;

    /*group fields */
    private boolean talking;
    private boolean listening;

    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The key is the call id passed to the constructor.
     */
    public String getKey() {
        return callId;
    }

    private Request request = null;

    public void setRequest(Request message) {
        this.request = message;
    }
    public Request getRequest() {
        return request;
    }

    public String getLocalUser() {
        return localUser;
    }

    /**
     * Returns remoteUser, the remoteUri given to the constructor.
     */
    public String getForeignNum() {
        return remoteUser;
    }


    /**
     * Returns sessionName, the channel given to the constructor.
     */
    public String getChannel() {
        return sessionName;
    }

    /**
     * Milliseconds since the epoch, taken when the bean was built.
     */
    public long getCreateTime() {
        return createdAt;
    }

    public RequestEvent getRequestEvent() {
        return currentMessage;
    }

    public void setRequestEvent(RequestEvent currMessage) {
        this.currentMessage = currMessage;
    }

    /**
     * phase holds one value at a time: 0 initial, 1 connecting, 2 hung up, 3 answered, 4 ended.
     * Setting one phase clears the others, so after release() isAnswered() is false.
     */
    public boolean isConnecting() {
        return phase == 1;
    }

    public void setConnecting() {
        this.phase = 1;
    }

    public boolean isAnswered() {
        return phase == 3;  //answered
    }

    public void setEstablished(boolean established) {
        // Passing false puts phase back to 0, so connecting, answered and ended all read false
        // afterwards.
        this.phase = established ? 3 : 0;
    }

    public void setHungUp() {
        this.phase = 2;
    }

    public void release() {
        this.phase = 4;
        // The stream bound for the SDP offer is freed when the call ends before media used it.
        if (audioStream != null && (mediaChannel == null || !mediaChannel.isStarted())) {
            audioStream.release();
        }

    }

    public boolean isEnded() {
        return this.phase == 4;
    }


    public ResponseEvent getClientTransaction() {
        return responseEvent;
    }

    public void setResponse(ResponseEvent resp) {
        this.responseEvent = resp;
    }

    public ServerTransaction getServerTransaction() {
        return transactionEvent;
    }

    public void setTransaction(ServerTransaction transactionEvent) {
        this.transactionEvent = transactionEvent;

    }

    public AudioStream getAudioStream() {
        return audioStream;
    }

    public void setAudioStream(AudioStream audioStream) {
        this.audioStream = audioStream;
    }

    public SessionDescription getLocalSdp() {
        return localMedia;
    }

    /**
     * Stores the local SDP that getLocalSdp returns.
     */
    public void setSession(SessionDescription localMedia) {
        this.localMedia = localMedia;
    }

    public SessionDescription getSessionDescription() {
        return remoteMedia;
    }

    /**
     * Stores the remote SDP that getSessionDescription returns and isRecvOnly inspects.
     */
    public void setSdp(SessionDescription remoteMedia) {
        this.remoteMedia = remoteMedia;
    }

    public State getAccountState() {
        return accountState;
    }

    public void setAccountState(State accountState) {
        this.accountState = accountState;
    }

    public State getScState() {
        return lastState;
    }

    public void setScState(State lastState) {
        this.lastState = lastState;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    public State getCallState() {
        return callState;
    }

    public void setCallState(State callState) {
        this.callState = callState;

    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String type) {
        this.mediaType = type;
    }

    public int getSessionMode() {
        return sessionMode;
    }

    public void setSessionMode(int sessionMode) {
        this.sessionMode = sessionMode;
    }

    public GroupStatueEvent getGroupStatueEvent() {
        return this.groupStatusEvent;
    }

    public void setGroupStatueEvent(GroupStatueEvent event) {
        this.groupStatusEvent = event;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }

    /**
     * Fixed at construction and returned by getKey.
     */
    private final String callId;
    private final String localUser;
    private final String remoteUser;
    private final long createdAt;
    private String sessionName;


    public void setBridged(boolean isBridged) {
        this.bridged = isBridged;
    }

    public boolean isExternalCall() {
        return bridged;
    }

    /**
     * FIFO of requests held for later; every access locks on this bean.
     */
    private List<RequestEvent> pendingMessages = new ArrayList<>();

    /**
     * All arguments are stored as given, with no null check. sessionName is the channel
     * ("audioCall" or "videoCall"); localUri and remoteUri become localUser and remoteUser.
     */
    public CallInfoBean(String callId, String sessionName, String localUri, String remoteUri) {
        this.callId = callId;
        localUser = localUri;
        remoteUser = remoteUri;
        this.sessionName = sessionName;
        // Recorded once here, so getCreateTime gives the construction moment.
        createdAt = System.currentTimeMillis();
    }

    /**
     * Hands back the oldest queued request and removes it, or null when the queue is empty. The
     * size check and the removal sit under one lock with addPendingInfo, so two pollers never get
     * the same event.
     */
    public RequestEvent pollPendingRequest() {
        synchronized (this) {
            if (pendingMessages.size() > 0) {
                RequestEvent event = pendingMessages.get(0);
                pendingMessages.remove(0);
                return event;
            } else return null;
        }
    }

    public void addPendingInfo(RequestEvent event) {
        synchronized (this) {
            pendingMessages.add(event);
        }
    }

    public void setMediaStream(AudioCall mediaChannel) {
        this.mediaChannel = mediaChannel;
    }

    public AudioCall getMediaStream() {
        return mediaChannel;
    }

    public boolean isGroupTalking() {
        return talking;
    }

    public void setTalking(boolean talking) {
        this.talking = talking;
    }

    public boolean isListening() {
        return listening;
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /* group floor state and the bookkeeping of a floor apply */
    private State groupState = State.IDLE;
    // 0 none, 1 applying, 2 granted, 3 failed, 4 rejected
    private int applyStatus = 0;
    private boolean pendingRelease;
    private boolean halfDuplex;
    private boolean released;
    private boolean scRequested;
    private boolean tiptone;
    private int videoPort;
    private String meetingTag = "";
    private String muteCommand = "";

    public State getGroupState() {
        return groupState;
    }

    public void setGroupState(State groupState) {
        this.groupState = groupState;
    }

    /**
     * Starts a floor request; isGroupApplyPending is true until a result is set.
     */
    public void markApplying() {
        applyStatus = 1;
    }

    public void setGroupApplyOk() {
        applyStatus = 2;
    }

    public void setGroupApplyFailed() {
        applyStatus = 3;
    }

    /** The server rejected the floor request. */
    public void clearRightRequest() {
        // Sets applyStatus 4, the value isApplyRejected tests.
        applyStatus = 4;
    }

    public boolean isGroupApplyPending() {
        return applyStatus == 1;
    }

    public boolean isApplyFailed() {
        return applyStatus == 3;
    }

    public boolean isApplyRejected() {
        return applyStatus == 4;
    }

    public boolean isPendingRelease() {
        return pendingRelease;
    }

    public void setPendingRelease(boolean pendingRelease) {
        this.pendingRelease = pendingRelease;
    }

    /** Single-call half-duplex floor held by this side. */
    public boolean isPttHeld() {
        // True only after setScState(State.SC_HAVE_RIGHT); the default UNKNOWN gives false.
        return lastState == State.SC_HAVE_RIGHT;
    }

    /** Half duplex: the floor INFO goes on the dialog of the server transaction (callee side). */
    public boolean isPttMode() {
        return halfDuplex;
    }

    public void setHalfDuplex(boolean halfDuplex) {
        this.halfDuplex = halfDuplex;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setScRequested(boolean scRequested) {
        this.scRequested = scRequested;
    }

    public void setTiptone(boolean tiptone) {
        this.tiptone = tiptone;
    }

    /** The peer only sends (a=sendonly in its SDP), so this side only listens. */
    public boolean isRecvOnly() {
        // With no remote SDP the call is not treated as receive-only.
        if (remoteMedia == null) {
            return false;
        }
        if (remoteMedia.getAttribute("sendonly") != null) {
            return true;
        }
        // A sendonly attribute on any single media line is enough. For example, an SDP with an
        // audio line marked sendonly and a video line without one returns true.
        for (SessionDescription.MediaDescription media : remoteMedia.getMediaDescriptions()) {
            if (media.getAttribute("sendonly") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0 until setVideoPort is called.
     */
    public int getVideoPort() {
        return videoPort;
    }

    public void setVideoPort(int videoPort) {
        this.videoPort = videoPort;
    }

    /** Tag of the video meeting the call belongs to; nothing in this tree sets one yet. */
    public String getMeetingTag() {
        return meetingTag;
    }

    /** "mute" or "unmute" as last commanded by the meeting, "" before any. */
    public String getMuteCommand() {
        return muteCommand;
    }

    public void setMuteCommand(String muteCommand) {
        this.muteCommand = muteCommand;
    }
}
