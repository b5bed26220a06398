/*
 * Declares the Retrofit endpoints of the payment service, with paths resolved against the base URL
 * given to HttpHelper.createApi. Each form POST sends its arguments as url-encoded fields, while
 * the status call is a GET with a query parameter. Every method returns an unstarted Call, so
 * nothing goes out until the caller runs it.
 */
package com.dalmero.payment.data;

import com.dalmero.payment.bean.AcliPayInfo;
import com.dalmero.payment.bean.PayInfo;
import com.dalmero.payment.bean.PayStatus;
import com.dalmero.payment.bean.WeChatPayInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentApi {

    @FormUrlEncoded @POST("pay/info")
    Call<PayInfo> getPayInfo(@Field("prepay") String prepay, @Field("token") String token,
                             @Field("os") String os, @Field("ver") String ver, @Field("bundle") String bundle);

    @FormUrlEncoded @POST("pay/wechat/info")
    Call<WeChatPayInfo> getWeChatPayInfo(@Field("prepay") String prepay, @Field("token") String token,
                               @Field("sdk_type") String sdk_type);

    @FormUrlEncoded @POST("pay/alipay/info")
    Call<AcliPayInfo> getAcliPayInfo(@Field("prepay") String prepay, @Field("token") String token,
                                     @Field("sdk_type") String sdk_type);

    /**
     * The query key here is spelled prepayid, unlike the prepay field of the POST calls, so the
     * two must not be unified.
     */
    @GET("pay/status")
    Call<PayStatus> getPayStatus(@Query("prepayid") String prepayid);


    /**
     * Replies with the same PayStatus type as the status query, so a cancel result is read the
     * same way a status check is.
     */
    @FormUrlEncoded @POST("pay/cancel")
    Call<PayStatus> cancelPayOrder(@Field("prepay") String prepay, @Field("token") String token,
                                     @Field("os") String os, @Field("ver") String ver);
}
