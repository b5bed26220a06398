/*
 * Static entry point the game calls. init hands GameBaseApi the context and registers one shared
 * ResultCallback. Each action (login, logout, pay, track, JS init) first stores its listener on
 * that callback and then posts a named bridge call to the main thread. Replies come back through
 * ResultCallback, which routes them by function name to the stored listeners. Lifecycle hooks pass
 * straight to GameBaseApi, and onDestroy clears the listeners first.
 */
package com.dalmero.nativebridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalmero.base.GameBaseApi;
import com.dalmero.base.bean.CharacterInfo;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.nativebridge.listener.JsSDKCallback;
import com.dalmero.nativebridge.listener.LoginCallback;
import com.dalmero.nativebridge.listener.PayDoneCallback;
import com.dalmero.nativebridge.listener.QuickCallback;
import com.google.gson.Gson;

public class GameSdk {
    // 支付结果: 支付成功
    public static final String STATUS_PAY_SUCCESS = "success";
    // 支付结果: 支付失败
    public static final String STATUS_PAY_FAILURE = "fail";
    // 支付结果: 支付过程中
    public static final String STATUS_PAY_PAYING = "paying";
    // 统计游戏行为类型: 登录
    public static final String TRACK_TYPE_LOGIN = "login";
    // 统计游戏行为类型: 等级提升
    public static final String TRACK_TYPE_LEVEL_UP = "levelup";
    // 登录错误Code:错误的json
    public static final int LOGIN_FAILURE_JSON_ERROR = -1;

    /**
     * One instance serves every call, and each setter replaces the previous listener. If two
     * logins or payments overlap, both replies go to the most recent listener.
     */
    private static ResultCallback resultCallback = new ResultCallback();
    // 在主线程执行桥接调用
    private static Handler mSDKHandler = new Handler(Looper.getMainLooper());

    /**
     * Call this before the other methods: the listeners stored later are only reached through the
     * callback registered here.
     */
    public static void init(final Context context) {
        // 初始化资源
        GameBaseApi.init(context);
        // 注册回调,数据回传
        GameBaseApi.setGameApiCallback(resultCallback);
    }

    /**
     * The listener is stored before the post, so it is in place when the bridge runs. The same
     * LoginCallback also receives the logout notice.
     */
    public static void login(final LoginCallback callback) {
        // 设置登陆回调
        resultCallback.setLoginCallback(callback);

        // 登陆
        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameBridge("login", "");
            }
        });
    }

    /**
     * This only stores the listener; no bridge call is made. It is notified for the initQuickSdk,
     * loginFailureQuickSdk and logoutQuickSdk replies.
     */
    public static void quickSDK(final QuickCallback callback) {
        resultCallback.setQuickCallback(callback);
    }

    /**
     * No listener is set here; the reply goes to whichever LoginCallback the last login stored.
     */
    public static void logout() {
        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameBridge("logout", "");
            }
        });
    }

    /**
     * A null or empty prePayInfo is only logged: no listener is stored, nothing is posted and the
     * callback is never called.
     */
    public static void pay(final String prePayInfo, final PayDoneCallback callback) {
        if (TextUtils.isEmpty(prePayInfo)) {
            LogUtil.e("Pay failure, prePayInfo is null");
            return;
        }

        // 设置支付完成回调
        resultCallback.setPayDoneCallback(callback);
        // 发起支付调用
        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameBridge("pay", prePayInfo);
            }
        });
    }

    /**
     * Wraps server, name and level in a CharacterInfo of the given type (for example
     * TRACK_TYPE_LEVEL_UP). It serialises that with Gson on the caller's thread and posts it as a
     * track call, whose reply ResultCallback ignores.
     */
    public static void track(String type, String server, String roleName, String roleLevel) {
        CharacterInfo.ValueBean value = new CharacterInfo.ValueBean();
        value.setLevel(roleLevel);
        value.setName(roleName);
        value.setServer(server);

        CharacterInfo characterInfo = new CharacterInfo();
        characterInfo.setType(type);
        characterInfo.setValue(value);

        final String info = new Gson().toJson(characterInfo);
        LogUtil.d("track info:" + info);

        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameBridge("track", info);
            }
        });
    }

    /**
     * Makes the same track call as track(), but sends caller-built JSON unchanged and without
     * logging.
     */
    public static void trackCharacterInfo(final String info) {
        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameBridge("track", info);
            }
        });
    }

    /**
     * The JS listener receives the init result, every raw pay result and reload requests.
     */
    public static void initJsSDK(final String initParams, final JsSDKCallback jsSDKCallback) {
        // 设置JS SDK 回调
        resultCallback.setInitJsCallback(jsSDKCallback);
        // 执行bridge操作
        mSDKHandler.post(new Runnable() {
            @Override
            public void run() {
                GameBaseApi.executeGameBridge("init", initParams);
            }
        });

    }

    public static void onCreate(Activity activity) {
        GameBaseApi.onCreate(activity);
    }

    public static void openLoginView(Activity activity) {
        GameBaseApi.openLoginView(activity);
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        GameBaseApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onStart() {
        GameBaseApi.onStart();
    }

    public static void onResume() {
        GameBaseApi.onResume();
    }

    public static void onPause() {
        GameBaseApi.onPause();
    }

    public static void onRestart() {
        GameBaseApi.onRestart();
    }

    public static void onStop() {
        GameBaseApi.onStop();
    }

    public static void onDestroy() {
        // Listeners are dropped before GameBaseApi is told, so later replies reach no game code
        // until new listeners are set.
        resultCallback.release();
        GameBaseApi.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        GameBaseApi.onNewIntent(intent);
    }

    public static void onActivityResult(int requestCode, int result, Intent data) {
        GameBaseApi.onActivityResult(requestCode, result, data);
    }
}
