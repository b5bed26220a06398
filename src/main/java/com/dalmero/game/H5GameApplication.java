/*
 * Application entry: keeps the application context in a static for code without a Context, then
 * starts GameSdk once per process, before any activity is created.
 */
package com.dalmero.game;

import android.app.Application;
import android.content.Context;

import com.dalmero.nativebridge.GameSdk;

public class H5GameApplication extends Application {

    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        GameSdk.init(this);
    }
}
