/*
 * Wraps each ApiService endpoint in a method that builds a service against the game API base URL,
 * enqueues the call asynchronously and translates the outcome into listener callbacks. The
 * callbacks share one shape: a null body gives onFailed(500, ...), a successful body gives
 * onSuccess, a server-side failure gives an error code, and a transport failure gives
 * onFailed(444, ...). Several methods also write into shared state before reporting: the config
 * call stores the coupon flag and may replace GameConfig.GAME_URL, the user calls cache token and
 * contact details, and the auth-code calls cache the serialized response. Because results arrive
 * later, callers must wait for the listener before reading cached values.
 */
package com.dalmero.base.model;

import android.text.TextUtils;

import com.dalmero.base.bean.AuthCodeResult;
import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.bean.UserVerifyInfoResult;
import com.dalmero.comment.GameConfig;
import com.dalmero.comment.NetConfig;
import com.dalmero.comment.mvp.BaseModel;
import com.dalmero.game.basic.ContextHolder;
import com.dalmero.game.basic.cache.DataCacheHelper;
import com.dalmero.game.basic.net.HttpHelper;
import com.dalmero.game.basic.net.listener.BaseRequestListener;
import com.dalmero.game.basic.net.listener.CoreRequestListener;
import com.dalmero.game.basic.utils.AppUtil;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.game.user.bean.CouponBean;
import com.dalmero.game.user.bean.LoginResult;
import com.dalmero.game.user.bean.Promotion;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SDK 核心模块，主要用于处理游戏初始化相关的接口数据请求
 *
 */
public class CoreModel extends BaseModel {

    /**
     * Fetches the app configuration for an app id and channel; on success it updates the coupon
     * flag and game URL before handing the whole ConfigResult to the listener.
     */
    public void getAppConfig(int app,
                             String channel,
                             final CoreRequestListener<ConfigResult> baseListener) {
        // The service is obtained on each call and not kept in a field, so every method here
        // builds its own.
        ApiService.InitConfigApi  initConfigApi = HttpHelper.createApi(ApiService.InitConfigApi.class,
                NetConfig.GAME_API_BASE_URL);
        // The bundleId sent is the package name read from the application context, so the server
        // answers for the installed package rather than a caller-supplied value.
        Call<ConfigResult> configResultCall = initConfigApi.goConfig(app, channel,
                AppUtil.getPackageName(ContextHolder.getAppContext()));
        // enqueue returns at once; getAppConfig therefore returns before any listener method has
        // fired.
        configResultCall.enqueue(new Callback<ConfigResult>() {
            @Override
            public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                // With a null listener the whole response is ignored, including the coupon flag
                // and game URL updates, because they sit inside this check.
                if (baseListener != null) {
                    ConfigResult result = response.body();
                    // Retrofit leaves the body null for a non-2xx HTTP status as well as for an
                    // empty body, so an HTTP error surfaces here as 500, not as the server's
                    // status.
                    if (result == null) {
                        baseListener.onFailed(500, "App 配置数据获取异常，请重试");
                    } else if (result.isSuccess()) {
                        ConfigResult.ResultBean resultBean = result.getResult();
                        if (resultBean != null ) {
                            // Stored before onSuccess is called, so a listener that reads
                            // isEnableCouponFeature inside onSuccess already sees the new value.
                            enableCouponFeature(resultBean.isIs_send_coupon());

                            String gameUrl = resultBean.getUrl_android();
                            // A missing or empty URL keeps whatever GAME_URL already holds, so a
                            // blank field in the reply cannot clear it.
                            if(!TextUtils.isEmpty(gameUrl)) {
                                GameConfig.GAME_URL = gameUrl;
                            }
                        }

                        // onSuccess fires even when the result bean is null, so the listener must
                        // cope with a successful result carrying no payload.
                        baseListener.onSuccess(result);
                    } else {
                        int errorCode;
                        // Server code 4020 becomes 110 with a session-expired log; every other
                        // failure code collapses to 401, e.g. a server code of 5001 reaches the
                        // listener as 401 with the server's message.
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("用户会话已过期，请重新登录");
                        } else {
                            errorCode = 401;
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ConfigResult> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    // 444 marks a request that produced no response at all, kept distinct from 500
                    // for a response whose body could not be used.
                    baseListener.onFailed(444, "App 配置数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * Posts the host and config string to the JS init endpoint and returns the parsed InitResult
     * on success.
     */
    public void initJsSDK(String host,
                          String config,
                          final CoreRequestListener<InitResult> baseListener) {
        ApiService.JsSDKApi jsSDKApi = HttpHelper.createApi(ApiService.JsSDKApi.class,
                NetConfig.GAME_API_BASE_URL);
        Call<InitResult> initResultCall = jsSDKApi.initJsSDK(host, config);
        initResultCall.enqueue(new Callback<InitResult>() {
            @Override
            public void onResponse(Call<InitResult> call, Response<InitResult> response) {
                if (baseListener != null) {
                    InitResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "JS 初始化数据获取异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess(result);
                    } else  {
                        // Unlike most methods here, the server's own code is passed through
                        // unchanged, so a 4020 reply reaches the listener as 4020 rather than 110.
                        baseListener.onFailed(result.getCode(), result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<InitResult> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, "JS 初始化数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * Mirrors initJsSDK against the native endpoint, without a host, and with the same
     * pass-through of the server's failure code.
     */
    public void initNativeSDK(String config,
                          final CoreRequestListener<InitResult> baseListener) {
        ApiService.NativeSDKApi nativeSDKApi = HttpHelper.createApi(ApiService.NativeSDKApi.class,
                NetConfig.GAME_API_BASE_URL);
        Call<InitResult> initResultCall = nativeSDKApi.initNativeSDK(config);
        initResultCall.enqueue(new Callback<InitResult>() {
            @Override
            public void onResponse(Call<InitResult> call, Response<InitResult> response) {
                if (baseListener != null) {
                    InitResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "SDK 初始化数据获取异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess(result);
                    } else  {
                        baseListener.onFailed(result.getCode(), result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<InitResult> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, "SDK 初始化数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * Validates a token with the server and, on success, caches the returned token, verification
     * flags and contact details; the listener receives no data and callers read the cache.
     */
    public void checkUser(String token, int needDetail, final BaseRequestListener baseListener) {
        ApiService.UserApi userApi = HttpHelper.createApi(ApiService.UserApi.class,
                NetConfig.GAME_API_BASE_URL);
        Call<LoginResult> call = userApi.checkUser(token, needDetail);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (baseListener != null) {
                    LoginResult loginResult = response.body();
                    if (loginResult == null) {
                        baseListener.onFailed(500, "用户数据获取异常，请重试");
                    } else if (loginResult.isSuccess()) {
                        LoginResult.ResultBean resultBean = loginResult.getResult();
                        if (resultBean != null) {
                            // The token is stored together with the current wall-clock time in
                            // milliseconds, and all five saves finish before onSuccess so the
                            // listener sees the refreshed values.
                            saveToken(resultBean.getToken(), System.currentTimeMillis());
                            saveEmailVerified(resultBean.isEmail_verified());
                            savePhoneVerified(resultBean.isMobile_verified());
                            saveUserEmail(resultBean.getEmail());
                            saveUserPhoneNumber(resultBean.getMobile());
                            baseListener.onSuccess();
                        } else {
                            // A success flag without a result bean counts as failure here, unlike
                            // getAppConfig, which still reports success in that case.
                            baseListener.onFailed(500, "用户数据获取异常，请重试");
                        }
                    } else {
                        int errorCode;
                        if (loginResult.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("用户会话已过期，请重新登录");
                        } else {
                            errorCode = 401;
                        }
                        baseListener.onFailed(errorCode, loginResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, "用户数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * Requests an auth code for the JS flow and hands the listener the JSON text of the whole
     * response, not a single field.
     */
    public void getJSAuthCode(int app,
                              String token,
                            final CoreRequestListener<String> baseListener) {
        ApiService.JsSDKApi jsSDKApi = HttpHelper.createApi(ApiService.JsSDKApi.class,
                NetConfig.GAME_API_BASE_URL);
        Call<AuthCodeResult> authCodeResultCall = jsSDKApi.getAuthCode(app, token);
        authCodeResultCall.enqueue(new Callback<AuthCodeResult>() {
            @Override
            public void onResponse(Call<AuthCodeResult> call, Response<AuthCodeResult> response) {
                if (baseListener != null) {
                    AuthCodeResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "Auth 数据获取异常，请重试");
                    } else if (result.isSuccess()) {
                        // The parsed AuthCodeResult is turned back into JSON with Gson, so the
                        // string cached and delivered reflects the bean's fields as parsed rather
                        // than the raw server bytes.
                        String authCodeRespond = new Gson().toJson(result);
                        // Each successful fetch overwrites the cached value; the native variant
                        // writes through the same saveAuthCode, so whichever call succeeds last
                        // wins.
                        saveAuthCode(authCodeRespond);
                        baseListener.onSuccess(authCodeRespond);
                    } else  {
                        int errorCode;
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("用户会话已过期，请重新登录");
                        } else {
                            errorCode = 401;
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthCodeResult> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, " Auth 数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }


    /**
     * Same handling as getJSAuthCode against the native endpoint, including the shared auth-code
     * cache.
     */
    public void getNativeAuthCode(int app,
                                  String token,
                              final CoreRequestListener<String> baseListener) {
        ApiService.NativeSDKApi nativeSDKApi = HttpHelper.createApi(ApiService.NativeSDKApi.class,
                NetConfig.GAME_API_BASE_URL);
        Call<AuthCodeResult> authCodeResultCall = nativeSDKApi.getAuthCode(app, token);
        authCodeResultCall.enqueue(new Callback<AuthCodeResult>() {
            @Override
            public void onResponse(Call<AuthCodeResult> call, Response<AuthCodeResult> response) {
                if (baseListener != null) {
                    AuthCodeResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "Auth 数据获取异常，请重试");
                    } else if (result.isSuccess()) {
                        String authCodeRespond = new Gson().toJson(result);
                        saveAuthCode(authCodeRespond);
                        baseListener.onSuccess(authCodeRespond);
                    } else  {
                        int errorCode;
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("用户会话已过期，请重新登录");
                        } else {
                            errorCode = 401;
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthCodeResult> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, " Auth 数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * Fetches payment details for an order and token, returning the parsed PayInfo on success.
     */
    public void getPayInfo(String orderData,
                              String token,
                              final CoreRequestListener<PayInfo> baseListener) {
        ApiService.PayApi payApi = HttpHelper.createApi(ApiService.PayApi.class, NetConfig.GAME_API_BASE_URL);
        // os is fixed to "android", ver to the string "4", and bundle to the package name; only
        // the order data and token come from the caller.
        Call<PayInfo> payInfoCall = payApi.getPayInfo(orderData, token, "android", String.valueOf(4), AppUtil.getPackageName(ContextHolder.getAppContext()));
        payInfoCall.enqueue(new Callback<PayInfo>() {
            @Override
            public void onResponse(Call<PayInfo> call, Response<PayInfo> response) {
                if (baseListener != null) {
                    PayInfo result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "获取支付数据异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess(result);
                    } else  {
                        int errorCode;
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("用户会话已过期，请重新登录");
                        } else {
                            errorCode = 401;
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PayInfo> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, "获取支付数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * Identical to getPayInfo except for the quick-pay endpoint it calls.
     */
    public void getQuickPayInfo(String orderData,
                           String token,
                           final CoreRequestListener<PayInfo> baseListener) {
        ApiService.PayApi payApi = HttpHelper.createApi(ApiService.PayApi.class, NetConfig.GAME_API_BASE_URL);
        Call<PayInfo> payInfoCall = payApi.getQuickPayInfo(orderData, token, "android", String.valueOf(4), AppUtil.getPackageName(ContextHolder.getAppContext()));
        payInfoCall.enqueue(new Callback<PayInfo>() {
            @Override
            public void onResponse(Call<PayInfo> call, Response<PayInfo> response) {
                if (baseListener != null) {
                    PayInfo result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "获取支付数据异常，请重试");
                    } else if (result.isSuccess()) {
                        baseListener.onSuccess(result);
                    } else  {
                        int errorCode;
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("用户会话已过期，请重新登录");
                        } else {
                            errorCode = 401;
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PayInfo> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, "获取支付数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }


    /**
     * Refreshes only the cached email and phone number; unlike checkUser it leaves the token and
     * the verification flags untouched.
     */
    public void getUserVerifyInfo(String token, final BaseRequestListener baseListener) {
        ApiService.UserApi userApi = HttpHelper.createApi(ApiService.UserApi.class,
                NetConfig.GAME_API_BASE_URL);
        Call<UserVerifyInfoResult> userVerifyInfoResultCall = userApi.getEmailAndMobile(token);
        userVerifyInfoResultCall.enqueue(new Callback<UserVerifyInfoResult>() {
            @Override
            public void onResponse(Call<UserVerifyInfoResult> call, Response<UserVerifyInfoResult> response) {
                if (baseListener != null) {
                    UserVerifyInfoResult result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "获取用户认证信息数据异常，请重试");
                    } else if (result.isSuccess()) {
                        UserVerifyInfoResult.ResultBean resultBean = result.getResult();
                        // A success reply without a result bean is reported with the same 500
                        // message as an empty body.
                        if (resultBean == null) {
                            baseListener.onFailed(500, "获取用户认证信息数据异常，请重试");
                        } else {
                            saveUserEmail(resultBean.getEmail());
                            saveUserPhoneNumber(resultBean.getMobile());

                            baseListener.onSuccess();
                        }
                    } else {
                        int errorCode;
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("用户会话已过期，请重新登录");
                        } else {
                            errorCode = 401;
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserVerifyInfoResult> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, "获取用户认证信息数据异常，请检查网络后重试");
                }
            }
        });

    }

    /**
     * 检测优惠券消息
     */
    public void checkPromotionNotification(int app, String token, final CoreRequestListener<List<CouponBean>> baseListener) {
        // Fetches pending coupons for the app and token, sending the package name as the bundle.
        ApiService.UserApi userApi = HttpHelper.createApi(ApiService.UserApi.class,
                NetConfig.GAME_API_BASE_URL);
        Call<Promotion> checkPromotionNotificationCall = userApi.checkPromotionNotification(app, token, AppUtil.getPackageName(ContextHolder.getAppContext()));
        checkPromotionNotificationCall.enqueue(new Callback<Promotion>() {
            @Override
            public void onResponse(Call<Promotion> call, Response<Promotion> response) {
                if (baseListener != null) {
                    Promotion result = response.body();
                    if (result == null) {
                        baseListener.onFailed(500, "优惠通知数据获取异常，请重试");
                    } else if (result.isSuccess()) {
                        List<CouponBean> couponBeanList = result.getResult();
                        // Only a null list fails; an empty list is passed to onSuccess as a normal
                        // result with no coupons.
                        if (couponBeanList == null ) {
                            baseListener.onFailed(500, "优惠通知数据获取异常，请重试");
                        } else {
                            baseListener.onSuccess(couponBeanList);
                        }
                    } else {
                        int errorCode;
                        if (result.getCode() == 4020) {
                            errorCode = 110;
                            LogUtil.d("用户会话已过期，请重新登录");
                        } else {
                            errorCode = 401;
                        }
                        baseListener.onFailed(errorCode, result.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Promotion> call, Throwable t) {
                LogUtil.e(t);

                if (baseListener != null) {
                    baseListener.onFailed(444, "优惠通知 数据请求网络异常，请检查网络后重试");
                }
            }
        });
    }

    /**
     * Persists the coupon flag under a fixed key; getAppConfig writes it from each successful
     * config reply.
     */
    public void enableCouponFeature(boolean enableCouponFeature) {
        DataCacheHelper.getInstance().saveData("KEY_ENABLE_COUPON_FEATURE", enableCouponFeature);
    }

    public boolean isEnableCouponFeature() {
        // Returns false when the flag has never been stored, i.e. before any config reply has
        // succeeded.
        return DataCacheHelper.getInstance().getData("KEY_ENABLE_COUPON_FEATURE", false, Boolean.class);
    }

    public int getAccountType() {
        // Reads the stored account type, defaulting to 1 when absent; nothing in this class writes
        // that key.
        return DataCacheHelper.getInstance().getData("ACCOUNT_TYPE", 1, Integer.class);
    }
}
