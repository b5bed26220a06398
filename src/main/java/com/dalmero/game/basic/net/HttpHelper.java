/*
 * Builds Retrofit service proxies that share one lazily built OkHttpClient with an HTTP cache,
 * ParametersInterceptor and basic logging. Callbacks of enqueued calls are posted to the main
 * thread. createApi adds a Gson converter; createStatServiceApi adds none, so its services must
 * use types Retrofit handles natively, such as ResponseBody.
 */
package com.dalmero.game.basic.net;

import android.os.Handler;
import android.os.Looper;

import com.dalmero.game.basic.net.interceptor.ParametersInterceptor;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求接口的创建类，所有接口共用一个 OkHttpClient。
 */
public class HttpHelper {

    private static OkHttpClient sClient;
    /**
     * Callbacks run on the main thread.
     */
    private static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * synchronized so that concurrent first calls build only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            // Interceptors run in the order added, so the log shows each request after
            // ParametersInterceptor has changed it.
            sClient = new OkHttpClient.Builder()
                    .cache(HttpCache.getCache())
                    .addInterceptor(new ParametersInterceptor())
                    .addInterceptor(new HttpLoggingInterceptor(new HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .build();
        }
        return sClient;
    }

    /**
     * 返回结果由 Gson 转换为对应的 bean。
     */
    public static <T> T createApi(Class<T> api, String baseUrl) {
        // Each call builds a new Retrofit and proxy, and only the client is shared. baseUrl must
        // end with "/" or Retrofit throws.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }

    /**
     * 统计接口直接返回 ResponseBody。
     */
    public static <T> T createStatServiceApi(Class<T> api, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .build()
                .create(api);
    }
}
