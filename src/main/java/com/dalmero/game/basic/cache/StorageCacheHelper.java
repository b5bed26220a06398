/*
 * Singleton DataCache that keeps each key as its own hidden file in a folder on external storage.
 * A value is stored as its String.valueOf text and parsed back by the type the caller requests.
 * Any exception in saving or reading is logged and swallowed: a failed save is dropped, and a
 * failed read yields the default. The folder path is computed once and reused for the life of the
 * process.
 */
package com.dalmero.game.basic.cache;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.dalmero.game.basic.BasicConstants;
import com.dalmero.game.basic.utils.FileUtil;
import com.dalmero.game.basic.utils.LogUtil;

import java.io.File;

/**
 * Environment.getExternalStorageDirectory() 获取SD卡目录
 * 建立单例 管理 缓存
 */
public class StorageCacheHelper implements DataCache {

    /**
     * Null until the first getCacheFolderPath call, then fixed.
     */
    private String mCacheFolderPath;

    private static class StorageCacheHelperHolder {
        private static final StorageCacheHelper INSTANCE = new StorageCacheHelper();
    }

    private StorageCacheHelper() {
        initStorageCacheConfig();
    }

    /**
     * 初始化本地存储配置。
     */
    private void initStorageCacheConfig() {
        // Calling getCacheFolderPath here creates the folder as soon as the singleton is built.
        LogUtil.d("initStorageCachePath: " + getCacheFolderPath());
    }

    public static StorageCacheHelper getInstance() {
        return StorageCacheHelperHolder.INSTANCE;
    }


    /**
     * 以字符串形式保存内容
     */
    @Override
    public void saveData(String name, Object value) {
        // Null is written as an empty string, which getData treats as missing, so a saved null
        // later reads back as the caller's default.
        String strValue = "";
        if (value == null) {
            LogUtil.d("StorageCacheHelper saveData value null ");
        } else {
            strValue = String.valueOf(value);
        }

        try {
            FileUtil.saveFileToStorage(getCacheFolderPath(), getCacheFileName(name), strValue);
        } catch (Exception e) {
            LogUtil.e("StorageCacheHelper saveData exception.");
            LogUtil.e(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData(String name, T defaultValue, Class<T> clazz) {
        T data = null;

        // Built from the same folder and the same file-name encoding as saveData, so a save and a
        // read of one key reach the same file.
        String cacheDatFilePath = getCacheFolderPath() + File.separator + getCacheFileName(name);
        try {
            String strValue = FileUtil.readDateFromStorage(cacheDatFilePath);
            switch (clazz.getSimpleName()) {
                case "String":
                    // Empty text counts as absent for every type, so an empty String cannot be
                    // told apart from a missing file.
                    data = TextUtils.isEmpty(strValue) ? defaultValue : (T) strValue;
                    break;
                case "Integer":
                    // Text that does not parse throws NumberFormatException, caught below. For
                    // example, a saved Float 1.5 becomes "1.5", and reading it as Integer returns
                    // the default.
                    data = TextUtils.isEmpty(strValue) ? defaultValue : (T) Integer.valueOf(strValue);
                    break;
                case "Float":
                    data = TextUtils.isEmpty(strValue) ? defaultValue : (T) Float.valueOf(strValue);
                    break;
                case "Long":
                    data = TextUtils.isEmpty(strValue) ? defaultValue : (T) Long.valueOf(strValue);
                    break;
                case "Boolean":
                    // Boolean.valueOf gives true only for "true" in any letter case; other
                    // non-empty text gives false, not the default.
                    data = TextUtils.isEmpty(strValue) ? defaultValue : (T) Boolean.valueOf(strValue);
                    break;
                default:
                    data = defaultValue;
                    LogUtil.e("StorageCacheHelper not support data type " + clazz.getSimpleName());
            }
        } catch (Exception e) {
            // This also catches read failures from FileUtil, such as a missing file or storage
            // that is not available.
            LogUtil.d("StorageCacheHelper getData Exception");
            LogUtil.e(e);
            data = defaultValue;
        }

        return data;
    }

    @Override
    public void cleanCache() {
        long startTime = System.currentTimeMillis();
        // The whole cache folder is handed to FileUtil.deleteFile, which takes every key's file
        // with it.
        FileUtil.deleteFile(getCacheFolderPath());
        LogUtil.d("cleanCache deleteFile 耗时：" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 获取存储文件名字
     *
     * @return
     */
    private String getCacheFileName(String cacheName) {
        String dataKey = new String(Base64.encode(cacheName.getBytes(), Base64.NO_WRAP));
        // The leading dot hides the file from ordinary listings; the Base64 text keeps arbitrary
        // key characters in a single name.
        return "." + dataKey;
    }

    /**
     * 获取存储缓存的所在目录，不存在时创建
     *
     * @return
     */
    private String getCacheFolderPath() {
        if (TextUtils.isEmpty(mCacheFolderPath)) {
            // The suffix is read only on the first call, so
            // BasicConstants.CACHE_FOLDER_NAME_SUFFIX must be set before that. A suffix of "X"
            // gives "/.SUNTENG_X" under the external storage root.
            String cacheFolderName = "/.SUNTENG_" + BasicConstants.CACHE_FOLDER_NAME_SUFFIX;
            File file = new File(Environment.getExternalStorageDirectory(), cacheFolderName);
            if (!file.exists()) {
                // mkdirs also creates any missing parent folders.
                file.mkdirs();
            }
            mCacheFolderPath = file.getAbsolutePath();
        }
        return mCacheFolderPath;
    }
}
