/*
 * String constants that name the calls between the Java SDK and the H5 game, the cache and reload
 * controls, and the callback and QuickSdk events. With SOURCE retention the annotation is dropped
 * from class files, while the constants are compile-time values inlined into each class that uses
 * them.
 */
package com.dalmero.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GameSdkSupport {

    // java sdk 与 h5 的调用入口
    String SDK_INIT_CALL = "init";
    String SDK_LOGIN_CALL = "login";
    String SDK_LOGIN_OUT_CALL = "logout";
    String SDK_PAY_CALL = "pay";
    String SDK_TRACK_CALL = "track";

    // h5游戏管理
    String SDK_CLEAN_CACHE = "cleanCache";
    String SDK_RELOAD_GAME = "reload";

    String SDK_INIT_CALL_BACK = "initCallback";
    String SDK_INIT_QUICK_SDK = "initQuickSdk";
    String SDK_LOGIN_SUCCESS_QUICK_SDK = "loginSuccessQuickSdk";
    String SDK_LOGIN_FAILURE_QUICK_SDK = "loginFailureQuickSdk";
    String SDK_LOGOUT_QUICK_SDK = "logoutQuickSdk";
}
