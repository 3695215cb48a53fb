package com.dordetia.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matching helpers for SIP addresses and dialled text.
 */
public class SipUri {

	private static final String SIP_URI_PATTERN = "^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?";

	public static Matcher getMatcher(String regex, String input) {
		return Pattern.compile(regex).matcher(input);
	}

	/**
	 * User part of a SIP address: "sip:1001@host" and "\"Desk\" <sip:1001@host>" give "1001".
	 * Text that is not such an address, or has an empty user part, is returned as given.
	 */
	public static String getSipNumBySipUri(String sipUri) {
		if (sipUri == null) {
			return null;
		}
		Matcher m = getMatcher(SIP_URI_PATTERN, sipUri.trim());
		if (m.matches() && m.group(2) != null && m.group(2).length() > 0) {
			return m.group(2);
		}
		return sipUri;
	}
}
