package com.dordetia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dordetia.db.entity.LocalContacts;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOCAL_CONTACTS".
*/
public class LocalContactsDao extends AbstractDao<LocalContacts, Long> {

    public static final String TABLENAME = "LOCAL_CONTACTS";

    /**
     * Properties of entity LocalContacts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NAME = new Property(1, String.class, "NAME", false, "NAME");
        public final static Property SIPNUMBER = new Property(2, String.class, "SIPNUMBER", false, "SIPNUMBER");
        public final static Property DEPTNAME = new Property(3, String.class, "DEPTNAME", false, "DEPTNAME");
        public final static Property OFFICENAME = new Property(4, String.class, "OFFICENAME", false, "OFFICENAME");
        public final static Property ADDTIME = new Property(5, Long.class, "ADDTIME", false, "ADDTIME");
        public final static Property ADDSIPNUMBER = new Property(6, String.class, "ADDSIPNUMBER", false, "ADDSIPNUMBER");
        public final static Property SERVERID = new Property(7, String.class, "SERVERID", false, "SERVERID");
        public final static Property REMARK = new Property(8, String.class, "REMARK", false, "REMARK");
        public final static Property STATUS = new Property(9, String.class, "STATUS", false, "STATUS");
    };


    public LocalContactsDao(DaoConfig config) {
        super(config);
    }
    
    public LocalContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_CONTACTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: NAME
                "\"SIPNUMBER\" TEXT," + // 2: SIPNUMBER
                "\"DEPTNAME\" TEXT," + // 3: DEPTNAME
                "\"OFFICENAME\" TEXT," + // 4: OFFICENAME
                "\"ADDTIME\" INTEGER," + // 5: ADDTIME
                "\"ADDSIPNUMBER\" TEXT," + // 6: ADDSIPNUMBER
                "\"SERVERID\" TEXT," + // 7: SERVERID
                "\"REMARK\" TEXT," + // 8: REMARK
                "\"STATUS\" TEXT);"); // 9: STATUS
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_CONTACTS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LocalContacts entity) {
        // Null fields are skipped, so their parameters stay NULL after clearBindings.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String NAME = entity.getNAME();
        if (NAME != null) {
            stmt.bindString(2, NAME);
        }
 
        String SIPNUMBER = entity.getSIPNUMBER();
        if (SIPNUMBER != null) {
            stmt.bindString(3, SIPNUMBER);
        }
 
        String DEPTNAME = entity.getDEPTNAME();
        if (DEPTNAME != null) {
            stmt.bindString(4, DEPTNAME);
        }
 
        String OFFICENAME = entity.getOFFICENAME();
        if (OFFICENAME != null) {
            stmt.bindString(5, OFFICENAME);
        }
 
        Long ADDTIME = entity.getADDTIME();
        if (ADDTIME != null) {
            stmt.bindLong(6, ADDTIME);
        }
 
        String ADDSIPNUMBER = entity.getADDSIPNUMBER();
        if (ADDSIPNUMBER != null) {
            stmt.bindString(7, ADDSIPNUMBER);
        }
 
        String SERVERID = entity.getSERVERID();
        if (SERVERID != null) {
            stmt.bindString(8, SERVERID);
        }
 
        String REMARK = entity.getREMARK();
        if (REMARK != null) {
            stmt.bindString(9, REMARK);
        }
 
        String STATUS = entity.getSTATUS();
        if (STATUS != null) {
            stmt.bindString(10, STATUS);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LocalContacts readEntity(Cursor cursor, int offset) {
        LocalContacts entity = new LocalContacts( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // NAME
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // SIPNUMBER
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // DEPTNAME
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // OFFICENAME
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // ADDTIME
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ADDSIPNUMBER
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // SERVERID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // REMARK
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // STATUS
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LocalContacts entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNAME(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSIPNUMBER(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDEPTNAME(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOFFICENAME(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setADDTIME(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setADDSIPNUMBER(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSERVERID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setREMARK(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSTATUS(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LocalContacts entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LocalContacts entity) {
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
