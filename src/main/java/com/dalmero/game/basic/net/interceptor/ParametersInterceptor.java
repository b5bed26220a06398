/*
 * Adds common device and app parameters to form-encoded requests before they are sent. For a
 * FormBody request it builds a new form that starts with the shared parameters, then appends the
 * original fields in their already-encoded form, and swaps that form in under the same HTTP
 * method. Requests with any other body, or with no body, are rebuilt unchanged. The result comes
 * from chain.proceed, so later interceptors and the network see the modified request.
 */
package com.dalmero.game.basic.net.interceptor;

import android.os.Build;
import android.text.TextUtils;

import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.utils.ChannelUtil;
import com.dalmero.game.basic.utils.StatUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求统一添加参数拦截器
 */
public class ParametersInterceptor implements Interceptor
{

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();
        RequestBody oldRequestBody = request.body();
        Request.Builder newRequestBuilder = request.newBuilder();
        // 判断参数类型是否符合
        if (oldRequestBody != null && oldRequestBody instanceof FormBody)
        {
            FormBody formBodyOld = (FormBody) oldRequestBody;
            FormBody.Builder newFormBuilder = new FormBody.Builder();
            // The shared fields go in first, so a caller field with the same name is appended
            // after them rather than replacing them; add encodes these values, while the copied
            // fields below are not encoded again.
            newFormBuilder
                    .add("appv", StatUtil.getVersionName(ContextHolder.getAppContext()))
                    .add("bundleid", ContextHolder.getAppContext().getPackageName())
                    .add("ua", StatUtil.getUserAgent(ContextHolder.getAppContext()))
                    .add("net", StatUtil.getCurrentNetworkType(ContextHolder.getAppContext()))
                    .add("rlt", StatUtil.getWH(ContextHolder.getAppContext()))
                    .add("os", "android")
                    .add("osv", Build.VERSION.RELEASE)
                    .add("oprt", StatUtil.getNetworkProvider(ContextHolder.getAppContext()))
                    .add("model", Build.MODEL)
                    .add("brand", Build.BRAND)
                    .add("imei", StatUtil.getImei(ContextHolder.getAppContext()))
                    .add("andid", StatUtil.getAndroidId(ContextHolder.getAppContext()))
                    .add("channel", ChannelUtil.getChannelName(ContextHolder.getAppContext()))
                    .add("mac", StatUtil.getWifiMacAddress(ContextHolder.getAppContext()));
            // 保留旧参数
            for (int i = 0; i < formBodyOld.size(); i++)
            {
                // encodedName, encodedValue and addEncoded keep the original bytes as they are, so
                // values are never encoded twice.
                String key = formBodyOld.encodedName(i);
                String value = formBodyOld.encodedValue(i);
                if (!TextUtils.isEmpty(key))
                    newFormBuilder.addEncoded(key, value != null ? value : "");
            }
            // 替换参数
            newRequestBuilder.method(request.method(), newFormBuilder.build());
        }
        // 生成新请求
        request = newRequestBuilder.build();
        return chain.proceed(request);
    }

}
