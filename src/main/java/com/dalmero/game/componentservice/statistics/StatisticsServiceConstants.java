/*
 * Holds shared statistics constants: error-event labels, marker keys, and int codes for account
 * types, own-platform events and payment types. GameAccountType and GamePaymentType have source
 * retention, so they only check int arguments at build time and nothing checks them at run time.
 * The event codes and the pay-step codes inside GameOwnPlatformTrackEventType reuse the same
 * numbers. For example, 1 means both heartbeat and create-request. They stay distinct only because
 * they go in separate event and pay-step arguments.
 */
package com.dalmero.game.componentservice.statistics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StatisticsServiceConstants {

    //APP错误事件
    public static final String ERROR_EVENT_GAME_WEB = "游戏Web页面";
    public static final String ERROR_EVENT_API_REQUEST = "API网络请求";
    public static final String ERROR_EVENT_GAME_JS = "GAME_JS_SDK";
    public static final String ERROR_EVENT_PAYMENT_JS = "PAY_JS_SDK";
    public static final String ERROR_EVENT_PAYMENT = "支付页面";
    public static final String ERROR_EVENT_PAYMENT_WEB = "支付WEB页面";

    public static final String FIRST_DEVICE_ACTIVATE = "FIRST_DEVICE_ACTIVATE";

    public static final String STAT_APP_EXTRA_INFO = "STAT_APP_EXTRA_INFO";

    /**
     * 登录 类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GameAccountType {
        /**
         * These values reach OwnPlatformStatServiceImpl as accountTypeId and are forwarded
         * unchanged in its register, login and logout track calls.
         */
        int REGISTERED = 1; //注册用户
        int WECHAT = 2;
        int QQ = 3;
    }

    /**
     * 游戏平台自有统计类型
     */
    public interface GameOwnPlatformTrackEventType {

        /**
         * 心跳包
         */
        int EVENT_HEART_BEAT = 1;

        /**
         * 注册
         */
        int EVENT_REGISTER = 2;

        /**
         * 登录
         */
        int EVENT_LOGIN = 3;

        /**
         * 充值
         */
        int EVENT_PAYMENT = 4;

        /**
         * 设备激活
         */
        int EVENT_DEVICE_ACTIVE = 5;
        /**
         * 角色信息更新
         */
        int EVENT_UPDATE_USER_INFO = 6;
        /**
         * 退出登录
         */
        int EVENT_LOGOUT = 7;


        /**
         * 创建请求
         */
        int PAY_STEP_CREATE = 1;

        /**
         * 成功付款
         */
        int PAY_STEP_SUCCESS = 2;

    }

    /**
     * 计费类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface GamePaymentType {
        /**
         * These values reach both charge reports as paymentType and are forwarded unchanged next
         * to the PAY_STEP code.
         */
        int APPLE_PAY = 1;
        int WECHAT_PAY = 2;
        int ACLIPAY = 3;
    }




}
