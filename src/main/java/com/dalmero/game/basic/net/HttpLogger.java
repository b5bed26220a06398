/*
 * Sends each message from OkHttp's logging interceptor to LogUtil at debug level.
 */
package com.dalmero.game.basic.net;

import okhttp3.logging.HttpLoggingInterceptor;
import com.dalmero.game.basic.utils.LogUtil;

/**
 * 网络日志类
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger
{

    @Override
    public void log(String message)
    {
        LogUtil.d(message);
    }

}
