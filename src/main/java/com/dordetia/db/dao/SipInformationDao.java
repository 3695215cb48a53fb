/*
 * Maps SipInformation objects to rows of the SIP_INFORMATION SQLite table for the greenDAO
 * AbstractDao base class. createTable and dropTable manage the schema. On writes, bindValues
 * copies entity fields into a prepared statement; after an insert, updateKeyAfterInsert stores the
 * new row id back on the entity. On reads, readEntity and readKey pull columns from a cursor. All
 * of these share one column order: a property's ordinal equals its CREATE TABLE position, its
 * cursor position relative to offset, and its statement parameter index minus one.
 */
package com.dordetia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dordetia.db.entity.SipInformation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SIP_INFORMATION".
*/
public class SipInformationDao extends AbstractDao<SipInformation, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, or the DAO and the schema
     * drift apart.
     */
    public static final String TABLENAME = "SIP_INFORMATION";

    /**
     * Properties of entity SipInformation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used in readEntity (offset + ordinal)
         * and bindValues (ordinal + 1). The true flag marks Id as the primary key, stored in the
         * "_id" column. Reordering or inserting a property means renumbering all three places
         * together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sender = new Property(1, String.class, "sender", false, "SENDER");
        public final static Property Sender_group = new Property(2, String.class, "sender_group", false, "SENDER_GROUP");
        public final static Property Receiver = new Property(3, String.class, "receiver", false, "RECEIVER");
        public final static Property Server = new Property(4, String.class, "server", false, "SERVER");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property Mime_type = new Property(6, String.class, "mime_type", false, "MIME_TYPE");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property Date = new Property(8, String.class, "date", false, "DATE");
        /**
         * Encryption and Read are Boolean in Java but INTEGER columns, written as 1 or 0 and read
         * back as non-zero.
         */
        public final static Property Encryption = new Property(9, Boolean.class, "encryption", false, "ENCRYPTION");
        public final static Property Encryption_algorithm = new Property(10, String.class, "encryption_algorithm", false, "ENCRYPTION_ALGORITHM");
        public final static Property Destroy = new Property(11, Integer.class, "destroy", false, "DESTROY");
        public final static Property Destroy_time = new Property(12, Integer.class, "destroy_time", false, "DESTROY_TIME");
        public final static Property Receipt = new Property(13, Integer.class, "receipt", false, "RECEIPT");
        public final static Property Read = new Property(14, Boolean.class, "read", false, "READ");
        public final static Property Identitying_id = new Property(15, String.class, "identitying_id", false, "IDENTITYING_ID");
        public final static Property Sender_type = new Property(16, Integer.class, "sender_type", false, "SENDER_TYPE");
        public final static Property Server_msg_id = new Property(17, String.class, "server_msg_id", false, "SERVER_MSG_ID");
        public final static Property Status_code = new Property(18, String.class, "status_code", false, "STATUS_CODE");
        public final static Property SmsExtension = new Property(19, String.class, "smsExtension", false, "SMS_EXTENSION");
        public final static Property OfflineSmsStatus = new Property(20, Integer.class, "offlineSmsStatus", false, "OFFLINE_SMS_STATUS");
    }


    /**
     * Builds the DAO with no session; the base class receives only the table configuration.
     */
    public SipInformationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware variant; the session is passed straight to AbstractDao.
     */
    public SipInformationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true gives "IF NOT EXISTS ", so calling this on a database that already has
        // the table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SENDER, RECEIVER and SERVER are NOT NULL, which is why bindValues and readEntity handle
        // those three without null checks; every other column may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SIP_INFORMATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SENDER\" TEXT NOT NULL ," + // 1: sender
                "\"SENDER_GROUP\" TEXT," + // 2: sender_group
                "\"RECEIVER\" TEXT NOT NULL ," + // 3: receiver
                "\"SERVER\" TEXT NOT NULL ," + // 4: server
                "\"TYPE\" INTEGER," + // 5: type
                "\"MIME_TYPE\" TEXT," + // 6: mime_type
                "\"CONTENT\" TEXT," + // 7: content
                "\"DATE\" TEXT," + // 8: date
                "\"ENCRYPTION\" INTEGER," + // 9: encryption
                "\"ENCRYPTION_ALGORITHM\" TEXT," + // 10: encryption_algorithm
                "\"DESTROY\" INTEGER," + // 11: destroy
                "\"DESTROY_TIME\" INTEGER," + // 12: destroy_time
                "\"RECEIPT\" INTEGER," + // 13: receipt
                "\"READ\" INTEGER," + // 14: read
                "\"IDENTITYING_ID\" TEXT," + // 15: identitying_id
                "\"SENDER_TYPE\" INTEGER," + // 16: sender_type
                "\"SERVER_MSG_ID\" TEXT," + // 17: server_msg_id
                "\"STATUS_CODE\" TEXT," + // 18: status_code
                "\"SMS_EXTENSION\" TEXT," + // 19: smsExtension
                "\"OFFLINE_SMS_STATUS\" INTEGER);"); // 20: offlineSmsStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true adds "IF EXISTS " so dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIP_INFORMATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SipInformation entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Clearing first makes every skipped parameter NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so the AUTOINCREMENT primary key gets a fresh row
        // id from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // No null check here: the entity must carry a sender, matching the NOT NULL column.
        stmt.bindString(2, entity.getSender());
 
        String sender_group = entity.getSender_group();
        if (sender_group != null) {
            stmt.bindString(3, sender_group);
        }
        // Receiver and server, like sender, are bound unconditionally and so must be non-null.
        stmt.bindString(4, entity.getReceiver());
        stmt.bindString(5, entity.getServer());
 
        // Nullable fields follow one pattern: bind when present, otherwise leave the cleared
        // parameter as NULL.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        String mime_type = entity.getMime_type();
        if (mime_type != null) {
            stmt.bindString(7, mime_type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(9, date);
        }
 
        Boolean encryption = entity.getEncryption();
        if (encryption != null) {
            // A Boolean becomes 1L or 0L; for example, true is stored as 1 and read back in
            // readEntity as getShort(...) != 0, so true again.
            stmt.bindLong(10, encryption ? 1L: 0L);
        }
 
        String encryption_algorithm = entity.getEncryption_algorithm();
        if (encryption_algorithm != null) {
            stmt.bindString(11, encryption_algorithm);
        }
 
        Integer destroy = entity.getDestroy();
        if (destroy != null) {
            stmt.bindLong(12, destroy);
        }
 
        Integer destroy_time = entity.getDestroy_time();
        if (destroy_time != null) {
            stmt.bindLong(13, destroy_time);
        }
 
        Integer receipt = entity.getReceipt();
        if (receipt != null) {
            stmt.bindLong(14, receipt);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // Same 1/0 encoding as encryption, for the READ column.
            stmt.bindLong(15, read ? 1L: 0L);
        }
 
        String identitying_id = entity.getIdentitying_id();
        if (identitying_id != null) {
            stmt.bindString(16, identitying_id);
        }
 
        Integer sender_type = entity.getSender_type();
        if (sender_type != null) {
            stmt.bindLong(17, sender_type);
        }
 
        String server_msg_id = entity.getServer_msg_id();
        if (server_msg_id != null) {
            stmt.bindString(18, server_msg_id);
        }
 
        String status_code = entity.getStatus_code();
        if (status_code != null) {
            stmt.bindString(19, status_code);
        }
 
        String smsExtension = entity.getSmsExtension();
        if (smsExtension != null) {
            stmt.bindString(20, smsExtension);
        }
 
        Integer offlineSmsStatus = entity.getOfflineSmsStatus();
        if (offlineSmsStatus != null) {
            // Parameter 21 is ordinal 20 plus one, the last column in the table.
            stmt.bindLong(21, offlineSmsStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; offset lets that block start later
        // in a cursor that also holds other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SipInformation readEntity(Cursor cursor, int offset) {
        // Arguments follow the SipInformation constructor's order, which must track the column
        // ordinals. For example, with offset 3 the content column is read at index 10. Nullable
        // columns are guarded by isNull so NULL becomes a Java null rather than 0 or false.
        SipInformation entity = new SipInformation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // sender
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sender_group
            cursor.getString(offset + 3), // receiver
            cursor.getString(offset + 4), // server
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mime_type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // date
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // encryption
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // encryption_algorithm
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // destroy
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // destroy_time
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // receipt
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // read
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // identitying_id
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // sender_type
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // server_msg_id
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // status_code
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // smsExtension
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20) // offlineSmsStatus
        );
        // A new instance is returned on every call; the overload below refills an existing one
        // instead.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SipInformation entity, int offset) {
        // Refills the given entity in place using the same offset mapping as the constructor path,
        // so the two readEntity methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSender(cursor.getString(offset + 1));
        entity.setSender_group(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReceiver(cursor.getString(offset + 3));
        entity.setServer(cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMime_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Only zero maps to false; any other stored integer reads as true.
        entity.setEncryption(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setEncryption_algorithm(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDestroy(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDestroy_time(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setReceipt(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setRead(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setIdentitying_id(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSender_type(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setServer_msg_id(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setStatus_code(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSmsExtension(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOfflineSmsStatus(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SipInformation entity, long rowId) {
        // The SQLite row id from the insert becomes the entity's id; for example, rowId 42 sets id
        // 42 and is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SipInformation entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to run updates against existing rows.
        return true;
    }

}
