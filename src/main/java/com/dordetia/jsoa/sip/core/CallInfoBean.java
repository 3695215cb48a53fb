package com.dordetia.jsoa.sip.core;

import a.a.b.b_2;
import a.a.b.l;
import a.a.b.m;
import a.a.b.n;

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
     * Only the pending-message queue is guarded by a lock. All other fields are read and written
     * without synchronization.
     */
    private AudioCall mediaChannel;

    private b_2 dialog;

    private l currentMessage;

    private m responseEvent;

    private n transactionEvent;

    private AudioStream audioStream;

    //会话方 + 空闲方分别媒体类型（"audio" or "video"）
    private String mediaType = "audio";

    private boolean bridged;

    private int sessionMode;

    private SessionDescription localMedia;

    private SessionDescription remoteMedia;

    private GroupStatueEvent groupStatusEvent;

    //呼叫对方的地址
    private String remoteAddress = "";

    /**
     * Both addresses start as empty strings rather than null. They become null only if a setter is
     * passed null.
     */
    private String localAddress = "";

    //ACD账号状态
    private State accountState = State.NONE;
    /**
     * A new bean starts with accountState NONE, lastState UNKNOWN and callState IDLE.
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
     * callId, localUser, remoteUser and createdAt are final and set only by the constructor.
     */
    public String getCallId() {
        return callId;
    }

    private a.a.b.c.c request = null;

    public void setRequest(a.a.b.c.c message) {
        this.request = message;
    }
    public a.a.b.c.c getRequest() {
        return request;
    }

    public String getLocalUser() {
        return localUser;
    }

    public String getRemoteUser() {
        return remoteUser;
    }


    public String getSessionName() {
        return sessionName;
    }

    /**
     * Wall-clock milliseconds taken when the bean was constructed.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public l getCurrentMessage() {
        return currentMessage;
    }

    public void setCurrentMessage(l currMessage) {
        this.currentMessage = currMessage;
    }

    /**
     * phase holds one value at a time: 0 initial, 1 connecting, 2 hung up, 3 answered, 4 ended.
     * Setting one phase clears the others, so after setEnded() isAnswered() is false.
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

    public void setAnswered() {
        this.phase = 3;
    }

    /**
     * Phase 2 has no query method. After this call isConnecting, isAnswered and isEnded all return
     * false.
     */
    public void setHungUp() {
        this.phase = 2;
    }

    public void setEnded() {
        this.phase = 4;

    }

    public boolean isEnded() {
        return this.phase == 4;
    }


    public m getResponseEvent() {
        return responseEvent;
    }

    public void setResponseEvent(m resp) {
        this.responseEvent = resp;
    }

    public n getTransactionEvent() {
        return transactionEvent;
    }

    public void setTransactionEvent(n transactionEvent) {
        this.transactionEvent = transactionEvent;

    }

    public AudioStream getAudioStream() {
        return audioStream;
    }

    public void setAudioStream(AudioStream audioStream) {
        this.audioStream = audioStream;
    }

    public SessionDescription getLocalMedia() {
        return localMedia;
    }

    public void setLocalMedia(SessionDescription localMedia) {
        this.localMedia = localMedia;
    }

    public SessionDescription getRemoteMedia() {
        return remoteMedia;
    }

    public void setRemoteMedia(SessionDescription remoteMedia) {
        this.remoteMedia = remoteMedia;
    }

    public State getAccountState() {
        return accountState;
    }

    public void setAccountState(State accountState) {
        this.accountState = accountState;
    }

    public State getLastState() {
        return lastState;
    }

    public void setLastState(State lastState) {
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

    /**
     * The default is "audio". The setter stores any string as given.
     */
    public void setMediaType(String type) {
        this.mediaType = type;
    }

    public int getSessionMode() {
        return sessionMode;
    }

    public void setSessionMode(int sessionMode) {
        this.sessionMode = sessionMode;
    }

    public GroupStatueEvent getGroupStatusEvent() {
        return this.groupStatusEvent;
    }

    public void setGroupStatusEvent(GroupStatueEvent event) {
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

    private final String callId;
    private final String localUser;
    private final String remoteUser;
    private final long createdAt;
    private String sessionName;


    public void setBridged(boolean isBridged) {
        this.bridged = isBridged;
    }

    public boolean isBridged() {
        return bridged;
    }

    private List<l> pendingMessages = new ArrayList<>();

    /**
     * All arguments are stored as given, with no null check. localUri and remoteUri become
     * localUser and remoteUser.
     */
    public CallInfoBean(String callId, String localUri, String remoteUri, String sessionName) {
        this.callId = callId;
        localUser = localUri;
        remoteUser = remoteUri;
        this.sessionName = sessionName;
        createdAt = System.currentTimeMillis();
    }

    /**
     * First in, first out. Returns null when the queue is empty. A null that was added also comes
     * back as null, so the two cases look the same.
     */
    public l pollPendingMessage() {
        // Polling and adding both lock on this bean, so threads can add and poll concurrently
        // without corrupting the list.
        synchronized (this) {
            if (pendingMessages.size() > 0) {
                l event = pendingMessages.get(0);
                // remove(0) shifts every remaining element of the ArrayList down by one.
                pendingMessages.remove(0);
                return event;
            } else return null;
        }
    }

    public void addPendingMessage(l event) {
        synchronized (this) {
            pendingMessages.add(event);
        }
    }

    public void setMediaChannel(AudioCall mediaChannel) {
        this.mediaChannel = mediaChannel;
    }

    public AudioCall getMediaChannel() {
        return mediaChannel;
    }

    public boolean isTalking() {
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

    public b_2 getDialog() {
        return dialog;
    }

    public void setDialog(b_2 dialog) {
        this.dialog = dialog;
    }
}
