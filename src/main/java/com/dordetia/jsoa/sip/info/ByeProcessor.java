package com.dordetia.jsoa.sip.info;

import a.a.b.l;
import a.a.b.m;
import a.a.b.b.j;
import a.a.b.c.c;
import a.a.b.c.d;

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

/**
 * Handles BYE requests and the responses to BYEs sent from here. Both methods are synchronized on
 * this processor, so they never overlap on one instance.
 */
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
	public synchronized boolean process(l eventRequest) {
		// The 200 goes out before the lookup, so a BYE for an unknown call is still answered 200
		// while process returns false.
		SipUtil.sendResponse(eventRequest, 200);
		DordetiaLog.d("ByeProcessor", "sipSession.getCallIdTypeMap().size:" + sipSessionService.getCallIdTypeMap().size());
		c sipRequest = eventRequest.getRequest();
		List<CallInfoBean> callInfoList=sipSessionService.getCallInfoList();
		String callInfoKey=SipUtil.getKey(sipRequest);
		CallInfoBean callInfoBean=SipUtil.getCallInfoBeanByKey(callInfoList, callInfoKey);
		if (callInfoBean!=null) {
			
			DordetiaLog.d(tag,"bye callInfoBean.getForeignNum()"+callInfoBean.getForeignNum());
			
			// Bridged calls only close their media and drop the bean. No call-state or hangup
			// event is fired for them.
			if(callInfoBean.isBridged()){
				callInfoBean.getMedia().close();
				
				// The group stays marked as joined when "isHandleVersion" is true.
				if(!CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("isHandleVersion", false)){
					sipSession.setGroupJoined(false);
				}

				sipSessionService.getCallInfoList().remove(callInfoBean);
				return true;
			}else{
				HangupEvent hangupEvent = new HangupEvent("audioCall");
			// The state is captured before the branches below overwrite it.
			State state = callInfoBean.getState();
			if (callInfoBean.getState() == State.INCOMING) {
				callInfoBean.setState(State.INCOMING_HANG_UP);
				sipSessionService.fireCallState(State.INCOMING_HANG_UP, "audioCall", callInfoBean.getForeignNum());
			} else if (callInfoBean.getState() == State.OUTBOUND) {
				callInfoBean.setState(State.OUTBOUND_HANG_UP);
				sipSessionService.fireCallState(State.OUTBOUND_HANG_UP,"audioCall", callInfoBean.getForeignNum());
			} else if (callInfoBean.getState() == State.IN_INCOMING_CALL) {
				// The ended call's media is flagged released rather than stopped here. Suspended
				// shared call media is restored so the interrupted call resumes.
				callInfoBean.setState(State.INCOMING_HANG_UP);
				if (callInfoBean.getMedia().isStarted()) {
					callInfoBean.getMedia().setReleased(true);
				}
				
				if (sipSessionService.getCallMedia().isStarted()) {
					if (sipSessionService.getCallMedia().isSuspended()) {
						sipSessionService.getCallMedia().setRestoring(true);
						sipSessionService.getCallMedia().restore();
					}
				}
				sipSessionService.fireCallState(State.INCOMING_HANG_UP,"audioCall", callInfoBean.getForeignNum());
			} else if (callInfoBean.getState() == State.IN_OUTBOUND_CALL) {
				callInfoBean.setState(State.OUTBOUND_HANG_UP);
				if (callInfoBean.getMedia().isStarted()) {
					callInfoBean.getMedia().setReleased(true);
				}
				if (sipSessionService.getCallMedia().isStarted()) {
					if (sipSessionService.getCallMedia().isSuspended()) {
						sipSessionService.getCallMedia().setRestoring(true);
						sipSessionService.getCallMedia().restore();
					}
				}
				sipSessionService.fireCallState(State.OUTBOUND_HANG_UP,"audioCall",callInfoBean.getForeignNum());
			} else if(callInfoBean.getState() == State.IN_GROUP_CALL || callInfoBean.getState() == State.OUT_GROUP_CALL){
				// The hangup is marked as a group hangup, and the active group is reset to
				// getGroupNum.
				hangupEvent.setGroupHangup(true);
				sipSession.setActiveGroupNum(sipSession.getGroupNum());
				
				DordetiaLog.d(tag,"callInfoBean1.size():"+SipUtil.getCallInfoBeanListByChannel(sipSessionService.getCallInfoList(), "audioCall").size());
				DordetiaLog.d(tag,"callInfoBean.getForeignNum():"+callInfoBean.getForeignNum());
				// when the call with 99999 ends, go back to the default group
				if("99999".equals(callInfoBean.getForeignNum())){
					
					// The default group is rejoined only when it differs from the current one. An
					// empty default group clears the current group without firing a join event.
					if(!sipSession.getCurrentGroupNum().equals(sipSession.getDefaultGroupNum())){
						sipSession.setCurrentGroupNum(sipSession.getDefaultGroupNum());
						if(!"".equals(sipSession.getCurrentGroupNum())){
							sipSession.setGroupJoined(true);
							JoinGroupOkEvent joinGroupOkEvent = new JoinGroupOkEvent(sipSession.getDefaultGroupNum());
							joinGroupOkEvent.setAutoChangeGroup(true);
							ActionManager.getInstance().fireJoinGroupOkChain(joinGroupOkEvent);
						}	
					}
				}
				// Exceptions from fireHangup are swallowed so the bean is still removed below.
				try {
					sipSessionService.fireHangup(hangupEvent,false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (callInfoBean.getState() == State.IN_PLAYER_VIDEO  || callInfoBean.getState() == State.OUT_PLAYER_VIDEO) {
				if (callInfoBean.getState() == State.IN_PLAYER_VIDEO) {
					// A video hangup is reported twice: once straight to SipEventDispatcher and
					// once through fireCallState.
					CallStateEvent callStateEvent = new CallStateEvent(
							State.INCOMING_VIDEO_HANG_UP,"videoCall",callInfoBean.getForeignNum());
					SipEventDispatcher.getInstance().onEvent(callStateEvent);
					callInfoBean.setState(State.INCOMING_VIDEO_HANG_UP);
					sipSessionService.fireCallState(State.INCOMING_VIDEO_HANG_UP,"videoCall",callInfoBean.getForeignNum());
				} else {
					CallStateEvent callStateEvent = new CallStateEvent(
							State.OUTBOUND_VIDEO_HANG_UP,"videoCall",callInfoBean.getForeignNum());
					SipEventDispatcher.getInstance().onEvent(callStateEvent);
					callInfoBean.setState(State.OUTBOUND_VIDEO_HANG_UP);
					sipSessionService.fireCallState(State.OUTBOUND_VIDEO_HANG_UP,"videoCall", callInfoBean.getForeignNum());
				}
				if (callInfoBean.getMedia().isStarted()) {
					
					callInfoBean.getMedia().setReleased(true);
					
					// Here started call media is restored without a suspended check. Audio is
					// re-routed unless a headset is in use.
					if (sipSessionService.getCallMedia().isStarted()) {
							sipSessionService.getCallMedia().setRestoring(true);
							sipSessionService.getCallMedia().restore();
							if(!JsoaGlobalVar.isHeadset){
								PhoneAudioManager.routeAudio(
										sipSessionService.getContext(),
										sipSessionService.getAudioManager(),
										sipSessionService.getCallMedia());
							}
					}
				}
			}
			// Every matched non-bridged call is removed, including states with no branch above,
			// which fire no event.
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
	public synchronized boolean processResponse(m eventResponse) {
		d sipResponse = eventResponse.getResponse();
		DordetiaLog.d(tag,"processResponse " + sipResponse);
		sipSessionService.getCallIdTypeMap().remove(((j)(sipResponse.getHeader("Call-ID"))).getCallId());
		List<CallInfoBean> callInfoList=sipSessionService.getCallInfoList();
		String callInfoKey=SipUtil.getKey(sipResponse);
		CallInfoBean callInfoBean=SipUtil.getCallInfoBeanByKey(callInfoList, callInfoKey);
		if (callInfoBean==null) {
			return false;
		}
		
		DordetiaLog.d(tag,""+callInfoBean.getState());
		// GROUP_HANG_UP marks a finished group exit, which the global listener is told about.
		if(callInfoBean.getState() == State.GROUP_HANG_UP ){
			CmaSipPhoneHelper.getInstance().getGlobalListener().haveExitGroup();
		}
		if(callInfoBean.getState() == State.OUT_GROUP_CALL || callInfoBean.getState() == State.IN_GROUP_CALL){
			sipSession.setActiveGroupNum(sipSession.getGroupNum());
		}
		return true;
	}

}
