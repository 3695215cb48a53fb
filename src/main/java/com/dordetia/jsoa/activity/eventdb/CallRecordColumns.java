/*
 * Holds eight column name strings for call records; _id follows Android's convention for the key
 * column that cursor adapters look for.
 */
package com.dordetia.jsoa.activity.eventdb;

public class CallRecordColumns {
	public static String ID_COLUMN = "_id";
	public static String EVENT_ID_COLUMN = "eventId";
	public static String REPORT_ID_COLUMN = "reportId";
	public static String CALL_SIP_COLUMN = "callSip";
	public static String ANSWER_SIP_COLUMN = "answerSip";
	public static String ANSWER_NAME_COLUMN = "answerName";
	public static String CALL_TYPE_COLUMN = "callType";
	public static String CALL_TIME_COLUMN = "callTime";
}
