package com.dalmero.game;

import android.app.Application;
import android.content.Context;

import com.dalmero.comment.GameConfig;
import com.dalmero.game.basic.ContextHolder;

public class H5GameApplication extends Application {

    private static Context sAppContext;

    public static Context getAppContext() {
        return sAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        ContextHolder.init(this);
        GameConfig.init(this);
    }
}
