/*
 * Holds one event as fifteen strings and turns it into ContentValues keyed by the column name
 * constants declared here, ready for insert or update calls. Fourteen fields have getters, while
 * id is reachable only through toContentValues.
 */
package com.dordetia.jsoa.activity.eventdb;

import android.content.ContentValues;

public class EventRecord {
	/**
	 * Each constant names the column that the matching field is written to in toContentValues, so
	 * changing a value changes where that field lands.
	 */
	public static String ID_COLUMN = "_id";
	public static String EVENT_NAME_COLUMN = "eventName";
	public static String EVENT_CATEGORY_COLUMN = "eventCategory";
	public static String EVENT_LEVEL_COLUMN = "eventLevel";
	public static String EVENT_DISTRIBUTION_COLUMN = "eventDis";
	public static String EVENT_AREA_COLUMN = "eventArea";
	public static String EVENT_START_TIME_COLUMN = "eventStime";
	public static String EVENT_CREATER_COLUMN = "eventCreater";
	public static String EVENT_CREATER_TEL_COLUMN = "eventCreaterTel";
	public static String EVENT_DESC_COLUMN = "eventDesc";
	public static String EVENT_HEADER_COLUMN = "eventHeader";
	public static String EVENT_CREATE_TIME_COLUMN = "eventCtime";
	public static String EVENT_STS_COLUMN = "eventSts";
	public static String EVENT_CYR_COLUMN = "eventCyr";
	public static String EVENT_UPDATE_COLUMN = "eventUpdate";
	
	/**
	 * Every field is set once by the constructor and never changed in this class.
	 */
	private String id;
	private String name;
	private String category;
	private String level;
	private String distribution;
	private String area;
	private String startTime;
	private String creater;
	private String createrTel;
	private String description;
	private String header;
	private String createTime;
	private String status;
	private String cyr;
	private String updateTime;
	
	/**
	 * The arguments are positional and all strings, so swapping two of them still compiles; the
	 * order matches the field list, from id to updateTime.
	 */
	public EventRecord(
			String id,
			String name,
			String category,
			String level,
			String distribution,
			String area,
			String startTime,
			String creater,
			String createrTel,
			String description,
			String header,
			String createTime,
			String status,
			String cyr,
			String updateTime) {
		this.id = id;
		this.name = name;
		this.category = category;
		this.level = level;
		this.distribution = distribution;
		this.area = area;
		this.startTime = startTime;
		this.creater = creater;
		this.createrTel = createrTel;
		this.description = description;
		this.header = header;
		this.createTime = createTime;
		this.status = status;
		this.cyr = cyr;
		this.updateTime = updateTime;
	}
	
	/**
	 * Builds a new ContentValues on each call, with one entry per field and fifteen in total,
	 * including _id. Null fields are put as null values rather than left out.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(ID_COLUMN, this.id);
		cv.put(EVENT_NAME_COLUMN, this.name);
		cv.put(EVENT_CATEGORY_COLUMN, this.category);
		cv.put(EVENT_LEVEL_COLUMN, this.level);
		cv.put(EVENT_DISTRIBUTION_COLUMN, this.distribution);
		cv.put(EVENT_AREA_COLUMN, this.area);
		cv.put(EVENT_START_TIME_COLUMN, this.startTime);
		cv.put(EVENT_CREATER_COLUMN, this.creater);
		cv.put(EVENT_CREATER_TEL_COLUMN, this.createrTel);
		cv.put(EVENT_DESC_COLUMN, this.description);
		cv.put(EVENT_HEADER_COLUMN, this.header);
		cv.put(EVENT_CREATE_TIME_COLUMN, this.createTime);
		cv.put(EVENT_STS_COLUMN, this.status);
		cv.put(EVENT_CYR_COLUMN, this.cyr);
		cv.put(EVENT_UPDATE_COLUMN, this.updateTime);
		return cv;
	}
	
	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getLevel() {
		return level;
	}

	public String getDistribution() {
		return distribution;
	}

	public String getArea() {
		return area;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getCreater() {
		return creater;
	}

	public String getCreaterTel() {
		return createrTel;
	}

	public String getDescription() {
		return description;
	}

	public String getHeader() {
		return header;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getStatus() {
		return status;
	}

	public String getCyr() {
		return cyr;
	}

	public String getUpdateTime() {
		return updateTime;
	}
	
}
