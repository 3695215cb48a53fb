package com.dordetia.jsoa.sip.core;

/**
 * Static view of the current calls for the screens: the number, name and start time of the
 * current call, and the call and group states read from the SipSessionController.
 */
public class CallManager {

	/** Remote URI or number of the current call. */
	public static String phoneNum;
	public static String callName;
	/** Wall-clock start of the current call in ms, 0 when no call is up. */
	public static long callStart;

	private static SipSessionController controller() {
		return SipSessionController.getInstance();
	}

	public static boolean isGroupCallActive() {
		return controller().hasGroupCallSetup();
	}

	public static boolean isSingleCallActive() {
		return controller().hasActiveCallSetup();
	}

	public static boolean isVideoActive() {
		return controller().hasVideoCallSetup();
	}

	public static int getCallNumber() {
		return controller().countActiveCalls();
	}

	/** Floor state of the group call (IDLE, HAVE_RIGHT, NO_RIGHT, TALK_APPLYING ...), NONE without one. */
	public static State getGroupState() {
		return controller().getAudioCallState();
	}

	/** Call state of the newest call on the audio channel, NONE without one. */
	public static State getAudioCallState() {
		return controller().getChannelState(SipUtil.AUDIO_CALL);
	}

	public static State getVideoCallState() {
		return controller().getChannelState(SipUtil.VIDEO_CALL);
	}

	public static String getTalkNum() {
		SipSession session = controller().getSipSession();
		return session == null ? "" : session.getTalkNum();
	}

	/** The own account, "" before a session exists. */
	public static String getUserName() {
		SipSession session = controller().getSipSession();
		return session == null ? "" : session.getProfile().getUserName();
	}

	public static String getDefaultGroup() {
		SipSession session = controller().getSipSession();
		return session == null ? "" : session.getDefaultGroup();
	}

	public static String getGroup() {
		SipSession session = controller().getSipSession();
		return session == null ? "" : session.getGroup();
	}

	/** The dynamic groups as "name,num;name,num". */
	public static String getDynamicGroups() {
		SipSession session = controller().getSipSession();
		return session == null ? "" : session.getDynamicGroupsText();
	}
}
