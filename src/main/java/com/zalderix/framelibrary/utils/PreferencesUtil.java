/*
 * Stores app settings in one private SharedPreferences file through a lazily created singleton.
 * init must be called before any read or write, since saveParam and the getters all use the
 * preferences it sets. Values are written with apply. Reads take their type from the default
 * value. getObject reverses the Base64 serialization that saveParam applies to other objects.
 */
package com.zalderix.framelibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 类描述：SharedPreferences 存取；String/Integer/Boolean/Long 原样保存，其他对象序列化后以 Base64 保存
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "share_data";
    private static PreferencesUtil mInstance;
    private SharedPreferences mPreferences;

    private PreferencesUtil() {
    }

    /**
     * Synchronized, so threads that race on first use still share one instance.
     */
    public static synchronized PreferencesUtil getInstance() {
        if (mInstance == null) {
            mInstance = new PreferencesUtil();
        }
        return mInstance;
    }

    /**
     * Uses the application context so the stored preferences do not keep an Activity alive.
     */
    public void init(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveParam(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // The object must be Serializable, or writeObject throws.
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(value);
                oos.close();
                editor.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                // On a serialization failure nothing is written and any earlier value for the key
                // is kept.
                return;
            }
        }
        // apply writes to disk in the background without blocking the caller.
        editor.apply();
    }

    public Object getParam(String key, Object defaultValue) {
        // The type of the default decides which getter is used; for example, passing 0 reads an
        // int.
        if (defaultValue instanceof Integer) {
            return mPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mPreferences.getLong(key, (Long) defaultValue);
        }
        // Any other default is treated as a String, so it must be a String or null.
        return mPreferences.getString(key, (String) defaultValue);
    }

    public Object getObject(String key) {
        // A missing key reads as "", which gives null.
        String value = mPreferences.getString(key, "");
        if (value.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            // Any decode or deserialization failure also gives null.
            return null;
        }
    }
}
