/*
 * Holds one instance of each of the seven DAOs, all bound to the same database and to identity
 * scopes of the chosen type. The constructor clones each config from DaoMaster's shared map, sets
 * up its scope, builds the DAO on that clone and registers it by entity class, so entities loaded
 * through this session are cached apart from other sessions. clear empties those caches, and the
 * getters hand out the DAOs built here.
 */
package com.dordetia.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.dordetia.db.entity.CallLogs;
import com.dordetia.db.entity.CollectionData;
import com.dordetia.db.entity.CollectionRecord;
import com.dordetia.db.entity.DisasterFILE;
import com.dordetia.db.entity.DisasterRecord;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.db.entity.SipInformation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

   /**
    * Built once in the constructor and returned by the getters; each one is constructed with this
    * session.
    */
   private final SipInformationDao sipInformationDao;
   private final CollectionRecordDao collectionRecordDao;
   private final CollectionDataDao collectionDataDao;
   private final DisasterRecordDao disasterRecordDao;
   private final DisasterFILEDao disasterFILEDao;
   private final LocalContactsDao localContactsDao;
   private final CallLogsDao callLogsDao;

   /**
    * Per-session clones whose identity scopes clear() empties.
    */
   private final DaoConfig sipInformationDaoConfig;
   private final DaoConfig collectionRecordDaoConfig;
   private final DaoConfig collectionDataDaoConfig;
   private final DaoConfig disasterRecordDaoConfig;
   private final DaoConfig disasterFILEDaoConfig;
   private final DaoConfig localContactsDaoConfig;
   private final DaoConfig callLogsDaoConfig;

   /**
    * daoConfigMap must hold an entry for each of the seven DAO classes, as DaoMaster's constructor
    * registers; a missing entry makes get return null and the clone call throw a
    * NullPointerException.
    */
   public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                daoConfigMap) {
      super(db);

      sipInformationDaoConfig = daoConfigMap.get(SipInformationDao.class).clone();
      // The scope is set on the clone, so the config in the shared map is not given this session's
      // scope.
      sipInformationDaoConfig.initIdentityScope(type);

      collectionRecordDaoConfig = daoConfigMap.get(CollectionRecordDao.class).clone();
      collectionRecordDaoConfig.initIdentityScope(type);

      collectionDataDaoConfig = daoConfigMap.get(CollectionDataDao.class).clone();
      collectionDataDaoConfig.initIdentityScope(type);

      disasterRecordDaoConfig = daoConfigMap.get(DisasterRecordDao.class).clone();
      disasterRecordDaoConfig.initIdentityScope(type);

      disasterFILEDaoConfig = daoConfigMap.get(DisasterFILEDao.class).clone();
      disasterFILEDaoConfig.initIdentityScope(type);

      localContactsDaoConfig = daoConfigMap.get(LocalContactsDao.class).clone();
      localContactsDaoConfig.initIdentityScope(type);

      callLogsDaoConfig = daoConfigMap.get(CallLogsDao.class).clone();
      callLogsDaoConfig.initIdentityScope(type);

      // DAOs are created only after every config has its scope, since each DAO takes its config at
      // construction.
      sipInformationDao = new SipInformationDao(sipInformationDaoConfig, this);
      collectionRecordDao = new CollectionRecordDao(collectionRecordDaoConfig, this);
      collectionDataDao = new CollectionDataDao(collectionDataDaoConfig, this);
      disasterRecordDao = new DisasterRecordDao(disasterRecordDaoConfig, this);
      disasterFILEDao = new DisasterFILEDao(disasterFILEDaoConfig, this);
      localContactsDao = new LocalContactsDao(localContactsDaoConfig, this);
      callLogsDao = new CallLogsDao(callLogsDaoConfig, this);

      // Maps each entity class to its DAO so the session's generic entity methods can find the
      // matching DAO.
      registerDao(SipInformation.class, sipInformationDao);
      registerDao(CollectionRecord.class, collectionRecordDao);
      registerDao(CollectionData.class, collectionDataDao);
      registerDao(DisasterRecord.class, disasterRecordDao);
      registerDao(DisasterFILE.class, disasterFILEDao);
      registerDao(LocalContacts.class, localContactsDao);
      registerDao(CallLogs.class, callLogsDao);
   }

   /**
    * Drops every cached entity from the seven identity scopes without touching the database, so
    * later loads build fresh instances from the rows.
    */
   public void clear() {
      sipInformationDaoConfig.getIdentityScope().clear();
      collectionRecordDaoConfig.getIdentityScope().clear();
      collectionDataDaoConfig.getIdentityScope().clear();
      disasterRecordDaoConfig.getIdentityScope().clear();
      disasterFILEDaoConfig.getIdentityScope().clear();
      localContactsDaoConfig.getIdentityScope().clear();
      callLogsDaoConfig.getIdentityScope().clear();
   }

   /**
    * Returns the same instance on every call.
    */
   public SipInformationDao getSipInformationDao() {
      return sipInformationDao;
   }

   public CollectionRecordDao getCollectionRecordDao() {
      return collectionRecordDao;
   }

   public CollectionDataDao getCollectionDataDao() {
      return collectionDataDao;
   }

   public DisasterRecordDao getDisasterRecordDao() {
      return disasterRecordDao;
   }

   public DisasterFILEDao getDisasterFILEDao() {
      return disasterFILEDao;
   }

   public LocalContactsDao getLocalContactsDao() {
      return localContactsDao;
   }

   public CallLogsDao getCallLogsDao() {
      return callLogsDao;
   }

}
