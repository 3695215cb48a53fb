/*
 * Handles SIP BYE requests and the responses to BYEs sent by this side. For a request it answers
 * 200, then finds the call in the controller's shared call list by message key. External calls
 * only close their media, may clear the current group, and are removed. Other calls move to a
 * hang-up state chosen by their current state and fire that state. Side calls restore a suspended
 * primary stream, and group calls go through the controller's hangup, possibly rejoining the
 * unchanged default group. For a response, the Call-ID is removed from the session map, and the
 * matched call's state decides whether an exit-group notice or a preferred-group reset follows.
 * All methods are synchronized on the processor instance.
 */
package com.dordetia.jsoa.sip.info;

import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.header.CallIdHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import java.util.List;

import android.content.SharedPreferences;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.HangupEvent;
import com.dordetia.jsoa.sip.event.JoinGroupOkEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.PhoneAudioManager;
import com.dordetia.utils.SipEventDispatcher;
import com.dordetia.utils.logUtils.DordetiaLog;

public class ByeProcessor extends MessageProcessor {
	
	private final String tag = "ByeProcessor";
	private SharedPreferences prefs =null;
	
	public ByeProcessor(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
		prefs = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}

	
	@Override
	public synchronized String getName() {
		return "BYE";
	}
	
	@Override
	public synchronized boolean process(RequestEvent eventRequest) {
		// The 200 is sent before the lookup, so a BYE for an unknown call is still answered, and
		// process then returns false.
		SipUtil.sendResponse(eventRequest, 200);
		DordetiaLog.d("ByeProcessor", "sipSession.getCallIdTypeMap().size:" + sipSessionService.getSessionMap().size());
		Request sipRequest = eventRequest.getRequest();
		List<CallInfoBean> callInfoList=sipSessionService.getCallInfoList();
		String callInfoKey=SipUtil.getKey(sipRequest);
		CallInfoBean callInfoBean=SipUtil.getCallInfoBeanByKey(callInfoList, callInfoKey);
		if (callInfoBean!=null) {
			
			DordetiaLog.d(tag,"bye callInfoBean.getForeignNum()"+callInfoBean.getForeignNum());
			
			// External calls return early after removal, skipping every state transition and event
			// below. currentGroup is cleared unless the "isHandleVersion" preference is true
			// (default false).
			if(callInfoBean.isExternalCall()){
				callInfoBean.getMediaStream().close();
				
				if(!CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isHandleVersion", false)){
					JsoaGlobalVar.currentGroup = "";
				}

				sipSessionService.getCallInfoList().remove(callInfoBean);
				return true;
			}else{
				HangupEvent hangupEvent = new HangupEvent("audioCall");
			// The state captured here is read only by the switch after removal; the branches below
			// read the live state.
			State state = callInfoBean.getCallState();
			// A call still ringing in either direction (INCOMING or OUTBOUND) only gets its
			// matching hang-up state fired; there is no media to release.
			if (callInfoBean.getCallState() == State.INCOMING) {
				callInfoBean.setCallState(State.INCOMING_HANG_UP);
				sipSessionService.fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getForeignNum());
			} else if (callInfoBean.getCallState() == State.OUTBOUND) {
				callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
				sipSessionService.fireCallState(State.OUTBOUND_HANG_UP,"audioCall", callInfoBean.getForeignNum());
			} else if (callInfoBean.getCallState() == State.IN_INCOMING_CALL) {
				callInfoBean.setCallState(State.INCOMING_HANG_UP);
				if (callInfoBean.getMediaStream().isStarted()) {
					callInfoBean.getMediaStream().setReleased(true);
				}
				
				if (sipSessionService.getPrimaryMediaStream().isStarted()) {
					if (sipSessionService.getPrimaryMediaStream().isSuspended()) {
						sipSessionService.getPrimaryMediaStream().setRestoring(true);
						sipSessionService.getPrimaryMediaStream().restore();
					}
				}
				sipSessionService.fireCallState(State.INCOMING_HANG_UP,"audioCall", callInfoBean.getForeignNum());
			} else if (callInfoBean.getCallState() == State.IN_OUTBOUND_CALL) {
				callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
				if (callInfoBean.getMediaStream().isStarted()) {
					callInfoBean.getMediaStream().setReleased(true);
				}
				if (sipSessionService.getPrimaryMediaStream().isStarted()) {
					if (sipSessionService.getPrimaryMediaStream().isSuspended()) {
						sipSessionService.getPrimaryMediaStream().setRestoring(true);
						sipSessionService.getPrimaryMediaStream().restore();
					}
				}
				sipSessionService.fireCallState(State.OUTBOUND_HANG_UP,"audioCall",callInfoBean.getForeignNum());
			} else if(callInfoBean.getCallState() == State.IN_GROUP_CALL || callInfoBean.getCallState() == State.OUT_GROUP_CALL){
				// The hangup is marked as a group hangup, and the active group is reset to
				// the default group.
				hangupEvent.setGroupHangup(true);
				// The preferred outgoing group is reset to the default group before the hangup
				// runs.
				sipSession.setOutPreferGroup(sipSession.getDefaultGroup());
				
				DordetiaLog.d(tag,"callInfoBean1.size():"+SipUtil.getCallInfoBeanListByChannel(sipSessionService.getCallInfoList(), "audioCall").size());
				DordetiaLog.d(tag,"callInfoBean.getForeignNum():"+callInfoBean.getForeignNum());
				// when the call with 99999 ends, go back to the default group
				if("99999".equals(callInfoBean.getForeignNum())){
					
					// Rejoining happens only when the current default differs from the unchanged
					// default and the unchanged default is not empty. joinGroup(true) is followed
					// by a JoinGroupOkEvent marked as an automatic group change.
					if(!sipSession.getDefaultGroup().equals(sipSession.getUnchangedDefaultGroup())){
						sipSession.setNewDefaultGroup(sipSession.getUnchangedDefaultGroup());
						if(!"".equals(sipSession.getNewDefaultGroup())){
							sipSession.joinGroup(true);
							JoinGroupOkEvent joinGroupOkEvent = new JoinGroupOkEvent(sipSession.getUnchangedDefaultGroup());
							joinGroupOkEvent.setAutoChangeGroup(true);
							ActionManager.getInstance().fireJoinGroupOkChain(joinGroupOkEvent);
						}	
					}
				}
				// Exceptions from hangup are printed and swallowed, so the call is still removed
				// from the list below.
				try {
					sipSessionService.hangup(hangupEvent,false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (callInfoBean.getCallState() == State.IN_PLAYER_VIDEO  || callInfoBean.getCallState() == State.OUT_PLAYER_VIDEO) {
				// Video hang-ups are reported twice: directly to SipEventDispatcher and through
				// fireCallState.
				if (callInfoBean.getCallState() == State.IN_PLAYER_VIDEO) {
					CallStateEvent callStateEvent = new CallStateEvent(
							State.INCOMING_VIDEO_HANG_UP,"videoCall",callInfoBean.getForeignNum());
					SipEventDispatcher.getInstance().onEvent(callStateEvent);
					callInfoBean.setCallState(State.INCOMING_VIDEO_HANG_UP);
					sipSessionService.fireCallState(State.INCOMING_VIDEO_HANG_UP,"videoCall",callInfoBean.getForeignNum());
				} else {
					CallStateEvent callStateEvent = new CallStateEvent(
							State.OUTBOUND_VIDEO_HANG_UP,"videoCall",callInfoBean.getForeignNum());
					SipEventDispatcher.getInstance().onEvent(callStateEvent);
					callInfoBean.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
					sipSessionService.fireCallState(State.OUTBOUND_VIDEO_HANG_UP,"videoCall", callInfoBean.getForeignNum());
				}
				if (callInfoBean.getMediaStream().isStarted()) {
					
					callInfoBean.getMediaStream().setReleased(true);
					
					// Unlike the audio branches, the primary stream is restored whenever it is
					// running, without checking whether it is suspended. Audio is rerouted to it
					// unless a headset is in use.
					if (sipSessionService.getPrimaryMediaStream().isStarted()) {
							sipSessionService.getPrimaryMediaStream().setRestoring(true);
							sipSessionService.getPrimaryMediaStream().restore();
							if(!JsoaGlobalVar.isHeadset){
								PhoneAudioManager.routeAudio(
										sipSessionService.getContext(),
										sipSessionService.getMainHandler(),
										sipSessionService.getPrimaryMediaStream());
							}
					}
				}
			}
			// Every matched non-external call is removed here, including calls in states not
			// handled above, which are removed without any event.
			sipSessionService.getCallInfoList().remove(callInfoBean);
			switch (state) {
			case INCOMING:
				break;
			case OUTBOUND:
				break;
			case IN_OUTBOUND_CALL:
				break;
			case IN_INCOMING_CALL:
				break;
			}
		}
			
			return true;
		}
		return false;
	}
	

	@Override
	public synchronized boolean processResponse(ResponseEvent eventResponse) {
		Response sipResponse = eventResponse.getResponse();
		DordetiaLog.d(tag,"processResponse " + sipResponse);
		// The Call-ID is removed from the session map before the lookup, so even responses with no
		// matching call clear their entry.
		sipSessionService.getSessionMap().remove(((CallIdHeader)(sipResponse.getHeader("Call-ID"))).getCallId());
		List<CallInfoBean> callInfoList=sipSessionService.getCallInfoList();
		String callInfoKey=SipUtil.getKey(sipResponse);
		CallInfoBean callInfoBean=SipUtil.getCallInfoBeanByKey(callInfoList, callInfoKey);
		if (callInfoBean==null) {
			return false;
		}
		
		DordetiaLog.d(tag,""+callInfoBean.getCallState());
		// A call already in GROUP_HANG_UP reports the group exit to the global listener. A call
		// still in a group state only resets the preferred outgoing group. A matched call returns
		// true either way.
		if(callInfoBean.getCallState() == State.GROUP_HANG_UP ){
			CmaSipPhoneHelper.getInstance().getGlobalListener().haveExitGroup();
		}
		if(callInfoBean.getCallState() == State.OUT_GROUP_CALL || callInfoBean.getCallState() == State.IN_GROUP_CALL){
			sipSession.setOutPreferGroup(sipSession.getDefaultGroup());
		}
		return true;
	}

}
