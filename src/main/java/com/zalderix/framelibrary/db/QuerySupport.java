/*
 * Chained query builder for one entity table. columns, selection and selectionArgs store the
 * parts, and query passes them to SQLiteDatabase.query. toList then turns each cursor row into a
 * new entity by matching column names to the fields listed by DaoSupport.fields. queryAll ignores
 * the stored parts.
 */
package com.zalderix.framelibrary.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：查询条件的链式构造，结果按字段名读回实体
 */
public class QuerySupport<T> {
    private final SQLiteDatabase mDatabase;
    private final Class<T> mClazz;
    private String[] mColumns;
    private String mSelection;
    private String[] mSelectionArgs;

    QuerySupport(SQLiteDatabase database, Class<T> clazz) {
        mDatabase = database;
        mClazz = clazz;
    }

    /**
     * Left unset, the array stays null and query returns every column.
     */
    public QuerySupport<T> columns(String... columns) {
        mColumns = columns;
        return this;
    }

    /**
     * "?" placeholders are filled in order from selectionArgs: selection("name = ?") with
     * selectionArgs("a") matches rows whose name is a.
     */
    public QuerySupport<T> selection(String selection) {
        mSelection = selection;
        return this;
    }

    public QuerySupport<T> selectionArgs(String... selectionArgs) {
        mSelectionArgs = selectionArgs;
        return this;
    }

    public List<T> queryAll() {
        // Ignores columns, selection and selectionArgs and returns every row with all columns.
        return toList(mDatabase.query(mClazz.getSimpleName(), null, null, null, null, null, null));
    }

    public List<T> query() {
        return toList(mDatabase.query(mClazz.getSimpleName(), mColumns, mSelection, mSelectionArgs, null, null, null));
    }

    private List<T> toList(Cursor cursor) {
        List<T> list = new ArrayList<>();
        List<Field> fields = DaoSupport.fields(mClazz);
        try {
            // The entity needs a no-argument constructor; without one the exception is caught
            // below and an empty list comes back.
            Constructor<T> constructor = mClazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    // Columns that were not selected, or hold NULL, leave the field at its
                    // default, for example 0 for an int.
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    // int and Integer fields are read with getInt; every other type is read as a
                    // string.
                    if (type == int.class || type == Integer.class) {
                        field.set(item, cursor.getInt(index));
                    } else {
                        field.set(item, cursor.getString(index));
                    }
                }
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in every case, including after an exception.
            cursor.close();
        }
        return list;
    }
}
