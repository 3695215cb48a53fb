package com.dordetia.jsoa.sip.info;

import javax.sip.ClientTransaction;
import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Handles the responses to INVITEs of single calls (session-map type "CALL" or "VIDEO_CALL",
 * also the "Media change" re-INVITEs): ringing, answer with ACK and media, digest challenge, and
 * failure, which hangs the call up with the status code. Group INVITEs are left to
 * InviteGroupProcessor.
 */
public class InviteProcessor extends MessageProcessor {
	private static final String TAG = "InviteProcessor";

	public InviteProcessor(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
	}

	@Override
	public String getMethodName() {
		return "INVITE";
	}

	@Override
	public synchronized boolean handleResponse(ResponseEvent responseEvent) {
		Response response = responseEvent.getResponse();
		String callId = SipUtil.getKey(response);
		String type = sipSessionService.getSessionMap().get(callId);
		// 已挂断(CANCEL后)的呼叫不在表中，其应答(如487)到此为止
		if (type == null) {
			return true;
		}
		if (!"CALL".equals(type) && !"VIDEO_CALL".equals(type)) {
			return false;
		}
		CallInfoBean callInfo = SipUtil.getCallInfoBeanByKey(sipSessionService.getCallInfoList(), callId);
		if (callInfo == null) {
			return true;
		}
		int statusCode = response.getStatusCode();
		DordetiaLog.d(TAG, "invite response:" + statusCode + ",state:" + callInfo.getCallState());
		boolean calling = callInfo.getCallState() == State.OUTBOUND
				|| callInfo.getCallState() == State.OUT_WAIT_PLAYER_VIDEO;
		if (statusCode < 200) {
			if (calling && (statusCode == Response.RINGING || statusCode == Response.SESSION_PROGRESS)) {
				CmaSipPhoneHelper.getInstance().getGlobalListener().onOutgoingRinging();
			}
		} else if (statusCode < 300) {
			SipUtil.sendAck(responseEvent);
			if (calling) {
				callInfo.setResponse(responseEvent);
				if (responseEvent.getDialog() != null) {
					callInfo.setDialog(responseEvent.getDialog());
				}
				callInfo.setSdp(SipUtil.createSDP(response));
			}
			SipUtil.establishCall(sipSession, responseEvent, true);
		} else if (statusCode == 401 || statusCode == 407) {
			if ((hasCredentials(responseEvent) || !resendWithAuthorization(sipSession, responseEvent)) && calling) {
				callFailed(callInfo, callId, statusCode);
			}
		} else if (calling) {
			callFailed(callInfo, callId, statusCode);
		}
		return true;
	}

	@Override
	public synchronized boolean processTimeout(TimeoutEvent timeoutEvent) {
		if (timeoutEvent.isServerTransaction()) {
			return false;
		}
		String callId = SipUtil.getKey(timeoutEvent.getClientTransaction().getRequest());
		String type = sipSessionService.getSessionMap().get(callId);
		if (!"CALL".equals(type) && !"VIDEO_CALL".equals(type)) {
			return false;
		}
		CallInfoBean callInfo = SipUtil.getCallInfoBeanByKey(sipSessionService.getCallInfoList(), callId);
		if (callInfo != null && (callInfo.getCallState() == State.OUTBOUND
				|| callInfo.getCallState() == State.OUT_WAIT_PLAYER_VIDEO)) {
			callFailed(callInfo, callId, Response.REQUEST_TIMEOUT);
		}
		return true;
	}

	/** 被质询的请求是否已带认证信息 **/
	private boolean hasCredentials(ResponseEvent responseEvent) {
		ClientTransaction tx = responseEvent.getClientTransaction();
		if (tx == null || tx.getRequest() == null) {
			return false;
		}
		Request request = tx.getRequest();
		return request.getHeader(AuthorizationHeader.NAME) != null
				|| request.getHeader(ProxyAuthorizationHeader.NAME) != null;
	}

	/** 呼叫失败：挂断并把状态码交给onOutgoingCallCanceled **/
	private void callFailed(CallInfoBean callInfo, String callId, int statusCode) {
		boolean video = SipUtil.VIDEO_CALL.equals(callInfo.getChannel());
		State state = video ? State.OUTBOUND_VIDEO_HANG_UP : State.OUTBOUND_HANG_UP;
		callInfo.setCallState(state);
		if (callInfo.getAudioStream() != null) {
			callInfo.getAudioStream().release();
		}
		sipSessionService.getCallInfoList().remove(callInfo);
		sipSessionService.getSessionMap().remove(callId);
		CallStateEvent callStateEvent = new CallStateEvent(state, callInfo.getChannel(), callInfo.getForeignNum());
		callStateEvent.setStatusCode(statusCode);
		sipSessionService.fireCallStateEvent(callStateEvent);
	}
}
