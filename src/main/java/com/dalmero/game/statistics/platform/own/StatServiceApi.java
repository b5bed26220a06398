/*
 * Declares the Retrofit endpoints for the own statistics backend: a GET that fetches app extra
 * info, and a form-encoded POST that logs one tracking event. The paths are relative, so they
 * resolve against the base URL of whatever Retrofit instance builds these interfaces.
 */
package com.dalmero.game.statistics.platform.own;

import com.dalmero.game.statistics.platform.own.bean.AppExtraInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

public class StatServiceApi {

    /**
     * Public constant for callers. The track call's v form field takes an int version number.
     */
    public static final int VERSION_CODE = 1;

    /**
     * Package-private, so only classes in this package can build these calls.
     */
    interface AppExtraInfoApi {
        @GET("track/ext-info")
        Call<AppExtraInfo> goExtraInfo(@Query("appid") String appid,
                                       @Query("appv") String appVersion,
                                       @Query("imei") String imei,
                                       @Query("andid") String androidId,
                                       @Query("mac") String mac,
                                       @Query("channel") String channel);

    }


    interface AppTrackEventApi {
        @FormUrlEncoded
        @POST("track/log")
        Call<ResponseBody> trackEvent(@Field("v") int version,
                                      @Field("appid") String appid,
                                      @Field("ext") String ext,
                                      @Field("uid") String uid,
                                      @Field("event") int event,
                                      @Field("subevent") String subevent,
                                      @Field("regt") int registerType,
                                      @Field("pay") double pay,
                                      @Field("discount") double discount,
                                      @Field("payt") int payType,
                                      @Field("paystep") int payStep,
                                      @Field("orderid") String orderid,
                                      @Field("uactor") String uActor,
                                      @Field("ulevel") String uLevel,
                                      @Field("userver") String uServer,
                                      @Field("actualtime") long actualTime);


    }
}
