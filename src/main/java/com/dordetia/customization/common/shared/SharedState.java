/*
 * Static, process-wide fields for the SipPhone, the contact rows, and the latest call number,
 * group and message; all start null.
 */
package com.dordetia.customization.common.shared;

import com.dordetia.sip.lib.SipPhone;

import java.util.ArrayList;

/**
 * Shared values
 */

public class SharedState {

	public static SipPhone phone = null;

	public static ArrayList<String[]> contacts = null;

	public static String lastCallNumber = null;

	public static String lastCallGroup = null;

	public static String lastMessage = null;


}
