/*
 * Singleton facade that picks one cache backend when getInstance is first called and forwards
 * every get, save and clean to it. It uses TripleDataCache when external storage is writable and,
 * on Android M and up, WRITE_EXTERNAL_STORAGE is granted; otherwise it uses DoubleDataCache. On M
 * and up, ContextHolder.init must have run first because the permission check uses the app
 * context.
 */
package com.dalmero.game.basic.cache;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.utils.FileUtil;
import com.dalmero.game.basic.utils.LogUtil;

/**
 * 数据缓存帮助类。
 * 可以使用SD卡时包含三级实现，否则只使用前两级：
 *  1、内存缓存。
 *  2、ＳharedPreferences存储。
 *  3、SD卡存储。
 */
public class DataCacheHelper {

    private static boolean canUseSDCard = true;
    private DataCache mDataCache;

    private static class DataCacheHelperHolder {
        /**
         * The holder class is initialised only on the first getInstance call, and the JVM's class
         * initialisation makes that creation happen once across threads.
         */
        private static final DataCacheHelper INSTANCE = new DataCacheHelper();
    }

    public static DataCacheHelper getInstance() {
        return DataCacheHelperHolder.INSTANCE;
    }

    private DataCacheHelper() {
        initDataCacheHelper();
    }

    /**
     * 初始化缓存必要信息。
     */
    private void initDataCacheHelper() {
        // The choice is made once per process, so a permission granted later still leaves the
        // helper on DoubleDataCache.
        canUseSDCard = FileUtil.isExternalStorageWritable();

        // Runtime permissions exist only from M; below that, a declared permission is already
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // SDCard处于可用状态，但是App没有该权限。
            if (ContextCompat.checkSelfPermission(ContextHolder.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                canUseSDCard = false;
            }
        }
        LogUtil.d("initDataCacheHelper can use sdcard: " + canUseSDCard);

        if (canUseSDCard) {
            // 可以使用SD卡。
            mDataCache = new TripleDataCache();
        } else {
            // 不能使用SD卡
            mDataCache = new DoubleDataCache();
        }
    }


    /**
     * 获取缓存若是失败，则返回默认值。
     * @param key
     * @param defaultValue
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> T getData(String key, T defaultValue, Class<T> clazz) {
        T data = mDataCache.getData(key, defaultValue, clazz);
        // A null result is reachable when defaultValue itself is null. For example, getData("k",
        // null, String.class) with nothing stored logs an error and returns null.
        if (data == null) {
            LogUtil.e("DataCache getData " + key + " fail, data is null.");
            data = defaultValue;
        }
        return data;
    }

    /**
     * 保存缓存内容
     * @param key
     * @param value
     */
    public void saveData(String key, Object value) {
        mDataCache.saveData(key, value);
    }

    /**
     * 清除缓存
     *
     * 该方法会清除缓存，及存储的Key数据目录。
     */
    public void cleanCache() {
        // Elapsed time is logged in milliseconds.
        Long startTime = System.currentTimeMillis();
        mDataCache.cleanCache();
        LogUtil.d("cleanCache 耗时：" + (System.currentTimeMillis() - startTime));
    }
}
