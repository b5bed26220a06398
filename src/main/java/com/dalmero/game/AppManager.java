/*
 * Single activity stack. addActivity pushes without checking for duplicates, and finishActivity
 * removes one entry before finishing it.
 */
package com.dalmero.game;

import android.app.Activity;

import java.util.Stack;

/**
 * 应用的 Activity 栈。
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final Stack<Activity> mActivityStack = new Stack<>();

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /**
     * 移出栈并结束 Activity。
     */
    public void finishActivity(Activity activity) {
        // Null, or an activity not in the stack, does nothing. An activity already finishing is
        // removed but not finished again.
        if (activity != null && mActivityStack.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
