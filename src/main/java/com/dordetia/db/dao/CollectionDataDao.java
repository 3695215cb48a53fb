package com.dordetia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dordetia.db.entity.CollectionData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COLLECTION_DATA".
*/
public class CollectionDataDao extends AbstractDao<CollectionData, Void> {

    public static final String TABLENAME = "COLLECTION_DATA";

    /**
     * Properties of entity CollectionData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property FID = new Property(0, String.class, "FID", false, "FID");
        public final static Property ROUTE = new Property(1, String.class, "ROUTE", false, "ROUTE");
        public final static Property STATUS = new Property(2, String.class, "STATUS", false, "STATUS");
        public final static Property FILETYPE = new Property(3, String.class, "FILETYPE", false, "FILETYPE");
    };


    public CollectionDataDao(DaoConfig config) {
        super(config);
    }
    
    public CollectionDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_DATA\" (" + //
                "\"FID\" TEXT," + // 0: FID
                "\"ROUTE\" TEXT," + // 1: ROUTE
                "\"STATUS\" TEXT," + // 2: STATUS
                "\"FILETYPE\" TEXT);"); // 3: FILETYPE
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CollectionData entity) {
        // Null fields are skipped, so their parameters stay NULL after clearBindings.
        stmt.clearBindings();
 
        String FID = entity.getFID();
        if (FID != null) {
            stmt.bindString(1, FID);
        }
 
        String ROUTE = entity.getROUTE();
        if (ROUTE != null) {
            stmt.bindString(2, ROUTE);
        }
 
        String STATUS = entity.getSTATUS();
        if (STATUS != null) {
            stmt.bindString(3, STATUS);
        }
 
        String FILETYPE = entity.getFILETYPE();
        if (FILETYPE != null) {
            stmt.bindString(4, FILETYPE);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // The table has no primary key.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public CollectionData readEntity(Cursor cursor, int offset) {
        CollectionData entity = new CollectionData( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // FID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ROUTE
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // STATUS
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // FILETYPE
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectionData entity, int offset) {
        entity.setFID(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setROUTE(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSTATUS(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFILETYPE(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(CollectionData entity, long rowId) {
        // Without a primary key there is no key to copy back into the entity.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(CollectionData entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
