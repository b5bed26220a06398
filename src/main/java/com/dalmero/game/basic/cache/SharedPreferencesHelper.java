/*
 * Singleton DataCache over one private SharedPreferences file. Each key is Base64-encoded the same
 * way in getData and saveData, so both sides address the same entry. Only String, Integer, Float,
 * Long and Boolean are read or written, and the first getInstance call needs ContextHolder.init to
 * have run.
 */
package com.dalmero.game.basic.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.utils.LogUtil;

/**
 * SharedPreferences帮助类
 * 单例模式
 * 封装了SharedPreferences的简单读写的实现
 */
public class SharedPreferencesHelper implements DataCache {

    private SharedPreferences sharedPreferences;

    private static final String SHARED_PREFERENCES_NAME = "Sunteng-Game";

    private static class SharedPreferencesHelperHolder {
        private static final SharedPreferencesHelper INSTANCE = new SharedPreferencesHelper();
    }

    private SharedPreferencesHelper() {
        // Runs on the first getInstance call, so ContextHolder.getAppContext must already return
        // non-null by then.
        sharedPreferences = ContextHolder.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance() {
        return SharedPreferencesHelperHolder.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData(String name, T defaultValue, Class<T> clazz) {
        // The key "ab", for example, is stored as "YWI=". NO_WRAP keeps longer encoded keys free
        // of line breaks.
        Object result = null;
        // Key经过BASE64编码后存储。
        name = new String(Base64.encode(name.getBytes(), Base64.NO_WRAP));

        // Dispatch is by simple class name; a missing key gives defaultValue, which may be null.
        switch (clazz.getSimpleName()) {
            case "String":
                // For String, the boxed default can be passed straight through, including null.
                result = sharedPreferences.getString(name, (String) defaultValue);
                break;
            case "Integer":
                // contains is checked first because getInt needs a primitive default, while the
                // caller's default may be null, so the 0 is never returned for a missing key.
                // Reading a key saved with another type makes getInt throw ClassCastException.
                result = sharedPreferences.contains(name) ? sharedPreferences.getInt(name, 0) : defaultValue;
                break;
            case "Float":
                result = sharedPreferences.contains(name) ? sharedPreferences.getFloat(name, 0) : defaultValue;
                break;
            case "Long":
                result = sharedPreferences.contains(name) ? sharedPreferences.getLong(name, 0) : defaultValue;
                break;
            case "Boolean":
                result = sharedPreferences.contains(name) ? sharedPreferences.getBoolean(name, false) : defaultValue;
                break;
            default:
                // For unsupported types, nothing is read from the file.
                result = defaultValue;
                LogUtil.e("SharedPreferencesHelper not support data type " + clazz.getSimpleName());
        }

        return (T) result;
    }

    @Override
    public void cleanCache() {
        // commit writes synchronously before returning, unlike the apply used by saveData.
        sharedPreferences.edit().clear().commit();
    }

    @Override
    public void saveData(String name, Object value) {
        // Key经过BASE64编码后存储。
        name = new String(Base64.encode(name.getBytes(), Base64.NO_WRAP));

        // Null removes the key; values of other types are silently not saved.
        if (value instanceof String) {
            // Each save uses its own editor, and apply updates the in-memory map at once while
            // writing to disk in the background.
            sharedPreferences.edit().putString(name, (String) value).apply();
        } else if (value instanceof Integer) {
            sharedPreferences.edit().putInt(name, (Integer) value).apply();
        } else if (value instanceof Float) {
            sharedPreferences.edit().putFloat(name, (Float) value).apply();
        } else if (value instanceof Long) {
            sharedPreferences.edit().putLong(name, (Long) value).apply();
        } else if (value instanceof Boolean) {
            sharedPreferences.edit().putBoolean(name, (Boolean) value).apply();
        } else if (value == null) {
            sharedPreferences.edit().remove(name).apply();
        }
    }
}
