package com.dordetia.db.migrator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Keeps a table's rows across a schema upgrade: the old table is renamed to a temp table, the
 * DAO's current table is created, the columns both have in common are copied back, and the temp
 * table is dropped. Columns the new schema no longer has are lost; new columns start as NULL.
 */
public class MigrationHelperUtil {

    private static final String TEMP_SUFFIX = "_TEMP";

    private static MigrationHelperUtil instance;

    public static synchronized MigrationHelperUtil getInstance() {
        if (instance == null) {
            instance = new MigrationHelperUtil();
        }
        return instance;
    }

    public void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) throws Exception {
        // DaoConfig reads the table name and columns from the DAO's Properties class.
        DaoConfig daoConfig = new DaoConfig(db, daoClass);
        String tableName = daoConfig.tablename;
        if (!tableExists(db, tableName)) {
            // A table added in this version has nothing to keep.
            createTable(db, daoClass, true);
            return;
        }
        String tempTableName = tableName + TEMP_SUFFIX;
        db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
        db.execSQL("ALTER TABLE \"" + tableName + "\" RENAME TO \"" + tempTableName + "\"");
        createTable(db, daoClass, false);

        List<String> oldColumns = getColumns(db, tempTableName);
        List<String> common = new ArrayList<String>();
        for (String column : daoConfig.allColumns) {
            if (oldColumns.contains(column)) {
                common.add("\"" + column + "\"");
            }
        }
        if (!common.isEmpty()) {
            String columns = TextUtils.join(",", common);
            // On failure the rows stay in the temp table and the exception goes to the caller.
            db.execSQL("INSERT INTO \"" + tableName + "\" (" + columns + ") SELECT " + columns
                    + " FROM \"" + tempTableName + "\"");
        }
        db.execSQL("DROP TABLE \"" + tempTableName + "\"");
    }

    private static boolean tableExists(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[] { "table", tableName });
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(SQLiteDatabase db, String tableName) {
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
        try {
            return new ArrayList<String>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }

    /** Calls the DAO's static createTable(SQLiteDatabase, boolean). */
    private static void createTable(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass,
            boolean ifNotExists) throws Exception {
        daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, ifNotExists);
    }
}
