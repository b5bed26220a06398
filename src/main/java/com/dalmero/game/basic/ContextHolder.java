/*
 * Static holder for the application context and the currently shown activity. init must run before
 * getAppContext or getAppResources are used; before that, getAppContext returns null and
 * getAppResources throws a NullPointerException. Callers pair holderCurrentActivity with
 * releaseCurrentActivity.
 */
package com.dalmero.game.basic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * Context持有类。
 */
public class ContextHolder {
    /**
     * 当前应用的完整生命周期内，ApplicationContext肯定是不会变的。
     * 所以初始化一次即可，不必进行同步操作。
     */
    private static Context mApplicationContext;
    /**
     * 当前显示的Activity。
     * 当前显示Activity被销毁时，需要释放。
     */
    private static Activity mActivity;

    /**
     * 获取Context。
     * 注意：该Context是APP全局的Context。
     * @param context
     */
    public static void init(Context context) {
        // Only the application context is kept, so an Activity passed to init is not held for the
        // life of the process.
        mApplicationContext = context.getApplicationContext();
    }

    /**
     * 缓存当前显示的Activity。
     * @param activity
     */
    public static void holderCurrentActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 释放当前Activity。
     */
    public static void releaseCurrentActivity() {
        // Clears the field unconditionally, even if a different activity was stored after the one
        // being released.
        mActivity = null;
    }

    /**
     * 返回当前Activity。
     * @return
     */
    public static Activity getCurrentActivity() {
        return mActivity;
    }

    /**
     * 返回全局的ApplicationContext。
     * @return
     */
    public static Context getAppContext() {
        return mApplicationContext;
    }

    /**
     * 返回全局的ApplicationContext的资源类：res中的内容。
     * @return
     */
    public static Resources getAppResources() {
        return mApplicationContext.getResources();
    }
}
