package com.dordetia.jsoa.sip.info;

import javax.sip.RequestEvent;
import javax.sip.ServerTransaction;
import javax.sip.TimeoutEvent;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import android.os.Message;

import com.dordetia.jsoa.sip.core.CallInfoBean;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.IncomingCallEvent;
import com.dordetia.jsoa.sip.event.VideoInCallEvent;
import com.dordetia.jsoa.sip.media.SessionDescription;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Handles INVITE requests of single calls (audio, or video when the offer has a video line):
 * busy check, 180 Ringing, the call bean and the incoming-call event. An INVITE inside an existing
 * call is answered 200 with the local SDP. Group INVITEs (Ptt-Extension "ceictptt") are left to
 * InviteGroupProcessor.
 */
public class InviteHandler extends MessageProcessor {
	private static final String TAG = "InviteHandler";

	public InviteHandler(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
	}

	@Override
	public String getMethodName() {
		return "INVITE";
	}

	@Override
	public synchronized boolean processInvite(RequestEvent requestEvent) {
		Request request = requestEvent.getRequest();
		String callId = SipUtil.getKey(request);
		CallInfoBean oldCallInfo = SipUtil.getCallInfoBeanByKey(sipSessionService.getCallInfoList(), callId);
		if (oldCallInfo != null) {
			// 已有会话：对端的re-INVITE（带To标签）回200和本地SDP，重发的INVITE不再处理
			if (((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null) {
				sendReInviteOk(requestEvent, oldCallInfo);
			}
			return true;
		}
		Header pttExtension = request.getHeader("Ptt-Extension");
		if (pttExtension != null && pttExtension.toString().indexOf("ceictptt") > -1) {
			return false;
		}
		try {
			URI fromURI = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI();
			String remoteNum = ((SipURI) fromURI).getUser() != null ? ((SipURI) fromURI).getUser()
					: ((SipURI) fromURI).getHost();
			SessionDescription remoteSdp = SipUtil.createSDP(request);
			boolean video = false;
			boolean audio = false;
			for (SessionDescription.MediaDescription media : remoteSdp.getMediaDescriptions()) {
				video |= "video".equals(media.getType());
				audio |= "audio".equals(media.getType());
			}
			DordetiaLog.d(TAG, "incoming " + (video ? "video" : "audio") + " call from " + remoteNum);

			// 忙：单呼、视频中或组呼优先时回486
			int priority = video ? sipSession.checkCallPriorityVideo() : sipSession.checkCallPriority();
			if (priority != 0) {
				SipUtil.sendInviteBusyHere(requestEvent);
				return true;
			}

			String channel = video ? SipUtil.VIDEO_CALL : SipUtil.AUDIO_CALL;
			CallInfoBean callInfo = new CallInfoBean(callId, channel, sipSession.getProfile().getUserName(), remoteNum);
			callInfo.setMediaType(video ? (audio ? "video_audio" : "video") : "audio");
			callInfo.setSdp(remoteSdp);
			callInfo.setMediaStream(video ? sipSessionService.getSecondaryMediaStream()
					: sipSessionService.getPrimaryMediaStream());
			callInfo.setRequestEvent(requestEvent);
			ServerTransaction serverTransaction = SipUtil.sendRinging(requestEvent);
			if (serverTransaction == null) {
				return true;
			}
			callInfo.setTransaction(serverTransaction);
			if (serverTransaction.getDialog() != null) {
				callInfo.setDialog(serverTransaction.getDialog());
			}
			State state = video ? State.IN_WAIT_PLAYER_VIDEO : State.INCOMING;
			callInfo.setCallState(state);
			sipSessionService.getCallInfoList().add(callInfo);
			sipSessionService.getSessionMap().put(callId, video ? "VIDEO_CALL" : "CALL");
			sipSessionService.fireCallState(state, channel, callInfo.getForeignNum());

			Object event = video ? new VideoInCallEvent(fromURI, remoteSdp) : new IncomingCallEvent(fromURI);
			sipSessionService.sendToMsgHandler(Message.obtain(null, 0, event));
		} catch (Exception e) {
			DordetiaLog.e(TAG, "incoming call failed", e);
			SipUtil.sendResponse(requestEvent, 488);
		}
		return true;
	}

	private void sendReInviteOk(RequestEvent requestEvent, CallInfoBean callInfo) {
		try {
			Response response = SipUtil.MESSAGE_FACTORY.createResponse(200, requestEvent.getRequest());
			response.addHeader(SipUtil.HEADER_FACTORY.createContactHeader(
					SipUtil.ADDRESS_FACTORY.createAddress(sipSession.getProfile().getUri())));
			if (callInfo.getLocalSdp() != null) {
				response.setContent(callInfo.getLocalSdp().toSdpString(),
						SipUtil.HEADER_FACTORY.createContentTypeHeader("application", "sdp"));
			}
			SipUtil.getOrCreateServerTransaction(requestEvent).sendResponse(response);
		} catch (Exception e) {
			DordetiaLog.e(TAG, "re-INVITE answer failed", e);
		}
	}

	@Override
	public boolean processTimeout(TimeoutEvent timeoutEvent) {
		return false;
	}
}
