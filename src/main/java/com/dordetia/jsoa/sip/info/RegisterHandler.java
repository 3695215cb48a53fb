package com.dordetia.jsoa.sip.info;

import javax.sip.ResponseEvent;
import javax.sip.TimeoutEvent;
import javax.sip.header.ExpiresHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Handles the responses to REGISTER: answers a 401/407 challenge with digest credentials, takes
 * the group list from the body of the 200 and moves the login state on.
 */
public class RegisterHandler extends MessageProcessor {
	private static final String TAG = "RegisterHandler";

	public RegisterHandler(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
	}

	@Override
	public String getMethodName() {
		return "REGISTER";
	}

	@Override
	public synchronized boolean handleResponse(ResponseEvent responseEvent) {
		Response response = responseEvent.getResponse();
		Request request = responseEvent.getClientTransaction().getRequest();
		int statusCode = response.getStatusCode();
		DordetiaLog.d(TAG, "register response:" + statusCode);
		if (statusCode < 200) {
			return true;
		}
		if (statusCode == 401 || statusCode == 407) {
			// A request that already carried credentials and is challenged again was refused.
			if (request.getHeader("Authorization") != null
					|| request.getHeader("Proxy-Authorization") != null
					|| !resendWithAuthorization(sipSession, responseEvent)) {
				sipSessionService.setState(State.REGISTERED_FAIL);
			}
			return true;
		}
		if (statusCode >= 300) {
			sipSessionService.setState(State.REGISTERED_FAIL);
			return true;
		}
		// 注销成功
		ExpiresHeader expires = request.getExpires();
		if (expires != null && expires.getExpires() == 0) {
			sipSessionService.setState(State.UNREGISTERED);
			return true;
		}
		// 200 body: "group:name,num;name,num\r\ndefault:name,num\r\n", read before REGISTERED
		// because the listeners look up the default group then.
		sipSession.processGroupContent(response.getRawContent());
		sipSessionService.setState(State.REGISTERED);
		// A new login (the REGISTER carries Ptt-Extension) joins the default group, unless a group
		// call is already up.
		if (request.getHeader("Ptt-Extension") != null && !sipSessionService.hasGroupCallSetup()) {
			sipSession.joinGroup(false);
		}
		return true;
	}

	@Override
	public boolean processTimeout(TimeoutEvent timeoutEvent) {
		// An unanswered logout still ends the login here.
		ExpiresHeader expires = timeoutEvent.getClientTransaction().getRequest().getExpires();
		if (expires != null && expires.getExpires() == 0) {
			sipSessionService.setState(State.UNREGISTERED);
		} else {
			sipSessionService.setState(State.REGISTERED_TIMEOUT);
		}
		return true;
	}
}
