package com.dordetia.jsoa.sip.info;

import javax.sip.ResponseEvent;
import javax.sip.message.Response;

import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.event.UpdateMsgStatus;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Last handler for MESSAGE. SipMessageProcessor before it reports 2xx and answers 401/407; a
 * message refused with any other final code is reported here as failed, by its Call-ID.
 */
public class MessageHandler extends MessageProcessor {

	public MessageHandler(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
	}

	@Override
	public String getMethodName() {
		return "MESSAGE";
	}

	@Override
	public synchronized boolean handleResponse(ResponseEvent responseEvent) {
		Response response = responseEvent.getResponse();
		int statusCode = response.getStatusCode();
		if (statusCode < 300 || statusCode == 401 || statusCode == 407) {
			return true;
		}
		Long msgId = sipSession.getSmsSendTimes().remove(SipUtil.getKey(response));
		DordetiaLog.d("MessageHandler", "message failed:" + statusCode + ",id:" + msgId);
		if (msgId != null) {
			ActionManager.getInstance().fireUpdateMsgStatusChain(new UpdateMsgStatus(msgId, statusCode));
		}
		return true;
	}
}
