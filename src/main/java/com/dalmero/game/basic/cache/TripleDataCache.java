/*
 * Three-level cache made of an in-memory map, SharedPreferencesHelper and StorageCacheHelper on
 * external storage. saveData writes the map and preferences on the caller's thread and hands the
 * storage write to one background thread. getData falls through memory, then preferences, then
 * storage, then the default. cleanCache clears all three on the caller's thread.
 */
package com.dalmero.game.basic.cache;

import com.dalmero.game.basic.utils.LogUtil;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 三级的本地缓存。
 * 从内存缓存获取，若是没有则从SharedPreferences存储获取，若是再没有则从SD卡获取。
 */

public class TripleDataCache implements DataCache {

    /**
     * Weakly keyed, so entries may disappear, and the lower levels keep the data.
     */
    private Map<String, Object> mMemoryCache = new WeakHashMap<>();

    /**
     * A single worker runs the storage writes one at a time; zero-delay tasks run in submission
     * order, so the last save of a key is the one left on disk.
     */
    private final ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, new SimpleThreadFactory());

    @Override
    public void saveData(String key, Object value) {
        mMemoryCache.put(key, value);

        SharedPreferencesHelper.getInstance().saveData(key, value);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The storage write can lag behind the call, but a read made meanwhile is already
                // served by memory or preferences.
                StorageCacheHelper.getInstance().saveData(key, value);
            }
        });

        LogUtil.d("TripleDataCache saveData key=" + key);
    }

    @SuppressWarnings("all")
    @Override
    public <T> T getData(String key, T defaultValue, Class<T> clazz) {
        Object data = mMemoryCache.get(key);
        if (data == null) {
            data = SharedPreferencesHelper.getInstance().getData(key, defaultValue, clazz);
            // The identity check catches the default returned by preferences when the key is
            // absent. A stored value identical to the default also falls through: getInt returns a
            // cached boxed 0 that is the same object as a default Integer 0, so storage is read.
            if (data == null || data == defaultValue) {
                data = StorageCacheHelper.getInstance().getData(key, defaultValue, clazz);
                if (data == null) {
                    data = defaultValue;
                }
            }
        }
        LogUtil.d("TripleDataCache getData key=" + key);
        return (T) data;
    }

    @Override
    public void cleanCache() {
        mMemoryCache.clear();
        SharedPreferencesHelper.getInstance().cleanCache();
        StorageCacheHelper.getInstance().cleanCache();
    }


    /**
     * 清除内存缓存占用的空间。
     * 仅仅清除内存缓存，若要从本地缓存重新获取仍然是支持的.
     */
    public void trimMemory() {
        mMemoryCache.clear();
    }

    /**
     * 定义线程名字。
     */
    private static final class SimpleThreadFactory implements ThreadFactory {
        /**
         * Counter giving each thread the factory creates a distinct numbered name, starting at 0.
         */
        private AtomicInteger threadCount = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("schedule-pool-Thread-" + threadCount.getAndIncrement());
            return thread;
        }
    }
}
