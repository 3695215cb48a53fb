package com.dordetia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordetia.db.dao.CallLogsDao;
import com.dordetia.db.dao.DaoMaster;
import com.dordetia.db.dao.DaoSession;
import com.dordetia.db.dao.DisasterFILEDao;
import com.dordetia.db.dao.DisasterRecordDao;
import com.dordetia.db.dao.LocalContactsDao;
import com.dordetia.db.dao.SipInformationDao;
import com.dordetia.db.entity.CallLogs;
import com.dordetia.db.entity.DisasterFILE;
import com.dordetia.db.entity.DisasterRecord;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.db.entity.SipInformation;
import com.dordetia.domian.BackResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Facade over the greenDAO session. init(Context) opens the database once (MyApplication);
 * getInstance() is null before that.
 */
public class DBHelper {

	private static final String DB_NAME = "sipphone-db";

	/**
	 * Column order of the call-log cursors; the list adapters read by index: 0 _id, 1 name,
	 * 4 duration (s), 5 date (ms), 7 number, 8 call type. 6 is a spare slot.
	 */
	private static final String[] CALL_LOG_COLUMNS = { "_id", "NAME", "NEWCALL", "SIP_URL",
			"DURATION", "DATE", "NULL AS SPARE", "NUMBER", "TYPE" };

	private static volatile DBHelper instance;

	private final SQLiteDatabase db;
	private final DaoSession daoSession;

	private DBHelper(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
		db = helper.getWritableDatabase();
		// No identity cache: rows changed by one query are read fresh by the next.
		daoSession = new DaoMaster(db).newSession(IdentityScopeType.None);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
	}

	public static DBHelper getInstance() {
		return instance;
	}

	// ---------------------------------------------------------------- messages (SIP_INFORMATION)

	/**
	 * Stores one message of the logged-in account. sender is the conversation (peer or group
	 * number), senderGroup the number that wrote it; type 1 received, 2 sent, 5 send failed.
	 */
	public long insertInformation(String sender, String senderGroup, int type, String mimeType,
			String content, long date, boolean encryption, int destroy, int destroyTime,
			int receipt, boolean read, String identityingId, int senderType, String serverMsgId) {
		SipInformation information = new SipInformation(null, sender, senderGroup,
				BackResult.phone, BackResult.serverback, type, mimeType, content,
				String.valueOf(date), encryption, null, destroy, destroyTime, receipt, read,
				identityingId, senderType, serverMsgId, null, null, null);
		return daoSession.getSipInformationDao().insert(information);
	}

	public SipInformation getSipInformationById(long id) {
		return daoSession.getSipInformationDao().load(id);
	}

	public Cursor getInformationById(long id) {
		return daoSession.getSipInformationDao().queryBuilder()
				.where(SipInformationDao.Properties.Id.eq(id)).buildCursor().query();
	}

	/** One conversation, oldest first. */
	public Cursor getAllInformation(String sender) {
		return daoSession.getSipInformationDao().queryBuilder()
				.where(SipInformationDao.Properties.Sender.eq(sender))
				.orderAsc(SipInformationDao.Properties.Date, SipInformationDao.Properties.Id)
				.buildCursor().query();
	}

	/** One conversation, newest first (the first row is the preview). */
	public Cursor getInformationsBySender(String sender) {
		return daoSession.getSipInformationDao().queryBuilder()
				.where(SipInformationDao.Properties.Sender.eq(sender))
				.orderDesc(SipInformationDao.Properties.Date, SipInformationDao.Properties.Id)
				.buildCursor().query();
	}

	public Cursor getInformationsByMimeType(String sender, String mimeType) {
		return daoSession.getSipInformationDao().queryBuilder()
				.where(SipInformationDao.Properties.Sender.eq(sender),
						SipInformationDao.Properties.Mime_type.eq(mimeType))
				.orderDesc(SipInformationDao.Properties.Id).buildCursor().query();
	}

	/**
	 * The conversations of an account, latest first: maps with "sender" and "senderType".
	 */
	public List<Map<String, Object>> getAllSendersByReceiver(String receiver) {
		List<Map<String, Object>> senders = new ArrayList<Map<String, Object>>();
		Cursor cursor = db.rawQuery("SELECT SENDER, SENDER_TYPE FROM " + SipInformationDao.TABLENAME
				+ " WHERE RECEIVER = ? GROUP BY SENDER ORDER BY MAX(_id) DESC",
				new String[] { receiver });
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("sender", cursor.getString(0));
				map.put("senderType", cursor.getInt(1));
				senders.add(map);
			}
		} finally {
			cursor.close();
		}
		return senders;
	}

	public void updateBodyById(long id, String body) {
		SipInformation information = getSipInformationById(id);
		if (information != null) {
			information.setContent(body);
			daoSession.getSipInformationDao().update(information);
		}
	}

	public void updateReadById(long id, boolean read) {
		SipInformation information = getSipInformationById(id);
		if (information != null) {
			information.setRead(read);
			daoSession.getSipInformationDao().update(information);
		}
	}

	/** TYPE becomes the send status (2 sent, 5 failed), STATUS_CODE the SIP answer code. */
	public void updateInformationSendStatus(long id, int sendStatus, int statusCode) {
		SipInformation information = getSipInformationById(id);
		if (information != null) {
			information.setType(sendStatus);
			information.setStatus_code(String.valueOf(statusCode));
			daoSession.getSipInformationDao().update(information);
		}
	}

	/**
	 * Rewrites the MIME_TYPE of a file message as "kind_direction_step_state", keeping the kind
	 * (the part before the first "_"); readers take split("_")[2] as the step.
	 */
	public void updateMimetypeById(long id, String direction, long step, String state) {
		SipInformation information = getSipInformationById(id);
		if (information != null) {
			String mimeType = information.getMime_type();
			String kind = mimeType == null ? "" : mimeType.split("_")[0];
			information.setMime_type(kind + "_" + direction + "_" + step + "_" + state);
			daoSession.getSipInformationDao().update(information);
		}
	}

	public void updateInformationIdentitying(long id, String identityingId) {
		SipInformation information = getSipInformationById(id);
		if (information != null) {
			information.setIdentitying_id(identityingId);
			daoSession.getSipInformationDao().update(information);
		}
	}

	public void updateInformationReceipt(long id, int receipt) {
		SipInformation information = getSipInformationById(id);
		if (information != null) {
			information.setReceipt(receipt);
			daoSession.getSipInformationDao().update(information);
		}
	}

	public void updateInformationDestroy(long id, int destroy, int destroyTime) {
		SipInformation information = getSipInformationById(id);
		if (information != null) {
			information.setDestroy(destroy);
			information.setDestroy_time(destroyTime);
			daoSession.getSipInformationDao().update(information);
		}
	}

	public void deleteInformationById(long id) {
		daoSession.getSipInformationDao().deleteByKey(id);
	}

	public void deleteAllInformationBySender(String sender) {
		daoSession.getSipInformationDao().queryBuilder()
				.where(SipInformationDao.Properties.Sender.eq(sender))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public void deleteAllInformation() {
		daoSession.getSipInformationDao().deleteAll();
	}

	// ---------------------------------------------------------------- call logs

	public long insertCallLog(CallLogs callLog) {
		return daoSession.getCallLogsDao().insert(callLog);
	}

	public CallLogs getCallLogsById(long id) {
		return daoSession.getCallLogsDao().load(id);
	}

	/** The call logs of one account ("phone@server"), newest first, in CALL_LOG_COLUMNS order. */
	public Cursor getCallLogsBySipUrl(String sipUrl) {
		return db.query(CallLogsDao.TABLENAME, CALL_LOG_COLUMNS, "SIP_URL = ?",
				new String[] { sipUrl }, null, null, "DATE DESC, _id DESC");
	}

	/** As above, for one peer, stored as a plain number or inside a sip uri. */
	public Cursor getCallLogsBySipUrl(String sipUrl, String number) {
		return db.query(CallLogsDao.TABLENAME, CALL_LOG_COLUMNS,
				"SIP_URL = ? AND (NUMBER = ? OR NUMBER LIKE ?)",
				new String[] { sipUrl, number, "%sip:" + number + "@%" }, null, null,
				"DATE DESC, _id DESC");
	}

	public void deleteOneCallLog(long id) {
		daoSession.getCallLogsDao().deleteByKey(id);
	}

	public void deleteAllCallLogs() {
		daoSession.getCallLogsDao().deleteAll();
	}

	// ---------------------------------------------------------------- local contacts

	public long insertlocalContacts(LocalContacts localContacts) {
		return daoSession.getLocalContactsDao().insert(localContacts);
	}

	public void insertOrReplaceInTxLocalContacts(List<LocalContacts> localContacts) {
		daoSession.getLocalContactsDao().insertOrReplaceInTx(localContacts);
	}

	public void updateLocalContact(LocalContacts localContacts) {
		daoSession.getLocalContactsDao().update(localContacts);
	}

	public LocalContacts getLocalContactsById(long id) {
		return daoSession.getLocalContactsDao().load(id);
	}

	public LocalContacts getLocalContactsByServerId(long serverId) {
		List<LocalContacts> list = daoSession.getLocalContactsDao().queryBuilder()
				.where(LocalContactsDao.Properties.SERVERID.eq(String.valueOf(serverId)))
				.limit(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every contact the account added, including ones still waiting to be synced. */
	public List<LocalContacts> getLocalContactsByAddSipNumber(String addSipNumber) {
		return daoSession.getLocalContactsDao().queryBuilder()
				.where(LocalContactsDao.Properties.ADDSIPNUMBER.eq(addSipNumber))
				.orderAsc(LocalContactsDao.Properties.Id).list();
	}

	/** The name the account gave this number, or null; contacts marked for deletion are skipped. */
	public String getSipNameBySipNum(String sipNum, String addSipNumber) {
		LocalContactsDao dao = daoSession.getLocalContactsDao();
		QueryBuilder<LocalContacts> builder = dao.queryBuilder();
		List<LocalContacts> list = builder
				.where(LocalContactsDao.Properties.SIPNUMBER.eq(sipNum),
						LocalContactsDao.Properties.ADDSIPNUMBER.eq(addSipNumber),
						builder.or(LocalContactsDao.Properties.STATUS.isNull(),
								LocalContactsDao.Properties.STATUS.notEq("delcontact")))
				.limit(1).list();
		return list.isEmpty() ? null : list.get(0).getNAME();
	}

	public void updateLocalContactsServerIdById(long id, String serverId) {
		LocalContacts localContacts = getLocalContactsById(id);
		if (localContacts != null) {
			localContacts.setSERVERID(serverId);
			daoSession.getLocalContactsDao().update(localContacts);
		}
	}

	public void updateLocalContactsStatusById(long id, String status) {
		LocalContacts localContacts = getLocalContactsById(id);
		if (localContacts != null) {
			localContacts.setSTATUS(status);
			daoSession.getLocalContactsDao().update(localContacts);
		}
	}

	public void deleteLocalContactsById(long id) {
		daoSession.getLocalContactsDao().deleteByKey(id);
	}

	/**
	 * Drops the account's contacts that are in step with the server (before the server list is
	 * stored again); rows with a local add, edit or delete still to send are kept.
	 */
	public void deleteLocalContacts(String addSipNumber) {
		LocalContactsDao dao = daoSession.getLocalContactsDao();
		QueryBuilder<LocalContacts> builder = dao.queryBuilder();
		builder.where(LocalContactsDao.Properties.ADDSIPNUMBER.eq(addSipNumber),
				builder.or(LocalContactsDao.Properties.STATUS.isNull(),
						LocalContactsDao.Properties.STATUS.eq("success")))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	// ---------------------------------------------------------------- disaster records and files

	/**
	 * Upload status: 0 saved, 1 uploaded, 2 waiting in the video service, 3 video uploaded.
	 */
	public long insertDisasterRecord(String lon, String lat, long dateTime, String desInfo,
			String sip, String server, int uploadStatus, String eventId) {
		DisasterRecord record = new DisasterRecord(null, lon, lat, dateTime, desInfo, sip,
				server, null, uploadStatus, eventId);
		return daoSession.getDisasterRecordDao().insert(record);
	}

	public long insertDisasterRecord(String lon, String lat, long dateTime, String desInfo,
			String sip, String server, int uploadStatus) {
		return insertDisasterRecord(lon, lat, dateTime, desInfo, sip, server, uploadStatus, null);
	}

	public void updateDisasterRecord(DisasterRecord record) {
		daoSession.getDisasterRecordDao().update(record);
	}

	public void updateDisasterState(long id, int uploadStatus) {
		DisasterRecord record = getDisasterRecordById(id);
		if (record != null) {
			record.setUPLOADSTATUS(uploadStatus);
			daoSession.getDisasterRecordDao().update(record);
		}
	}

	public DisasterRecord getDisasterRecordById(long id) {
		return daoSession.getDisasterRecordDao().load(id);
	}

	public DisasterRecord getDisasterRecordByEventId(String eventId) {
		List<DisasterRecord> list = daoSession.getDisasterRecordDao().queryBuilder()
				.where(DisasterRecordDao.Properties.EVENTID.eq(eventId))
				.orderDesc(DisasterRecordDao.Properties.Id).limit(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	/** The records of one account, newest first (columns _id, UPLOADSTATUS, DESINFO, DATETIME...). */
	public Cursor getAllDisasterRecordBySip(String sip, String server) {
		return daoSession.getDisasterRecordDao().queryBuilder()
				.where(DisasterRecordDao.Properties.SIP.eq(sip),
						DisasterRecordDao.Properties.SERVER.eq(server))
				.orderDesc(DisasterRecordDao.Properties.DATETIME, DisasterRecordDao.Properties.Id)
				.buildCursor().query();
	}

	public void deleteDisasterById(long id) {
		daoSession.getDisasterRecordDao().deleteByKey(id);
	}

	public void deleteDisasterByUploadStatus(int uploadStatus) {
		daoSession.getDisasterRecordDao().queryBuilder()
				.where(DisasterRecordDao.Properties.UPLOADSTATUS.eq(uploadStatus))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public long insertDisasterFile(long infoId, String fileType, String filePath,
			String filePicPath, String temperature, int status) {
		DisasterFILE file = new DisasterFILE(null, infoId, fileType, filePath, filePicPath,
				temperature, status);
		return daoSession.getDisasterFILEDao().insert(file);
	}

	public void updateDisasterFILE(DisasterFILE file) {
		daoSession.getDisasterFILEDao().update(file);
	}

	public List<DisasterFILE> getFilesByDisasterId(long infoId) {
		return daoSession.getDisasterFILEDao().queryBuilder()
				.where(DisasterFILEDao.Properties.INFOID.eq(infoId))
				.orderAsc(DisasterFILEDao.Properties.Id).list();
	}

	public void deleteFilesByDisasterId(long infoId) {
		daoSession.getDisasterFILEDao().queryBuilder()
				.where(DisasterFILEDao.Properties.INFOID.eq(infoId))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * The stored file with this path, or null. The report page stores the type without "/*"
	 * ("picture") while lookups pass CommonUtil.getMIMEType ("picture/*"), so both forms match.
	 */
	public DisasterFILE hasDisasterFile(String fileType, String filePath) {
		List<DisasterFILE> list = daoSession.getDisasterFILEDao().queryBuilder()
				.where(DisasterFILEDao.Properties.FILEPATH.eq(filePath),
						DisasterFILEDao.Properties.FILETYPE.in(fileType, fileType.replace("/*", "")))
				.limit(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	// ---------------------------------------------------------------- all

	/** Empties every table (the app reset). */
	public void deleteAllDB() {
		daoSession.getSipInformationDao().deleteAll();
		daoSession.getCollectionRecordDao().deleteAll();
		daoSession.getCollectionDataDao().deleteAll();
		daoSession.getDisasterRecordDao().deleteAll();
		daoSession.getDisasterFILEDao().deleteAll();
		daoSession.getLocalContactsDao().deleteAll();
		daoSession.getCallLogsDao().deleteAll();
	}
}
