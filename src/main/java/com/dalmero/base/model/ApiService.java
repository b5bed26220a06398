/*
 * Declares the Retrofit service interfaces for the game backend, grouped by feature: startup
 * config, JS and native SDK initialisation with auth codes, user checks and coupons, and payment
 * info. Each method maps to one relative endpoint, sending query parameters on GET or form-encoded
 * fields on POST, and returns an unexecuted Call typed to its response bean. CoreModel obtains
 * implementations through HttpHelper.createApi with the game base URL, enqueues the calls and
 * interprets the returned beans.
 */
package com.dalmero.base.model;

import com.dalmero.base.bean.AuthCodeResult;
import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.bean.UserVerifyInfoResult;
import com.dalmero.game.user.bean.LoginResult;
import com.dalmero.game.user.bean.Promotion;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Holds no members of its own; the nested interfaces are what Retrofit implements.
 */
public class ApiService {

    /**
     * 启动配置相关接口
     * */
    public interface InitConfigApi {

        /**
         * Sent as a query string; Retrofit leaves out a query parameter whose value is null, so a
         * null channel or bundle simply disappears from the URL.
         */
        @GET("app/config")
        Call<ConfigResult> goConfig(@Query("app") int app,
                                    @Query("channel") String channel,
                                    @Query("bundleId") String bundle);

    }

    /**
     * JS 游戏初始化相关相关接口
     *
     * */
    public interface  JsSDKApi {
        @FormUrlEncoded
        @POST("sdk/js/init")
        Call<InitResult> initJsSDK (@Field("host") String host,
                                    @Field("config") String config);


        @FormUrlEncoded
        @POST("sdk/js/authCode")
        Call<AuthCodeResult> getAuthCode (@Field("app") int app,
                                          @Field("token") String token);
    }

    /**
     * Native 游戏初始化相关接口
     *
     * */
    public interface  NativeSDKApi {
        /**
         * Same init flow as the JS variant but without a host field.
         */
        @FormUrlEncoded
        @POST("sdk/native/init")
        Call<InitResult> initNativeSDK (@Field("config") String config);


        /**
         * Same field names as the JS authCode call; only the path differs, so both decode into
         * AuthCodeResult.
         */
        @FormUrlEncoded
        @POST("sdk/native/authCode")
        Call<AuthCodeResult> getAuthCode (@Field("app") int app,
                                          @Field("token") String token);
    }


    /**
     * 用户相关接口
     **/
    public interface UserApi {

        // 检测用户Token 是否有效
        @GET("user/check")
        Call<LoginResult> checkUser(@Query("token") String token,
                                    @Query("detail") int needDetail);

        // 获取用户邮箱和手机号
        @FormUrlEncoded
        @POST("user/getEmailAndMobile")
        Call<UserVerifyInfoResult> getEmailAndMobile(@Field("token") String token);


        // 检测优惠券消息
        @FormUrlEncoded
        @POST("user/coupon")
        Call<Promotion> checkPromotionNotification(@Field("appid") int app,
                                                   @Field("token") String token,
                                                   @Field("bundle") String bundle);
    }


    /*
     * 支付相关接口
     * */
    public interface PayApi {

        /**
         * Five form fields; CoreModel fills os, ver and bundle itself, so callers of CoreModel
         * only supply the prepay data and the token.
         */
        @FormUrlEncoded
        @POST("pay/info")
        Call<PayInfo> getPayInfo (@Field("prepay") String prepayInfo,
                                        @Field("token") String token,
                                        @Field("os") String os,
                                        @Field("ver") String ver,
                                        @Field("bundle") String bundle);

        /**
         * Identical parameters to getPayInfo under the quick path, decoding into the same PayInfo
         * type.
         */
        @FormUrlEncoded
        @POST("pay/quick/info")
        Call<PayInfo> getQuickPayInfo (@Field("prepay") String prepayInfo,
                                        @Field("token") String token,
                                        @Field("os") String os,
                                        @Field("ver") String ver,
                                       @Field("bundle") String bundle);
    }

}
