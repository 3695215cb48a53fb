/*
 * Handles SIP INFO requests, and the responses and timeouts of INFO transactions, to track
 * push-to-talk floor ownership for single and group calls and mute commands during video playback.
 * Each entry point finds the CallInfoBean in the shared call registry by the message's key, then
 * branches on that call's state. Requests for calls still being set up are stored on the call
 * rather than answered. Floor changes are written to the call and announced through the registry's
 * group-state event, the global PTT listener or ActionManager chains. All three entry points are
 * synchronized on the processor instance, so their handling never interleaves.
 */
package com.dordetia.jsoa.sip.info;

import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipException;
import javax.sip.TimeoutEvent;
import javax.sip.header.Header;

import android.content.SharedPreferences;

import gov.nist.javax.sip.message.SIPRequest;
import gov.nist.javax.sip.message.SIPResponse;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.jsoa.sip.event.ResumeListeningEvent;
import com.dordetia.jsoa.sip.event.VideoMeetAudioEvent;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.util.regex.Matcher;

/**
 * Built over a session and controller handed to the base class; mSession and mCallRegistry used
 * below are inherited from it, not declared here.
 */
public class InfoProcessor extends MessageProcessor {
    private static final String TAG = "InfoProcessor";
    /**
     * Local account name, read again on every request so a changed login is seen; used to tell
     * whether a single-call PTT status header names this device.
     */
    private String userName = "";
    private SharedPreferences preferences;

    public InfoProcessor(SipSession sipSession, SipSessionController sipSessionController) {
        super(sipSession, sipSessionController);
        // Preferences are fetched once here and reused; only the username value is re-read per
        // request.
        preferences = CmaSipPhoneHelper.getInstance().getSharedPreferences();
    }

    @Override
    public synchronized boolean processRequest(RequestEvent event) {
        DordetiaLog.v(TAG, "processRequest: " + event);
        userName = preferences.getString("username", "");
        SIPRequest request = (SIPRequest) event.getRequest();
        // Looks the call up by the request's key; if nothing matches, falls back to a call on the
        // "audioCall" channel so an INFO can still reach an active audio call.
        CallInfoBean call = SipUtil.getCallInfoBeanByKey(
                mCallRegistry.getCallInfoList(), SipUtil.getKey(request));
        if (call == null) {
            call = SipUtil.getCallInfoBeanOneByChannel(
                    mCallRegistry.getCallInfoList(), "audioCall");
        }
        DordetiaLog.v(TAG, "callInfoBean:" + (call == null));
        if (call != null) {
            DordetiaLog.v(TAG, call.getCallState().toString());
        }
        // With no call at all the method returns false and sends no response from here.
        if (null == call) {
            return false;
        }
        if (call.getCallState() == State.IN_INCOMING_CALL ||
                call.getCallState() == State.IN_OUTBOUND_CALL) {//已建立语音和视频电话
            // The 200 is sent before the header is inspected, so the INFO is acknowledged even
            // when no branch below matches.
            SipUtil.sendResponse(event, 200);
            Header sipHeader = request.getHeader("Ptt-Extension");
            // indexOf(...) > 0 needs the phrase to start after the first character, so a header
            // string beginning with the phrase would not match.
            if (sipHeader != null
                    && sipHeader.toString().indexOf("ceictptt status 0") > 0) {
                DordetiaLog.v("singleCallTest:", "收到INFO(释放话权)");
                DordetiaLog.v("singleCallTest:", "设置监听");
                // Listener code 0 reports a released floor; the peer no longer holds it, yet the
                // local state is still set to not holding the right.
                CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(0);
                call.setScState(State.SC_HAVENOT_RIGHT);
            } else if (sipHeader != null
                    && sipHeader.toString().indexOf("ceictptt status 1") > 0
                    && !sipHeader.toString().contains(userName)) {
                DordetiaLog.v("singleCallTest:", "收到请求话权INFO, scPttState:" + call.getScState());
                // Code 1 reports another user taking the floor: status 1 and the header does not
                // contain the local username.
                CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(1);
                call.setScState(State.SC_HAVENOT_RIGHT);
            } else if (sipHeader != null
                    && sipHeader.toString().indexOf("ceictptt status 1") > 0
                    && sipHeader.toString().contains(userName)) {
                //话权属于本机用户
                CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(3);
                // Status 1 containing the local username yields code 3 and marks this device as
                // holding the right.
                call.setScState(State.SC_HAVE_RIGHT);
            }
        } else if (call.getCallState() == State.IN_WAIT_GROUP_CALL || call.getCallState() == State.INCOMING
                || call.getCallState() == State.OUTBOUND) {//正在申请或接收群组会话
            DordetiaLog.v(TAG, "add info request to pending info list, state is " + call.getCallState());
            // No response is sent here; the whole event is kept on the call while it is in a
            // waiting or setup state.
            call.addPendingInfo(event);
        } else if (call.getCallState() == State.IN_PLAYER_VIDEO
                || call.getCallState() == State.IN_WAIT_PLAYER_VIDEO) {//点播
            SipUtil.sendResponse(event, 200);
            Header sipHeader = request.getHeader("Dordetia-Hdr");
            if (sipHeader != null) {
                String reqStr = sipHeader.toString();
                // Both the header text and the call's meeting tag must be non-empty, and the tag
                // must occur in the header, before any mute command is acted on.
                if (!"".equals(reqStr)
                        && !"".equals(call.getMeetingTag())) {
                    if (reqStr.indexOf(call.getMeetingTag()) != -1) {
                        // "unmute" is tested first because it contains "mute"; the reverse order
                        // would turn every unmute into a mute.
                        if (reqStr.indexOf("unmute") != -1) {
                            ActionManager.getInstance().fireVideoMeetAudioChain(
                                    new VideoMeetAudioEvent("unmute"));
                            call.setMuteCommand("unmute");
                            DordetiaLog.d(TAG, "video meet command: unmute");
                        } else if (reqStr.indexOf("mute") != -1) {
                            ActionManager.getInstance().fireVideoMeetAudioChain(
                                    new VideoMeetAudioEvent("mute"));
                            call.setMuteCommand("mute");
                            DordetiaLog.d(TAG, "video meet command: mute");
                        }
                    }
                }
            }
        } else if (call.getCallState() == State.IN_GROUP_CALL
                || call.getCallState() == State.OUT_GROUP_CALL) {
            SipUtil.sendResponse(event, 200);
            Header sipHeader = request.getHeader("Ptt-Extension");
            if (sipHeader != null
                    && sipHeader.toString().indexOf("ceictptt accept") > 0) {
                // An accept means the floor went to a talker, so the local side is set to NO_RIGHT
                // and listeners are told.
                call.setGroupState(State.NO_RIGHT);
                mCallRegistry.fireGroupStateChange(State.NO_RIGHT);
            } else if (sipHeader != null
                    && sipHeader.toString().indexOf("ceictptt reject") > 0) {
                DordetiaLog.v(TAG, "processRequest, ceictptt reject");
                // On reject, any local talking is released first (only if audio is idle), then the
                // floor is shown as free.
                reReleaseTalking(call.isGroupTalking());
                call.setGroupState(State.HAVE_RIGHT);
                mCallRegistry.fireGroupStateChange(State.HAVE_RIGHT);
            } else if (sipHeader != null
                    && sipHeader.toString().indexOf("ceictptt status") > 0) {
                // Both groups are greedy, so the last space splits them; "Ptt-Extension: ceictptt
                // status 1 8001" gives group 1 "1" and group 2 "8001".
                Matcher matcher = mSession.matchPattern(".*ceictptt status (.*) (.*)",
                        sipHeader.toString());
                if (matcher.find()) {
                    GroupStatueEvent groupStatueEvent = new GroupStatueEvent(
                            matcher.group(1), matcher.group(2));
                    // Status "0", or any status while this device is group-talking, takes the
                    // release path; otherwise the number becomes the new talker.
                    if ("0".equals(groupStatueEvent.getStatue())
                            || call.isGroupTalking()) {
                        reReleaseTalking(call.isGroupTalking());
                        // The release is broadcast and the floor marked free only when the
                        // releasing number equals the talker recorded in the session.
                        if (groupStatueEvent.getNum().equals(mSession.getTalkNum())) {
                            ActionManager.getInstance().fireGroupStatueInfoChain(groupStatueEvent);
                            call.setGroupState(State.HAVE_RIGHT);
                            mCallRegistry.fireGroupStateChange(State.HAVE_RIGHT);
                        }
                        if (groupStatueEvent.getNum().equals(mSession.getProfile().getUserName())) {
                            call.setTalking(false);
                        }
                    } else {
                        // Records the new talker so a later status 0 can be matched against it;
                        // talking is set true only when that number is the local profile's user.
                        mSession.setTalkNum(groupStatueEvent.getNum());
                        if (groupStatueEvent.getNum().equals(mSession.getProfile().getUserName())) {
                            call.setTalking(true);
                        }
                        call.setGroupState(State.NO_RIGHT);
                        mCallRegistry.fireGroupStateChange(State.NO_RIGHT);
                        ActionManager.getInstance().fireGroupStatueInfoChain(groupStatueEvent);
                    }
                } else {
                    // A status header the pattern cannot split is treated as a free floor, and the
                    // group-called flag is cleared.
                    call.setGroupState(State.HAVE_RIGHT);
                    mCallRegistry.fireGroupStateChange(State.HAVE_RIGHT);
                    GroupCall.groupCalledFlag = false;
                }
            } else if (sipHeader != null
                    && sipHeader.toString().indexOf("ceictptt forcecancel") > 0) {
                //对方强拆，则释放话权
                call.setGroupState(State.HAVE_RIGHT);
                mCallRegistry.fireGroupStateChange(State.HAVE_RIGHT);
            } else if (sipHeader != null
                    && sipHeader.toString().indexOf("ceictptt mute") > 0) {
                // "ceictptt mute 8001" gives group 1 "8001", forwarded as a status "1" event, the
                // same way a new talker is handled above.
                Matcher matcher = mSession.matchPattern(".*ceictptt mute (.*)",
                        sipHeader.toString());
                if (matcher.find()) {
                    GroupStatueEvent groupStatueEvent = new GroupStatueEvent("1", matcher.group(1));
                    mSession.setTalkNum(groupStatueEvent.getNum());
                    if (groupStatueEvent.getNum().equals(mSession.getProfile().getUserName())) {
                        call.setTalking(false);
                    }
                    call.setGroupState(State.NO_RIGHT);
                    mCallRegistry.fireGroupStateChange(State.NO_RIGHT);
                    ActionManager.getInstance().fireGroupStatueInfoChain(groupStatueEvent);
                }
            }
        } else {
            DordetiaLog.d(TAG, "else >>> callInfoBean.getCallState():" + call.getCallState() );
            //其他呼叫状态下，取消该呼叫
            try {
                // The CANCEL is built from the call's client transaction; if sending or building
                // it throws, the lines below are skipped and the call stays registered.
                SipUtil.sendRequest(mSession.getSipProvider(),
                        call.getClientTransaction().getClientTransaction().createCancel(), 100);

                // Teardown order: group state, call state, an IDLE notice, then removal from both
                // the session map and the call list.
                call.setGroupState(State.GROUP_HANG_UP);
                call.setCallState(State.IDLE);
                mCallRegistry.fireGroupStateChange(State.IDLE);
                mCallRegistry.getSessionMap().remove(call.getKey());
                mCallRegistry.getCallInfoList().remove(call);
            } catch (SipException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every path that found a call returns true, including the queued and cancelled cases.
        return true;
    }

    /**
     * Cancels the group call only when this device is talking and the session reports idle audio;
     * otherwise it does nothing.
     */
    private void reReleaseTalking(boolean isGroupTalking) {
        if (isGroupTalking) {
            DordetiaLog.d(TAG, "re-releaseTalking");
            if (mSession.isAudioIdle()) {
                DordetiaLog.d(TAG, "re-releaseTalking, groupCallCanReleaseTalking == true");
                mSession.cancelGroupCallIf(true);
            }
        }
    }

    @Override
    public synchronized boolean processResponse(ResponseEvent responseEvent) {
        SIPResponse sipResponse = (SIPResponse) responseEvent.getResponse();
        CallInfoBean call = SipUtil.getCallInfoBeanByKey(
                mCallRegistry.getCallInfoList(), SipUtil.getKey(sipResponse));
        // Responses that match no call skip all handling here and go straight to the base class.
        if (call == null) {
            return super.processResponse(responseEvent);
        }
        int code = sipResponse.getStatusCode();
        if (code == 200) {
            if (call.getCallState() == State.IN_INCOMING_CALL ||
                    call.getCallState() == State.IN_OUTBOUND_CALL) {
                // The whole response text is searched, so the accept or reject phrase can sit in
                // any header or the body.
                if (sipResponse.toString().indexOf("ceictptt accept") > 0) {
                    DordetiaLog.v(TAG, "收到申请话权成功INFO");
                    // Listener code 2 reports a granted single-call floor request, code 4 a
                    // rejected one, which also clears the requested flag.
                    CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(2);
                    call.setScState(State.SC_HAVE_RIGHT);
                } else if (sipResponse.toString().indexOf("ceictptt reject") > 0) {
                    DordetiaLog.v(TAG, "收到申请话权失败INFO");
                    call.setScRequested(false);
                    CmaSipPhoneHelper.getInstance().getGlobalListener().onPttCallState(4);
                    call.setScState(State.SC_HAVENOT_RIGHT);
                }
            } else {
                // A rejected group floor request clears the pending request, releases any local
                // talking and tells listeners to resume listening with the current audio call
                // state.
                if (sipResponse.toString().indexOf("ceictptt reject") > 0) {
                    call.clearRightRequest();
                    reReleaseTalking(true);
                    GroupCall.groupCalledFlag = false;
                    ResumeListeningEvent resumeListeningEvent =
                            new ResumeListeningEvent(mCallRegistry.getAudioCallState());
                    ActionManager.getInstance().fireResumeListeningChain(resumeListeningEvent);
                } else if (call.isGroupApplyPending()) {
                    DordetiaLog.v(TAG, "setGroupApplyOK");
                    call.setGroupApplyOk();
                }
            }
        } else if (code == 481) {
            DordetiaLog.v(TAG, "CALL_OR_TRANSACTION_DOES_NOT_EXIST setGroupApplyFailed");
            //CALL_OR_TRANSACTION_DOES_NOT_EXIST 事务已不存在
            call.setGroupState(State.GROUP_HANG_UP);
            call.setCallState(State.IDLE);
            mCallRegistry.fireGroupStateChange(State.IDLE);
            mCallRegistry.getCallInfoList().remove(call);
            mCallRegistry.getSessionMap().remove(call.getKey());
            if (call.isPendingRelease()) {
                call.setPendingRelease(false);
            }
            mSession.joinGroup(false);
        } else {
            DordetiaLog.v(TAG, "setGroupApplyFailed");
            // Any status code other than 200 or 481, provisional ones included, marks the group
            // apply as failed.
            call.setGroupApplyFailed();
            GroupCall.groupCalledFlag = false;
        }
        // The base class handles every matched response after the local handling above.
        return super.processResponse(responseEvent);
    }

    @Override
    public synchronized boolean processTransactionTerminated(TimeoutEvent timeoutEvent) {
        DordetiaLog.d(TAG, timeoutEvent.toString());
        String key;
        // The key comes from the request of whichever transaction side timed out, server or
        // client.
        if (timeoutEvent.isServerTransaction()) {
            key = SipUtil.getKey(timeoutEvent.getServerTransaction().getRequest());
        } else {
            key = SipUtil.getKey(timeoutEvent.getClientTransaction().getRequest());
        }
        CallInfoBean call = SipUtil.getCallInfoBeanByKey(
                mCallRegistry.getCallInfoList(), key);
        if (call != null) {
            // Only a call whose group state is still IDLE is moved to GROUP_NOT_ESTABLISHED; other
            // states are left alone.
            switch (call.getGroupState()) {
                case IDLE:
                    DordetiaLog.d("INFO processor", "Set to " + State.GROUP_NOT_ESTABLISHED);
                    call.setGroupState(State.GROUP_NOT_ESTABLISHED);
                    break;
                default:
                    DordetiaLog.d("INFO processor", "other state ");
                    break;
            }
            // A timed-out pending group apply is treated like a rejected one: marked failed,
            // talking released and listening resumed.
            if (call.isGroupApplyPending()) {
                DordetiaLog.d("INFO processor", "group apply failed, resume event ");
                call.setGroupApplyFailed();
                reReleaseTalking(true);
                GroupCall.groupCalledFlag = false;
                ResumeListeningEvent resumeListeningEvent =
                        new ResumeListeningEvent(mCallRegistry.getAudioCallState());
                ActionManager.getInstance().fireResumeListeningChain(resumeListeningEvent);
            }
        }
        return super.processTransactionTerminated(timeoutEvent);
    }

    @Override
    public synchronized String getMethod() {
        return "INFO";
    }
}
