package com.dordetia.jsoa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordetia.jsoa.activity.eventdb.EventRecord;
import com.dordetia.jsoa.activity.eventdb.FeedbackRecord;

/**
 * Local store of the events ($$000301), event status changes ($$000302) and feedback
 * ($$000303) the server sends. Rows are keyed by the server's eventId / feedbackId in "_id".
 * Call open() before use and close() after.
 */
public class EventDatabase {
	private static final String DATABASE_NAME = "event.db";
	private static final int DATABASE_VERSION = 1;
	public static final String EVENT_TABLE = "event";
	public static final String FEEDBACK_TABLE = "feedback";

	private final EventOpenHelper openHelper;
	private SQLiteDatabase db;

	public EventDatabase(Context context) {
		openHelper = new EventOpenHelper(context);
	}

	public void open() {
		db = openHelper.getWritableDatabase();
	}

	public void close() {
		openHelper.close();
		db = null;
	}

	public Cursor queryEvent(String eventId) {
		return db.query(EVENT_TABLE, null, EventRecord.ID_COLUMN + "=?", new String[] { eventId }, null, null, null);
	}

	public long insertEvent(EventRecord eventRecord) {
		return db.insert(EVENT_TABLE, null, eventRecord.toContentValues());
	}

	public int updateEvent(String eventId, EventRecord eventRecord) {
		ContentValues cv = eventRecord.toContentValues();
		cv.put(EventRecord.ID_COLUMN, eventId);
		return db.update(EVENT_TABLE, cv, EventRecord.ID_COLUMN + "=?", new String[] { eventId });
	}

	public int updateEventStatus(String eventId, String eventSts) {
		ContentValues cv = new ContentValues();
		cv.put(EventRecord.EVENT_STS_COLUMN, eventSts);
		return db.update(EVENT_TABLE, cv, EventRecord.ID_COLUMN + "=?", new String[] { eventId });
	}

	/**
	 * A feedback sent again under the same feedbackId replaces the stored one.
	 */
	public long insertFeedback(FeedbackRecord feedbackRecord) {
		return db.insertWithOnConflict(FEEDBACK_TABLE, null, feedbackRecord.toContentValues(),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static class EventOpenHelper extends SQLiteOpenHelper {

		EventOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createTable(EVENT_TABLE, EventRecord.ID_COLUMN,
					EventRecord.EVENT_NAME_COLUMN, EventRecord.EVENT_CATEGORY_COLUMN,
					EventRecord.EVENT_LEVEL_COLUMN, EventRecord.EVENT_DISTRIBUTION_COLUMN,
					EventRecord.EVENT_AREA_COLUMN, EventRecord.EVENT_START_TIME_COLUMN,
					EventRecord.EVENT_CREATER_COLUMN, EventRecord.EVENT_CREATER_TEL_COLUMN,
					EventRecord.EVENT_DESC_COLUMN, EventRecord.EVENT_HEADER_COLUMN,
					EventRecord.EVENT_CREATE_TIME_COLUMN, EventRecord.EVENT_STS_COLUMN,
					EventRecord.EVENT_CYR_COLUMN, EventRecord.EVENT_UPDATE_COLUMN));
			db.execSQL(createTable(FEEDBACK_TABLE, FeedbackRecord.ID_COLUMN,
					FeedbackRecord.FEEDBACK_NAME_COLUMN, FeedbackRecord.FEEDBACK_CREATER_COLUMN,
					FeedbackRecord.FEEDBACK_CREATER_TEL_COLUMN, FeedbackRecord.FEEDBACK_CONCLUSION_COLUMN,
					FeedbackRecord.FEEDBACK_MSG_DESC_COLUMN, FeedbackRecord.FEEDBACK_HEADER_COLUMN,
					FeedbackRecord.FEEDBACK_DESC_COLUMN, FeedbackRecord.EVENT_ID_COLUMN,
					FeedbackRecord.FEEDBACK_CREATE_TIME_COLUMN, FeedbackRecord.FEEDBACK_STS_COLUMN));
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/**
		 * "CREATE TABLE t (_id TEXT PRIMARY KEY, c1 TEXT, ...)" from the fixed column names.
		 */
		private static String createTable(String table, String idColumn, String... columns) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (").append(idColumn).append(" TEXT PRIMARY KEY");
			for (String column : columns) {
				sql.append(", ").append(column).append(" TEXT");
			}
			return sql.append(")").toString();
		}
	}
}
