package com.dalmero.game.user.data;

import com.dalmero.base.bean.UserVerifyInfoResult;
import com.dalmero.comment.bean.CoreResult;
import com.dalmero.game.user.bean.GuestCodeResult;
import com.dalmero.game.user.bean.LoginResult;
import com.dalmero.game.user.bean.Promotion;
import com.dalmero.game.user.bean.RegisterBody;
import com.dalmero.game.user.bean.RegisterResult;
import com.dalmero.game.user.bean.VerifyResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * UserCenterApi 用户中心接口
 */
public interface UserCenterApi {

    /**
     * 登录接口
     *
     * @param user 用户名
     * @param pass 密码
     * @param app  应用id
     * @return Call<LoginResult> 请求对象
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<LoginResult> goLogin(@Field("user") String user, @Field("pass") String pass, @Field("app") int app);

    /**
     * 快速登录接口
     *
     * @param app  应用id
     * @param name 用户名
     * @param code 登录code
     * @param uid  用户id
     * @param did  设备id
     * @return Call<LoginResult> 请求对象
     */
    @GET("user/quick/login")
    Call<LoginResult> goQuickLogin(@Query("app") int app, @Query("name") String name, @Query("code") String code, @Query("uid") String uid, @Query("bundle") String bundle, @Query("did") String did);

    /**
     * 微信登录接口
     */
    @GET("user/wechat/login")
    Call<LoginResult> goLoginByWeChat(@Query("app") int app, @Query("bundle") String bundle, @Query("code") String code, @Query("did") String did);

    /**
     * 注册接口
     *
     * @param registerBody 注册对象
     * @return Call<RegisterResult> 请求对象
     */
    @POST("user/register")
    Call<RegisterResult> goRegister(@Body RegisterBody registerBody);

    /**
     * 绑定邮箱
     */
    @FormUrlEncoded
    @POST("user/bindEmail")
    Call<CoreResult> bindEmail(@Field("email") String email, @Field("token") String token);

    /**
     * 解绑邮箱
     */
    @FormUrlEncoded
    @POST("user/unbindEmail")
    Call<CoreResult> unbindEmail(@Field("type") int type, @Field("token") String token);

    /**
     * 通过邮箱找回密码
     */
    @FormUrlEncoded
    @POST("user/sendPasswordEmail")
    Call<CoreResult> findPasswordByEmail(@Field("email") String email);

    /**
     * 检测登录用户是否绑定手机号和邮箱
     */
    @FormUrlEncoded
    @POST("user/getEmailAndMobile")
    Call<UserVerifyInfoResult> getEmailAndMobile(@Field("token") String token);

    /**
     * 引导绑定手机
     *
     * @param token    用户登录成功后获取的token值
     * @param phoneNum 手机号
     * @param code     绑定手机需要的验证码
     */
    @FormUrlEncoded
    @POST("user/bindMobile")
    Call<CoreResult> bindMobile(@Field("token") String token, @Field("phone_num") String phoneNum, @Field("code") String code);

    /**
     * 引导绑定手机解绑手机
     *
     * @param code     解绑手机需要的验证码
     * @param token    用户登录成功后获取的token值
     */
    @FormUrlEncoded
    @POST("user/unbindMobile")
    Call<CoreResult> unbindMobile(@Field("code") String code, @Field("token") String token);

    /**
     * 获取手机验证码
     *
     * @param phone 手机号
     */
    @FormUrlEncoded
    @POST("user/sendCode")
    Call<CoreResult> getPhoneVerifyCode(@Field("phone_num") String phone);

    /**
     * 校验手机验证码
     *
     * @param phone 手机号
     * @param code  验证码
     */
    @FormUrlEncoded
    @POST("user/checkCode")
    Call<VerifyResult> checkPhoneVerifyCode(@Field("phone_num") String phone, @Field("code") String code);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST("user/changePass")
    Call<CoreResult> changePassword(@Field("token") String token, @Field("old_pass") String oldPass, @Field("new_pass") String newPass, @Field("confirm_pass") String repeatPass);

    /**
     * 通过邮箱或手机号找回密码
     */
    @FormUrlEncoded
    @POST("user/resetPass")
    Call<CoreResult> resetPassword(@Field("password") String password, @Field("confirm_password") String confirmPassword, @Field("reset_token") String token);

    /**
     * 检查登录用户是否拥有优惠券道具
     *
     * @param app   游戏id
     * @param token 用户登录成功后的session
     * @return Call<Promotion> 请求对象
     */
    @FormUrlEncoded
    @POST("user/coupon")
    Call<Promotion> checkPromotionNotification(@Field("appid") int app, @Field("token") String token, @Field("bundle") String bundleId);

    /**
     * 获取已登录用户信息
     */
    @GET("user/check")
    Call<LoginResult> checkUser(@Query("token") String token, @Query("detail") int detail);

    /**
     * 游客登录—取 code
     *
     * @param did String 设备号
     */
    @GET("user/guest/create")
    Call<GuestCodeResult> createGuestCode(@Query("did") String did);

    /**
     * 游客登录—去登录
     */
    @GET("user/guest/login")
    Call<LoginResult> goLoginByGuest(@Query("app") int app, @Query("code") String code, @Query("did") String did);

    /**
     * 检测手机号是否注册过
     *
     * @param phoneNum 手机号
     */
    @FormUrlEncoded
    @POST("user/mobileIsExist")
    Call<CoreResult> checkPhoneRegisted(@Field("phone_num") String phoneNum);
}
