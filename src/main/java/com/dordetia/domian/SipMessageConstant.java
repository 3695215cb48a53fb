package com.dordetia.domian;

/**
 * Keys of the extras that carry a chat partner between the message screens, and the chat open
 * right now.
 */
public class SipMessageConstant {
	/** Extra holding the chat partner's SIP number; senders and readers all use "sender". */
	public static final String FIELD_FROM = "sender";
	/** Extra holding the partner's full name or address (a group's name for group chats). */
	public static final String FIELD_FROM_FULL = "sender_full";
	/** SIP number of the chat shown on screen, "" while none is open. */
	public static String curChatObject = "";
}
