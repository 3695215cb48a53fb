/*
 * Maps CollectionRecord entities to rows of the COLLECTION_RECORD SQLite table for greenDAO, which
 * calls these overrides when it saves, loads and caches records. The Properties list, the CREATE
 * TABLE column list, the bind indexes in bindValues and the cursor offsets in both readEntity
 * methods all follow one column order, ordinal 0 to 26, so adding, removing or reordering a column
 * means changing all four together. The key is the text column FID, supplied by the entity and not
 * generated, so the key methods all return it and the insert row id is unused.
 */
package com.dordetia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dordetia.db.entity.CollectionRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COLLECTION_RECORD".
*/
public class CollectionRecordDao extends AbstractDao<CollectionRecord, String> {

    /**
     * Table name for this DAO; createTable and dropTable repeat the same name as a literal inside
     * their SQL, so a rename must change those strings too.
     */
    public static final String TABLENAME = "COLLECTION_RECORD";

    /**
     * Properties of entity CollectionRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name, and
         * only FID sets the flag. The ordinal is the column's position: bindValues binds the
         * column at ordinal plus one and readEntity reads it at offset plus ordinal.
         */
        public final static Property FID = new Property(0, String.class, "FID", true, "FID");
        public final static Property FFULLDETAILKEYWORDS = new Property(1, String.class, "FFULLDETAILKEYWORDS", false, "FFULLDETAILKEYWORDS");
        /**
         * Integer-typed properties (FTOPUBLIC, FAUDITSTATE, FEMERGENDEGREE, FCLUEKKD, FFILESTATE)
         * map to INTEGER columns and are written with bindLong and read with getInt; the other 22,
         * FID included, are TEXT columns handled as strings.
         */
        public final static Property FTOPUBLIC = new Property(2, Integer.class, "FTOPUBLIC", false, "FTOPUBLIC");
        public final static Property FUPLOADERID = new Property(3, String.class, "FUPLOADERID", false, "FUPLOADERID");
        public final static Property FUPLOADORGID = new Property(4, String.class, "FUPLOADORGID", false, "FUPLOADORGID");
        public final static Property FENGAGEORGID = new Property(5, String.class, "FENGAGEORGID", false, "FENGAGEORGID");
        public final static Property FCALLTIME = new Property(6, String.class, "FCALLTIME", false, "FCALLTIME");
        public final static Property FAUDITSTATE = new Property(7, Integer.class, "FAUDITSTATE", false, "FAUDITSTATE");
        public final static Property FCASEDETAIL = new Property(8, String.class, "FCASEDETAIL", false, "FCASEDETAIL");
        public final static Property FDETAILPLACE = new Property(9, String.class, "FDETAILPLACE", false, "FDETAILPLACE");
        public final static Property FLONGITUDE = new Property(10, String.class, "FLONGITUDE", false, "FLONGITUDE");
        public final static Property FLATITUDE = new Property(11, String.class, "FLATITUDE", false, "FLATITUDE");
        public final static Property FEMERGENDEGREE = new Property(12, Integer.class, "FEMERGENDEGREE", false, "FEMERGENDEGREE");
        public final static Property FINPUTTIME = new Property(13, String.class, "FINPUTTIME", false, "FINPUTTIME");
        public final static Property FINPUTORGID = new Property(14, String.class, "FINPUTORGID", false, "FINPUTORGID");
        public final static Property FHAPPENTIME = new Property(15, String.class, "FHAPPENTIME", false, "FHAPPENTIME");
        public final static Property FMONEYDAMAGE = new Property(16, String.class, "FMONEYDAMAGE", false, "FMONEYDAMAGE");
        public final static Property FHAPPENINGDOER = new Property(17, String.class, "FHAPPENINGDOER", false, "FHAPPENINGDOER");
        public final static Property FSTARTREASON = new Property(18, String.class, "FSTARTREASON", false, "FSTARTREASON");
        public final static Property FRELATEDPERSONCOUNT = new Property(19, String.class, "FRELATEDPERSONCOUNT", false, "FRELATEDPERSONCOUNT");
        public final static Property FCLUEKKD = new Property(20, Integer.class, "FCLUEKKD", false, "FCLUEKKD");
        public final static Property FCLUENO = new Property(21, String.class, "FCLUENO", false, "FCLUENO");
        public final static Property FISRELATEDWZ = new Property(22, String.class, "FISRELATEDWZ", false, "FISRELATEDWZ");
        public final static Property FNAME = new Property(23, String.class, "FNAME", false, "FNAME");
        public final static Property FCREATETIME = new Property(24, String.class, "FCREATETIME", false, "FCREATETIME");
        public final static Property FLASTUPDATEDTIME = new Property(25, String.class, "FLASTUPDATEDTIME", false, "FLASTUPDATEDTIME");
        /**
         * The last ordinal is 26, so a row has 27 columns and the highest bind index in bindValues
         * is 27.
         */
        public final static Property FFILESTATE = new Property(26, Integer.class, "FFILESTATE", false, "FFILESTATE");
    };


    /**
     * Builds the DAO from a config alone, with no session attached.
     */
    public CollectionRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Form used by DaoSession, which passes its own cloned config and itself.
     */
    public CollectionRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the keyword apart from the quoted table name; with false,
        // SQLite raises an error if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals. FID is declared NOT NULL as well
        // as PRIMARY KEY, so SQLite rejects a row without an FID.
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_RECORD\" (" + //
                "\"FID\" TEXT PRIMARY KEY NOT NULL ," + // 0: FID
                "\"FFULLDETAILKEYWORDS\" TEXT," + // 1: FFULLDETAILKEYWORDS
                "\"FTOPUBLIC\" INTEGER," + // 2: FTOPUBLIC
                "\"FUPLOADERID\" TEXT," + // 3: FUPLOADERID
                "\"FUPLOADORGID\" TEXT," + // 4: FUPLOADORGID
                "\"FENGAGEORGID\" TEXT," + // 5: FENGAGEORGID
                "\"FCALLTIME\" TEXT," + // 6: FCALLTIME
                "\"FAUDITSTATE\" INTEGER," + // 7: FAUDITSTATE
                "\"FCASEDETAIL\" TEXT," + // 8: FCASEDETAIL
                "\"FDETAILPLACE\" TEXT," + // 9: FDETAILPLACE
                "\"FLONGITUDE\" TEXT," + // 10: FLONGITUDE
                "\"FLATITUDE\" TEXT," + // 11: FLATITUDE
                "\"FEMERGENDEGREE\" INTEGER," + // 12: FEMERGENDEGREE
                "\"FINPUTTIME\" TEXT," + // 13: FINPUTTIME
                "\"FINPUTORGID\" TEXT," + // 14: FINPUTORGID
                "\"FHAPPENTIME\" TEXT," + // 15: FHAPPENTIME
                "\"FMONEYDAMAGE\" TEXT," + // 16: FMONEYDAMAGE
                "\"FHAPPENINGDOER\" TEXT," + // 17: FHAPPENINGDOER
                "\"FSTARTREASON\" TEXT," + // 18: FSTARTREASON
                "\"FRELATEDPERSONCOUNT\" TEXT," + // 19: FRELATEDPERSONCOUNT
                "\"FCLUEKKD\" INTEGER," + // 20: FCLUEKKD
                "\"FCLUENO\" TEXT," + // 21: FCLUENO
                "\"FISRELATEDWZ\" TEXT," + // 22: FISRELATEDWZ
                "\"FNAME\" TEXT," + // 23: FNAME
                "\"FCREATETIME\" TEXT," + // 24: FCREATETIME
                "\"FLASTUPDATEDTIME\" TEXT," + // 25: FLASTUPDATEDTIME
                "\"FFILESTATE\" INTEGER);"); // 26: FFILESTATE
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQLite error instead
        // of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * Fills a compiled insert or update statement from the entity, one parameter per column in
     * ordinal order; SQLite parameters are 1-based, so the column with ordinal n is bound at index
     * n+1.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, CollectionRecord entity) {
        // A compiled statement may be reused across entities, so earlier values are cleared first;
        // a field skipped below because it is null then stays unbound, which SQLite stores as
        // NULL.
        stmt.clearBindings();
 
        // FID is bound with no null check, and Android's bindString rejects null with an
        // IllegalArgumentException, so every entity must carry an FID before it is saved.
        stmt.bindString(1, entity.getFID());
 
        // Each optional field follows this pattern: read the getter once, bind only when non-null.
        // For example, a record with FFULLDETAILKEYWORDS null and FTOPUBLIC 1 leaves index 2
        // unbound, so NULL, and binds 1 at index 3.
        String FFULLDETAILKEYWORDS = entity.getFFULLDETAILKEYWORDS();
        if (FFULLDETAILKEYWORDS != null) {
            stmt.bindString(2, FFULLDETAILKEYWORDS);
        }
 
        Integer FTOPUBLIC = entity.getFTOPUBLIC();
        if (FTOPUBLIC != null) {
            // The Integer is unboxed and widened to long for bindLong.
            stmt.bindLong(3, FTOPUBLIC);
        }
 
        String FUPLOADERID = entity.getFUPLOADERID();
        if (FUPLOADERID != null) {
            stmt.bindString(4, FUPLOADERID);
        }
 
        String FUPLOADORGID = entity.getFUPLOADORGID();
        if (FUPLOADORGID != null) {
            stmt.bindString(5, FUPLOADORGID);
        }
 
        String FENGAGEORGID = entity.getFENGAGEORGID();
        if (FENGAGEORGID != null) {
            stmt.bindString(6, FENGAGEORGID);
        }
 
        String FCALLTIME = entity.getFCALLTIME();
        if (FCALLTIME != null) {
            stmt.bindString(7, FCALLTIME);
        }
 
        Integer FAUDITSTATE = entity.getFAUDITSTATE();
        if (FAUDITSTATE != null) {
            stmt.bindLong(8, FAUDITSTATE);
        }
 
        String FCASEDETAIL = entity.getFCASEDETAIL();
        if (FCASEDETAIL != null) {
            stmt.bindString(9, FCASEDETAIL);
        }
 
        String FDETAILPLACE = entity.getFDETAILPLACE();
        if (FDETAILPLACE != null) {
            stmt.bindString(10, FDETAILPLACE);
        }
 
        String FLONGITUDE = entity.getFLONGITUDE();
        if (FLONGITUDE != null) {
            stmt.bindString(11, FLONGITUDE);
        }
 
        String FLATITUDE = entity.getFLATITUDE();
        if (FLATITUDE != null) {
            stmt.bindString(12, FLATITUDE);
        }
 
        Integer FEMERGENDEGREE = entity.getFEMERGENDEGREE();
        if (FEMERGENDEGREE != null) {
            stmt.bindLong(13, FEMERGENDEGREE);
        }
 
        String FINPUTTIME = entity.getFINPUTTIME();
        if (FINPUTTIME != null) {
            stmt.bindString(14, FINPUTTIME);
        }
 
        String FINPUTORGID = entity.getFINPUTORGID();
        if (FINPUTORGID != null) {
            stmt.bindString(15, FINPUTORGID);
        }
 
        String FHAPPENTIME = entity.getFHAPPENTIME();
        if (FHAPPENTIME != null) {
            stmt.bindString(16, FHAPPENTIME);
        }
 
        String FMONEYDAMAGE = entity.getFMONEYDAMAGE();
        if (FMONEYDAMAGE != null) {
            stmt.bindString(17, FMONEYDAMAGE);
        }
 
        String FHAPPENINGDOER = entity.getFHAPPENINGDOER();
        if (FHAPPENINGDOER != null) {
            stmt.bindString(18, FHAPPENINGDOER);
        }
 
        String FSTARTREASON = entity.getFSTARTREASON();
        if (FSTARTREASON != null) {
            stmt.bindString(19, FSTARTREASON);
        }
 
        String FRELATEDPERSONCOUNT = entity.getFRELATEDPERSONCOUNT();
        if (FRELATEDPERSONCOUNT != null) {
            stmt.bindString(20, FRELATEDPERSONCOUNT);
        }
 
        Integer FCLUEKKD = entity.getFCLUEKKD();
        if (FCLUEKKD != null) {
            stmt.bindLong(21, FCLUEKKD);
        }
 
        String FCLUENO = entity.getFCLUENO();
        if (FCLUENO != null) {
            stmt.bindString(22, FCLUENO);
        }
 
        String FISRELATEDWZ = entity.getFISRELATEDWZ();
        if (FISRELATEDWZ != null) {
            stmt.bindString(23, FISRELATEDWZ);
        }
 
        String FNAME = entity.getFNAME();
        if (FNAME != null) {
            stmt.bindString(24, FNAME);
        }
 
        String FCREATETIME = entity.getFCREATETIME();
        if (FCREATETIME != null) {
            stmt.bindString(25, FCREATETIME);
        }
 
        String FLASTUPDATEDTIME = entity.getFLASTUPDATEDTIME();
        if (FLASTUPDATEDTIME != null) {
            stmt.bindString(26, FLASTUPDATEDTIME);
        }
 
        // Last column: FFILESTATE has ordinal 26, so it binds at index 27.
        Integer FFILESTATE = entity.getFFILESTATE();
        if (FFILESTATE != null) {
            stmt.bindLong(27, FFILESTATE);
        }
    }

    /**
     * Returns the key straight from the cursor without building an entity; the key is the first
     * column of this entity's block, at offset plus zero.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CollectionRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 27 columns starting at offset, in the constructor's
        // argument order. The offset lets this entity's columns sit after another table's in a
        // joined row: with offset 27, FID comes from column 27 and FFILESTATE from column 53.
        CollectionRecord entity = new CollectionRecord( //
            cursor.getString(offset + 0), // FID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // FFULLDETAILKEYWORDS
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // FTOPUBLIC
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // FUPLOADERID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // FUPLOADORGID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // FENGAGEORGID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // FCALLTIME
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // FAUDITSTATE
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // FCASEDETAIL
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // FDETAILPLACE
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // FLONGITUDE
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // FLATITUDE
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // FEMERGENDEGREE
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // FINPUTTIME
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // FINPUTORGID
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // FHAPPENTIME
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // FMONEYDAMAGE
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // FHAPPENINGDOER
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // FSTARTREASON
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // FRELATEDPERSONCOUNT
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // FCLUEKKD
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // FCLUENO
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // FISRELATEDWZ
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // FNAME
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // FCREATETIME
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // FLASTUPDATEDTIME
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26) // FFILESTATE
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CollectionRecord entity, int offset) {
        // Overwrites every field of an existing instance from the same 27 columns; FID is read
        // without an isNull check because the column is NOT NULL.
        entity.setFID(cursor.getString(offset + 0));
        // A NULL column sets the field to null, clearing any earlier value instead of keeping it.
        entity.setFFULLDETAILKEYWORDS(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The isNull check matters most for Integer fields: getInt cannot return null, so without
        // the check a NULL column could never load as null.
        entity.setFTOPUBLIC(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setFUPLOADERID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFUPLOADORGID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFENGAGEORGID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFCALLTIME(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFAUDITSTATE(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setFCASEDETAIL(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFDETAILPLACE(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFLONGITUDE(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFLATITUDE(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFEMERGENDEGREE(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setFINPUTTIME(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFINPUTORGID(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFHAPPENTIME(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFMONEYDAMAGE(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFHAPPENINGDOER(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setFSTARTREASON(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFRELATEDPERSONCOUNT(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFCLUEKKD(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setFCLUENO(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFISRELATEDWZ(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setFNAME(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setFCREATETIME(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setFLASTUPDATEDTIME(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setFFILESTATE(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CollectionRecord entity, long rowId) {
        // The key is the entity's own FID, so the SQLite rowId from the insert is ignored and the
        // entity is left unchanged.
        return entity.getFID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CollectionRecord entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getFID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on these entities.
        return true;
    }
    
}
