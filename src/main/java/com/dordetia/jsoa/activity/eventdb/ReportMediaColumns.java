/*
 * Holds six column name strings for report media rows, each carrying eventId and reportId columns
 * alongside route, status and mime_type.
 */
package com.dordetia.jsoa.activity.eventdb;

public class ReportMediaColumns {
	public static String ID_COLUMN = "_id";
	public static String EVENT_ID_COLUMN = "eventId";
	public static String REPORT_ID_COLUMN = "reportId";
	public static String ROUTE_COLUMN = "route";
	public static String STATUS_COLUMN = "status";
	public static String MIME_TYPE_COLUMN = "mime_type";
}
