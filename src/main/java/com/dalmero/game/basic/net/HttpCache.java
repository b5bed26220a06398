/*
 * Builds an OkHttp disk cache in data/NetCache under the app's cache directory, capped at 500 MB.
 */
package com.dalmero.game.basic.net;

import com.dalmero.game.basic.ContextHolder;

import java.io.File;

import okhttp3.Cache;

/**
 * 网络缓存配置类
 */
public class HttpCache
{

    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
     */
    private static final int HTTP_RESPONSE_DISK_CACHE_MAX_SIZE = 500 * 1024 * 1024;

    public static Cache getCache()
    {
        return new Cache(new File(ContextHolder.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "data/NetCache"), HTTP_RESPONSE_DISK_CACHE_MAX_SIZE);
    }

}
