package com.dordetia.jsoa.sip.info;

import javax.sip.TimeoutEvent;

import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;

/**
 * First handler for INFO. It claims nothing: the floor, single-call PTT and meeting INFOs, their
 * responses and timeouts are all left to InfoProcessor, registered after it.
 */
public class InfoHandler extends MessageProcessor {

	public InfoHandler(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
	}

	@Override
	public String getMethodName() {
		return "INFO";
	}

	@Override
	public boolean processTimeout(TimeoutEvent timeoutEvent) {
		return false;
	}
}
