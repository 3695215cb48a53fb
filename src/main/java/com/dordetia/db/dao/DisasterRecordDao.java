package com.dordetia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dordetia.db.entity.DisasterRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DISASTER_RECORD".
*/
public class DisasterRecordDao extends AbstractDao<DisasterRecord, Long> {

    public static final String TABLENAME = "DISASTER_RECORD";

    /**
     * Properties of entity DisasterRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LON = new Property(1, String.class, "LON", false, "LON");
        public final static Property LAT = new Property(2, String.class, "LAT", false, "LAT");
        public final static Property DATETIME = new Property(3, Long.class, "DATETIME", false, "DATETIME");
        public final static Property DESINFO = new Property(4, String.class, "DESINFO", false, "DESINFO");
        public final static Property SIP = new Property(5, String.class, "SIP", false, "SIP");
        public final static Property SERVER = new Property(6, String.class, "SERVER", false, "SERVER");
        public final static Property SERVERID = new Property(7, String.class, "SERVERID", false, "SERVERID");
        public final static Property UPLOADSTATUS = new Property(8, Integer.class, "UPLOADSTATUS", false, "UPLOADSTATUS");
        public final static Property EVENTID = new Property(9, String.class, "EVENTID", false, "EVENTID");
    };


    public DisasterRecordDao(DaoConfig config) {
        super(config);
    }
    
    public DisasterRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DISASTER_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LON\" TEXT," + // 1: LON
                "\"LAT\" TEXT," + // 2: LAT
                "\"DATETIME\" INTEGER," + // 3: DATETIME
                "\"DESINFO\" TEXT," + // 4: DESINFO
                "\"SIP\" TEXT," + // 5: SIP
                "\"SERVER\" TEXT," + // 6: SERVER
                "\"SERVERID\" TEXT," + // 7: SERVERID
                "\"UPLOADSTATUS\" INTEGER," + // 8: UPLOADSTATUS
                "\"EVENTID\" TEXT);"); // 9: EVENTID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISASTER_RECORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DisasterRecord entity) {
        // Null fields are skipped, so their parameters stay NULL after clearBindings.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String LON = entity.getLON();
        if (LON != null) {
            stmt.bindString(2, LON);
        }
 
        String LAT = entity.getLAT();
        if (LAT != null) {
            stmt.bindString(3, LAT);
        }
 
        Long DATETIME = entity.getDATETIME();
        if (DATETIME != null) {
            stmt.bindLong(4, DATETIME);
        }
 
        String DESINFO = entity.getDESINFO();
        if (DESINFO != null) {
            stmt.bindString(5, DESINFO);
        }
 
        String SIP = entity.getSIP();
        if (SIP != null) {
            stmt.bindString(6, SIP);
        }
 
        String SERVER = entity.getSERVER();
        if (SERVER != null) {
            stmt.bindString(7, SERVER);
        }
 
        String SERVERID = entity.getSERVERID();
        if (SERVERID != null) {
            stmt.bindString(8, SERVERID);
        }
 
        Integer UPLOADSTATUS = entity.getUPLOADSTATUS();
        if (UPLOADSTATUS != null) {
            stmt.bindLong(9, UPLOADSTATUS);
        }
 
        String EVENTID = entity.getEVENTID();
        if (EVENTID != null) {
            stmt.bindString(10, EVENTID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DisasterRecord readEntity(Cursor cursor, int offset) {
        DisasterRecord entity = new DisasterRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // LON
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // LAT
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // DATETIME
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // DESINFO
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // SIP
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // SERVER
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // SERVERID
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // UPLOADSTATUS
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // EVENTID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DisasterRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLON(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLAT(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDATETIME(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDESINFO(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSIP(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSERVER(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSERVERID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUPLOADSTATUS(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setEVENTID(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DisasterRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DisasterRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
