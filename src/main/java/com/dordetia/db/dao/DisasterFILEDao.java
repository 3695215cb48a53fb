package com.dordetia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dordetia.db.entity.DisasterFILE;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DISASTER_FILE".
*/
public class DisasterFILEDao extends AbstractDao<DisasterFILE, Long> {

    public static final String TABLENAME = "DISASTER_FILE";

    /**
     * Properties of entity DisasterFILE.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property INFOID = new Property(1, Long.class, "INFOID", false, "INFOID");
        public final static Property FILETYPE = new Property(2, String.class, "FILETYPE", false, "FILETYPE");
        public final static Property FILEPATH = new Property(3, String.class, "FILEPATH", false, "FILEPATH");
        public final static Property FILEPICPATH = new Property(4, String.class, "FILEPICPATH", false, "FILEPICPATH");
        public final static Property TEMPERATURE = new Property(5, String.class, "TEMPERATURE", false, "TEMPERATURE");
        public final static Property STATUS = new Property(6, Integer.class, "STATUS", false, "STATUS");
    };


    public DisasterFILEDao(DaoConfig config) {
        super(config);
    }
    
    public DisasterFILEDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DISASTER_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INFOID\" INTEGER," + // 1: INFOID
                "\"FILETYPE\" TEXT," + // 2: FILETYPE
                "\"FILEPATH\" TEXT," + // 3: FILEPATH
                "\"FILEPICPATH\" TEXT," + // 4: FILEPICPATH
                "\"TEMPERATURE\" TEXT," + // 5: TEMPERATURE
                "\"STATUS\" INTEGER);"); // 6: STATUS
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DISASTER_FILE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DisasterFILE entity) {
        // Null fields are skipped, so their parameters stay NULL after clearBindings.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long INFOID = entity.getINFOID();
        if (INFOID != null) {
            stmt.bindLong(2, INFOID);
        }
 
        String FILETYPE = entity.getFILETYPE();
        if (FILETYPE != null) {
            stmt.bindString(3, FILETYPE);
        }
 
        String FILEPATH = entity.getFILEPATH();
        if (FILEPATH != null) {
            stmt.bindString(4, FILEPATH);
        }
 
        String FILEPICPATH = entity.getFILEPICPATH();
        if (FILEPICPATH != null) {
            stmt.bindString(5, FILEPICPATH);
        }
 
        String TEMPERATURE = entity.getTEMPERATURE();
        if (TEMPERATURE != null) {
            stmt.bindString(6, TEMPERATURE);
        }
 
        Integer STATUS = entity.getSTATUS();
        if (STATUS != null) {
            stmt.bindLong(7, STATUS);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DisasterFILE readEntity(Cursor cursor, int offset) {
        DisasterFILE entity = new DisasterFILE( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // INFOID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // FILETYPE
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // FILEPATH
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // FILEPICPATH
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // TEMPERATURE
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // STATUS
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DisasterFILE entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setINFOID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFILETYPE(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFILEPATH(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFILEPICPATH(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTEMPERATURE(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSTATUS(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DisasterFILE entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DisasterFILE entity) {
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
