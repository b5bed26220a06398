/*
 * Two-level cache. saveData writes to an in-memory map and to SharedPreferencesHelper, and getData
 * checks the map first and falls back to preferences, then to the default. cleanCache empties both
 * levels, while trimMemory empties only the map.
 */
package com.dalmero.game.basic.cache;

import com.dalmero.game.basic.utils.LogUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 两级的本地缓存。
 * 内存缓存 + SharedPreferences存储。
 */
public class DoubleDataCache implements DataCache {

    /**
     * WeakHashMap holds keys weakly, so an entry can vanish once its key string has no other
     * strong reference, and preferences stay the lasting copy.
     */
    private Map<String, Object> mMemoryCache = new WeakHashMap<>();

    @Override
    public void saveData(String name, Object value) {
        mMemoryCache.put(name, value);
        SharedPreferencesHelper.getInstance().saveData(name, value);

        LogUtil.d("DoubleDataCache saveData key=" + name);
    }

    @SuppressWarnings("all")
    @Override
    public <T> T getData(String name, T defaultValue, Class<T> clazz) {
        // A null value saved in the map reads as a miss and falls through to preferences, where
        // saving null removed the key.
        Object data = mMemoryCache.get(name);

        if (data == null) {
            data = SharedPreferencesHelper.getInstance().getData(name, defaultValue, clazz);
            if (data == null) {
                data = defaultValue;
            }
        }

        LogUtil.d("DoubleDataCache getData key=" + name);
        // The cast is unchecked, so an object saved under another type is returned as T and fails
        // with ClassCastException at the caller's assignment.
        return (T) data;
    }

    @Override
    public void cleanCache() {
        mMemoryCache.clear();
        SharedPreferencesHelper.getInstance().cleanCache();
    }


    /**
     * 清除内存缓存占用的空间。
     * 仅仅清除内存缓存，若要从本地缓存重新获取仍然是支持的.
     */
    public void trimMemory() {
        mMemoryCache.clear();
    }
}
