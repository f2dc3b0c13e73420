/*
 * Reflection-based table access for one entity class. The constructor runs CREATE TABLE IF NOT
 * EXISTS, naming the table after the class's simple name with one column per instance field.
 * insert writes a list of entities in one transaction, and querySupport hands off to QuerySupport,
 * which reads rows back through the same fields() list. Table and column names therefore come from
 * the class on both the write and the read path.
 */
package com.zalderix.framelibrary.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：IDaoSupport 的反射实现；第一次使用时建表
 */
class DaoSupport<T> implements IDaoSupport<T> {
    private final SQLiteDatabase mDatabase;
    private final Class<T> mClazz;

    DaoSupport(SQLiteDatabase database, Class<T> clazz) {
        mDatabase = database;
        mClazz = clazz;
        // Runs on every construction; "if not exists" makes repeats harmless, and a table that
        // already exists keeps the columns it was created with.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(clazz.getSimpleName()).append(" (");
        List<Field> fields = fields(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Class<?> type = fields.get(i).getType();
            sql.append(i > 0 ? ", " : "").append(fields.get(i).getName())
                    .append(type == String.class ? " text" : " integer");
        }
        mDatabase.execSQL(sql.append(")").toString());
    }

    @Override
    public void insert(List<T> datas) {
        List<Field> fields = fields(mClazz);
        // One transaction for the whole list: rows persist only if setTransactionSuccessful is
        // reached, so an IllegalAccessException leaves it unset and endTransaction rolls back
        // every row of the batch.
        mDatabase.beginTransaction();
        try {
            for (T data : datas) {
                ContentValues values = new ContentValues();
                for (Field field : fields) {
                    // Each value goes in as its toString() text, and a null field becomes SQL
                    // NULL.
                    Object value = field.get(data);
                    // an integer column stores the digits as a number
                    if (value == null) {
                        values.putNull(field.getName());
                    } else {
                        values.put(field.getName(), value.toString());
                    }
                }
                // The table name matches the one the constructor created.
                mDatabase.insert(mClazz.getSimpleName(), null, values);
            }
            mDatabase.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            mDatabase.endTransaction();
        }
    }

    @Override
    public QuerySupport<T> querySupport() {
        return new QuerySupport<>(mDatabase, mClazz);
    }

    /**
     * 实体声明的实例字段（int 或 String）
     */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            // Static and synthetic fields are excluded so they never become columns.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // Makes private fields readable and writable for both insert and QuerySupport.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
