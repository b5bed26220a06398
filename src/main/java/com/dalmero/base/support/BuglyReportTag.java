/*
 * Holds fixed integer tags named for areas such as app start, game loading, payment and login.
 * Several are written as a base value plus a small offset.
 */
package com.dalmero.base.support;

public class BuglyReportTag {
    public static final int APP_START = 55565;
    public static final int GAME_JS_SDK = 55564;
    public static final int LOAD_GAME = 55567;

    public static final int WECHAT_PAY = 500 + 2;
    public static final int ACLIPAY = 500 + 3;

    public static final int PAYMENT = 55570 + 1;
    public static final int PAY_JS_SDK = 55570 + 3;

    public static final int LOGIN = 55570 + 4;

}
