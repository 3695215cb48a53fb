package com.dordetia.jsoa.activity.eventdb;

import android.content.ContentValues;

public class FeedbackRecord {
	public static String ID_COLUMN = "_id";
	public static String FEEDBACK_NAME_COLUMN = "feedbackName";
	public static String FEEDBACK_CREATER_COLUMN = "feedbackCreater";
	public static String FEEDBACK_CREATER_TEL_COLUMN = "feedbackCreaterTel";
	public static String FEEDBACK_CONCLUSION_COLUMN = "feedbackConclusion";
	public static String FEEDBACK_MSG_DESC_COLUMN = "feedbackMsgDesc";
	public static String FEEDBACK_HEADER_COLUMN = "feedbackHeader";
	public static String FEEDBACK_DESC_COLUMN = "feedbackDesc";
	public static String EVENT_ID_COLUMN = "eventId";
	public static String FEEDBACK_CREATE_TIME_COLUMN = "feedbackCtime";
	public static String FEEDBACK_STS_COLUMN = "feedbackSts";

	private String id;
	private String name;
	private String creater;
	private String createrTel;
	private String conclusion;
	private String msgDescription;
	private String header;
	private String description;
	private String eventId;
	private String createTime;
	private String status;

	public FeedbackRecord(
			String id,
			String name,
			String creater,
			String createrTel,
			String conclusion,
			String msgDescription,
			String header,
			String description,
			String eventId,
			String createTime,
			String status) {
		this.id = id;
		this.name = name;
		this.creater = creater;
		this.createrTel = createrTel;
		this.conclusion = conclusion;
		this.msgDescription = msgDescription;
		this.header = header;
		this.description = description;
		this.eventId = eventId;
		this.createTime = createTime;
		this.status = status;
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(ID_COLUMN, this.id);
		cv.put(FEEDBACK_NAME_COLUMN, this.name);
		cv.put(FEEDBACK_CREATER_COLUMN, this.creater);
		cv.put(FEEDBACK_CREATER_TEL_COLUMN, this.createrTel);
		cv.put(FEEDBACK_CONCLUSION_COLUMN, this.conclusion);
		cv.put(FEEDBACK_MSG_DESC_COLUMN, this.msgDescription);
		cv.put(FEEDBACK_HEADER_COLUMN, this.header);
		cv.put(FEEDBACK_DESC_COLUMN, this.description);
		cv.put(EVENT_ID_COLUMN, this.eventId);
		cv.put(FEEDBACK_CREATE_TIME_COLUMN, this.createTime);
		cv.put(FEEDBACK_STS_COLUMN, this.status);
		return cv;
	}

}
