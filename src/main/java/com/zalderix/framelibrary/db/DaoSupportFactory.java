/*
 * Process-wide holder of one SQLiteDatabase. init opens or creates the database file, and getDao
 * wraps the current handle for an entity class. init has to run before getDao, because getDao
 * passes mDatabase on as it is.
 */
package com.zalderix.framelibrary.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 类描述：打开应用数据库并创建各实体的 IDaoSupport
 */
public class DaoSupportFactory {
    private static final String DB_NAME = "wenwen.db";
    private static DaoSupportFactory mFactory;
    private SQLiteDatabase mDatabase;

    private DaoSupportFactory() {
    }

    public static synchronized DaoSupportFactory getFactory() {
        if (mFactory == null) {
            mFactory = new DaoSupportFactory();
        }
        return mFactory;
    }

    public void init(Context context) {
        // A repeated init closes the earlier handle before opening a new one.
        if (mDatabase != null) {
            mDatabase.close();
        }
        File file = context.getDatabasePath(DB_NAME);
        // Creates the parent directory before the file is opened.
        file.getParentFile().mkdirs();
        mDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    public <T> IDaoSupport<T> getDao(Class<T> clazz) {
        // Each call builds a new DaoSupport, which also reruns its create-table statement.
        return new DaoSupport<>(mDatabase, clazz);
    }
}
