package com.dordetia.jsoa.activity.utils;

import android.content.Context;
import android.provider.CallLog;

import com.dordetia.db.entity.CallLogs;
import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.sip.core.State;

/**
 * Builds the call-log row for a call that just ended. The row belongs to the logged-in account
 * ("phone@server", the key the call-log lists query by).
 */
public class CallLogHelper {

	/**
	 * @param state     the hang-up state: INCOMING_HANG_UP / INCOMING_VIDEO_HANG_UP, or
	 *                  OUTBOUND_HANG_UP / OUTBOUND_VIDEO_HANG_UP
	 * @param callStart ms when the call was answered, 0 when it never was; an incoming call
	 *                  never answered is a missed call (newcall 1)
	 */
	public static CallLogs logValuesForCall(Context context, State state, long callStart, String number, String name) {
		long now = System.currentTimeMillis();
		boolean incoming = state == State.INCOMING_HANG_UP || state == State.INCOMING_VIDEO_HANG_UP;
		int type;
		if (!incoming) {
			type = CallLog.Calls.OUTGOING_TYPE;
		} else if (callStart > 0) {
			type = CallLog.Calls.INCOMING_TYPE;
		} else {
			type = CallLog.Calls.MISSED_TYPE;
		}
		CallLogs callLog = new CallLogs();
		callLog.setName(name);
		callLog.setNumber(number);
		callLog.setDate(callStart > 0 ? callStart : now);
		callLog.setDuration(callStart > 0 ? (now - callStart) / 1000 : 0L);
		callLog.setType(type);
		callLog.setNewcall(type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
		callLog.setSipUrl(BackResult.phone + "@" + BackResult.serverback);
		return callLog;
	}
}
