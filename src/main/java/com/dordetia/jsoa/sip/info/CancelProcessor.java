/*
 * Handles an incoming SIP CANCEL for a call found in the controller's shared call list. Calls
 * already established are answered 481 and left untouched. Any other matched call gets 200, and a
 * ringing incoming call also has its INVITE ended with 487. The call then moves to the matching
 * hang-up or group-idle state, the change is fired, and the call is removed from the list.
 */
package com.dordetia.jsoa.sip.info;

import javax.sip.RequestEvent;
import javax.sip.message.Request;

import java.util.List;

import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.utils.logUtils.DordetiaLog;

public class CancelProcessor extends MessageProcessor {
	public CancelProcessor(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
	}

	@Override
	public synchronized String getName() {
		return "CANCEL";
	}
	
	@Override
	public synchronized boolean process(RequestEvent eventRequest) {
		DordetiaLog.i("SipSession", "-----------------> processing cancel");
		Request sipRequest = eventRequest.getRequest();
		List<CallInfoBean> callInfoList=sipSessionService.getCallInfoList();
		String callInfoKey=SipUtil.getKey(sipRequest);
		CallInfoBean callInfoBean=SipUtil.getCallInfoBeanByKey(callInfoList, callInfoKey);
		// An unknown call gets no response at all, and the method returns false.
		if (callInfoBean==null) {
			return false;
		}
		
		State oldState = callInfoBean.getCallState();

		// calls already in progress answer the CANCEL with 481
		if (oldState == State.IN_INCOMING_CALL || oldState == State.IN_OUTBOUND_CALL ||
				oldState == State.IN_PLAYER_VIDEO ||oldState == State.OUT_PLAYER_VIDEO) {
			SipUtil.sendResponse(eventRequest, 481);
			return true;
		} else {
			SipUtil.sendResponse(eventRequest, 200);
		}
		// A call still ringing also ends its INVITE, with 487 Request Terminated.
		if (oldState == State.INCOMING || oldState == State.IN_WAIT_PLAYER_VIDEO) {
			try {
				// The 487 is built from the stored INVITE request and sent on the stored server
				// transaction. Failures are printed, and the state change below still runs.
				callInfoBean.getServerTransaction().sendResponse(SipUtil.MESSAGE_FACTORY
						.createResponse(487, callInfoBean.getRequestEvent().getRequest()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// OUTBOUND and OUT_WAIT_PLAYER_VIDEO calls get no 487 above; they only change state here.
		if (oldState == State.INCOMING) {
			callInfoBean.setCallState(State.INCOMING_HANG_UP);
			sipSessionService.fireCallState(State.INCOMING_HANG_UP,"audioCall", callInfoBean.getForeignNum());
		} else if (oldState == State.OUTBOUND) {
			callInfoBean.setCallState(State.OUTBOUND_HANG_UP);
			sipSessionService.fireCallState(State.OUTBOUND_HANG_UP, "audioCall", callInfoBean.getForeignNum());
		} else if (oldState == State.IN_WAIT_PLAYER_VIDEO) {
			callInfoBean.setCallState(State.INCOMING_VIDEO_HANG_UP);
			sipSessionService.fireCallState(State.INCOMING_VIDEO_HANG_UP,"videoCall", callInfoBean.getForeignNum());
			System.out.println("SipSessionServiceCompanySipSessionServiceCompany");
		} else if (oldState == State.OUT_WAIT_PLAYER_VIDEO) {
			callInfoBean.setCallState(State.OUTBOUND_VIDEO_HANG_UP);
			sipSessionService.fireCallState(State.OUTBOUND_VIDEO_HANG_UP,"videoCall", callInfoBean.getForeignNum());
		}else{
			callInfoBean.setCallState(State.GROUP_HANG_UP);
			callInfoBean.setGroupState(State.IDLE); 
			sipSessionService.fireGroupStateChange(State.IDLE);
		}
		// Removal happens for every matched call not answered 481.
		callInfoList.remove(callInfoBean);
		return true;
	}
}
