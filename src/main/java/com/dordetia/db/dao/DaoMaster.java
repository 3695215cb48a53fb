/*
 * Lists the seven DAOs of the schema and drives their table lifecycle: createAllTables and
 * dropAllTables call each DAO's static table method in a fixed order, OpenHelper creates every
 * table when SQLiteOpenHelper finds a new database, and DevOpenHelper hands upgrades to
 * MigrationHelperUtil. Constructing a DaoMaster registers the seven DAO classes into daoConfigMap,
 * which each newSession passes on to a DaoSession.
 */
package com.dordetia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dordetia.db.migrator.MigrationHelperUtil;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 8): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper as the database version; raising it makes an existing database go
     * through onUpgrade on its next open.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SipInformationDao.createTable(db, ifNotExists);
        CollectionRecordDao.createTable(db, ifNotExists);
        CollectionDataDao.createTable(db, ifNotExists);
        DisasterRecordDao.createTable(db, ifNotExists);
        DisasterFILEDao.createTable(db, ifNotExists);
        LocalContactsDao.createTable(db, ifNotExists);
        CallLogsDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SipInformationDao.dropTable(db, ifExists);
        CollectionRecordDao.dropTable(db, ifExists);
        CollectionDataDao.dropTable(db, ifExists);
        DisasterRecordDao.dropTable(db, ifExists);
        DisasterFILEDao.dropTable(db, ifExists);
        LocalContactsDao.dropTable(db, ifExists);
        CallLogsDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses; this class only fixes the version and the
     * creation step.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because a new database has no tables yet, so plain CREATE TABLE is
            // enough.
            createAllTables(db, false);
        }
    }
    
    /** Migrates all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // One pass runs per version step: going from 5 to 8 runs three passes, each migrating
            // all seven tables; when newVersion is not greater, nothing happens.
            if(newVersion > oldVersion) {
            	for (int i = oldVersion; i < newVersion; i++) {
            		try {// Migrate every table once per version step
						MigrationHelperUtil.getInstance().migrate(db, SipInformationDao.class);
						MigrationHelperUtil.getInstance().migrate(db, CollectionRecordDao.class);
						MigrationHelperUtil.getInstance().migrate(db, CollectionDataDao.class);
						MigrationHelperUtil.getInstance().migrate(db, DisasterRecordDao.class);
						MigrationHelperUtil.getInstance().migrate(db, DisasterFILEDao.class);
						MigrationHelperUtil.getInstance().migrate(db, LocalContactsDao.class);
						MigrationHelperUtil.getInstance().migrate(db, CallLogsDao.class);
					} catch (Exception e) {
						// A failure is printed and not rethrown: the remaining tables of that pass
						// are skipped, later passes still run, and onUpgrade returns normally, so
						// SQLiteOpenHelper records the new version.
						e.printStackTrace();
					}
            	}
            }
        }
    }
    
    /**
     * Registers each DAO class with the base class, which fills daoConfigMap with one config per
     * class; DaoSession later needs every one of these seven entries.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SipInformationDao.class);
        registerDaoClass(CollectionRecordDao.class);
        registerDaoClass(CollectionDataDao.class);
        registerDaoClass(DisasterRecordDao.class);
        registerDaoClass(DisasterFILEDao.class);
        registerDaoClass(LocalContactsDao.class);
        registerDaoClass(CallLogsDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The default session uses a session-wide identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
