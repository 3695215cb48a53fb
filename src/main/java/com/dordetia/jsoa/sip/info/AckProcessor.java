/*
 * Handles an incoming SIP ACK by answering it with 200, finding its call in the controller's
 * shared call list, and starting media for that call through SipUtil.establishCall. Audio calls
 * and all other media types decide in opposite ways whether the media port is cleared. The
 * decision depends on JsoaGlobalVar.groupCallPrefer and on whether the controller's tertiary
 * stream (audio) or primary stream (other media) is running. After media starts, a stored
 * "duplexHalf" preference can switch the call to half duplex. Requests queued on the call before
 * the ACK arrived are then handed to the session one at a time until the queue is empty.
 */
package com.dordetia.jsoa.sip.info;

import javax.sip.RequestEvent;
import javax.sip.message.Request;

import java.util.List;

import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.GroupStatueEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

public class AckProcessor extends MessageProcessor {
	public AckProcessor(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
	}

	@Override
	public String getName() {
		return "ACK";
	}
	
	@Override
	public boolean process(RequestEvent eventRequest) {
		DordetiaLog.v("AckProcessor"," 收到ACK请求，建立通话");
		Request sipRequest = eventRequest.getRequest();
		List<CallInfoBean> callInfoList=sipSessionService.getCallInfoList();
		String callInfoKey=SipUtil.getKey(sipRequest);
		CallInfoBean callInfoBean=SipUtil.getCallInfoBeanByKey(callInfoList, callInfoKey);
		
		// The 200 goes out before the lookup is checked, so an ACK with no matching call is still
		// answered, and the method returns true.
		SipUtil.sendResponse(eventRequest, 200);
		if(callInfoBean == null){
			DordetiaLog.v("AckProcessor","no call found for ACK " + callInfoKey);
			return true;
		}
		// Only the exact string "audio" takes this branch; any other media type is set up as an
		// audio-video call.
		if(callInfoBean.getMediaType().equals("audio")){
			boolean isClearPort=true;
			// With group calls preferred, a running tertiary stream is stopped and the port stays
			// cleared. Otherwise a running tertiary stream or a receive-only call leaves the port
			// uncleared.
			if(JsoaGlobalVar.groupCallPrefer){
				if(sipSessionService.getTertiaryMediaStream().isStarted()){
					sipSessionService.getTertiaryMediaStream().stop();
				}
			}else{
				if(sipSessionService.getTertiaryMediaStream().isStarted() || callInfoBean.isRecvOnly()){
					isClearPort=false;
				}
			}
			
			GroupStatueEvent groupStatueEvent = callInfoBean.getGroupStatueEvent();
			// Talk number and group status are published only when the call carries a group status
			// event.
			if(groupStatueEvent!=null){
				sipSession.setTalkNum(groupStatueEvent.getNum());	
				ActionManager.getInstance().fireGroupStatueInfoChain(groupStatueEvent);
			}
			
			// Being in a group call is announced only when the call also sends, so a receive-only
			// group call is skipped.
			if(callInfoBean.getCallState() == State.IN_GROUP_CALL && !callInfoBean.isRecvOnly()){
				ActionManager.getInstance().fireInGroupCallChain(null);
			}
			DordetiaLog.v("AckProcessor", "建立audio   通话");
			SipUtil.establishCall(sipSession, eventRequest,isClearPort);
		}else{
			DordetiaLog.v("AckProcessor", "建立audiovideo  通话");
			boolean isClearPort=true;
			// This mirrors the audio case on the primary stream. With group calls preferred, a
			// running primary stream keeps the port uncleared; otherwise that stream is stopped
			// and the port is cleared.
			if(JsoaGlobalVar.groupCallPrefer){
				if(sipSessionService.getPrimaryMediaStream().isStarted()){
					isClearPort=false;
				}
			}else{
				if(sipSessionService.getPrimaryMediaStream().isStarted()){
					sipSessionService.getPrimaryMediaStream().stop();
				}
			}
			SipUtil.establishCall(sipSession, eventRequest,isClearPort);
		}

		// The preference defaults to false. When it is set, the call is marked half duplex and a
		// "ceictptt cancel" PTT INFO is sent through the controller's session. The call is then
		// left without talk right (SC_HAVENOT_RIGHT).
		if(CmaSipPhoneHelper.getInstance().getSharedPreferences().getBoolean("duplexHalf", false)){
			callInfoBean.setHalfDuplex(true);
			SipSessionController.getInstance().getSipSession().sendPtt(callInfoBean, "ceictptt cancel", true);		
			callInfoBean.setScState(State.SC_HAVENOT_RIGHT);
			DordetiaLog.v("AckProcessor","被叫时（true）发送INFO消息");
		}
			
		// handle the requests queued on this call before the ACK arrived
		RequestEvent tempPendingRequest = callInfoBean.pollPendingRequest();
		// Each queued request goes through sipSession.processRequest, and polling stops at the
		// first null.
		while (tempPendingRequest != null) {
			DordetiaLog.v("AckProcessor","handle pending info request event " + tempPendingRequest.toString());
			sipSession.processRequest(tempPendingRequest);
			tempPendingRequest = callInfoBean.pollPendingRequest();
		}
		
		return true;
	}
}
