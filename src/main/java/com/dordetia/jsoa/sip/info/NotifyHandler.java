package com.dordetia.jsoa.sip.info;

import java.util.Map;

import javax.sip.RequestEvent;
import javax.sip.TimeoutEvent;
import javax.sip.header.EventHeader;
import javax.sip.message.Request;

import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.MessageProcessor;
import com.dordetia.jsoa.sip.core.SipSession;
import com.dordetia.jsoa.sip.core.SipSessionController;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.utils.logUtils.DordetiaLog;

/**
 * Handles NOTIFY: presence of group members (JSON or XML body) goes through SipUtil's parsers to
 * the GroupExtenState chain; an org structure notify ("dordetia-struct") fills SipUtil.listOrg.
 */
public class NotifyHandler extends MessageProcessor {
	private static final String TAG = "NotifyHandler";

	public NotifyHandler(SipSession sipSession, SipSessionController sipSessionService) {
		super(sipSession, sipSessionService);
	}

	@Override
	public String getMethodName() {
		return "NOTIFY";
	}

	@Override
	public synchronized boolean handleRequest(RequestEvent requestEvent) {
		Request request = requestEvent.getRequest();
		SipUtil.sendResponse(requestEvent, 200);
		EventHeader eventHeader = (EventHeader) request.getHeader(EventHeader.NAME);
		String event = eventHeader == null ? "" : eventHeader.getEventType();
		String body = request.getRawContent() == null ? "" : new String(request.getRawContent());
		DordetiaLog.d(TAG, "notify event:" + event + ",body:" + body);

		if ("presence".equals(event)) {
			Map<String, Map<String, String>> groupExtenState;
			if (body.trim().startsWith("<")) {
				groupExtenState = SipUtil.parseXml(sipSession, body, SipUtil.groupExtenState);
			} else {
				SipUtil.parseJson(sipSession, body);
				groupExtenState = SipUtil.groupExtenState;
			}
			ActionManager.getInstance().fireGroupExtenStateChain(groupExtenState);
		} else if ("dordetia-struct".equals(event)) {
			SipUtil.listOrg = SipUtil.CreateTree(SipUtil.parseORG(sipSession, body));
			sipSession.setHasOrg(true);
			ActionManager.getInstance().fireOrgParseOkChain(1);
		}
		return true;
	}

	@Override
	public boolean processTimeout(TimeoutEvent timeoutEvent) {
		return false;
	}
}
