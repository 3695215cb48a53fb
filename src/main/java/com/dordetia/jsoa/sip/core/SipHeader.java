package com.dordetia.jsoa.sip.core;

import gov.nist.javax.sip.header.ExtensionHeaderImpl;

/**
 * An extension header (Ptt-Extension, Sms-Extension, Call-Type, Dordetia-Hdr, Accept ...) that
 * can be added to a request of the stack.
 */
public class SipHeader extends ExtensionHeaderImpl {

	public SipHeader(String name) {
		super(name);
	}

	public void setHeaderValue(String value) {
		setValue(value);
	}
}
