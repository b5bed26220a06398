/*
 * Listener that ResultCallback notifies for the initQuickSdk, loginFailureQuickSdk and
 * logoutQuickSdk bridge replies.
 */
package com.dalmero.nativebridge.listener;

public interface QuickCallback {
    /**
     * QuickSDK 初始化成功
     */
    void initQuickSDKSuccess();

    /**
     * QuickSDK 登陆失败
     */
    void loginQuickSDKFailure(String msg);

    /**
     * 退出QuickSDK
     */
    void logoutQuickSDK();
}
