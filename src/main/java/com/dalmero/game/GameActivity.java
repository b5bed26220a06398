/*
 * Hosts the H5 game in a GameWebView and bridges it to GameSdk in both directions. Page calls
 * reach GameJsInterface under the name "GameSdk" and are forwarded to GameSdk, with this activity
 * as the callback where one is taken. Callback results, except reload, go back through sendToPage.
 * Lifecycle events, new intents, activity results and permission results are all forwarded to
 * GameSdk.
 */
package com.dalmero.game;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.dalmero.comment.GameConfig;
import com.dalmero.game.base.BaseActivity;
import com.dalmero.game.view.GameWebView;
import com.dalmero.nativebridge.GameSdk;
import com.dalmero.nativebridge.listener.JsSDKCallback;
import com.dalmero.nativebridge.listener.LoginCallback;
import com.dalmero.nativebridge.listener.PayDoneCallback;
import com.dalmero.nativebridge.listener.QuickCallback;

import org.json.JSONObject;

/**
 * H5 游戏页面：页面通过 JS 对象 "GameSdk" 调用 SDK，结果以 window.onGameSdkResult(name, value) 回传页面。
 */
public class GameActivity extends BaseActivity implements LoginCallback, PayDoneCallback, QuickCallback, JsSDKCallback {

    public static final String JS_INTERFACE_NAME = "GameSdk";

    private GameWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new GameWebView(this);
        setContentView(mWebView);
        // The object is registered, and the SDK hooks are set up, before loadUrl, so the object
        // exists when the page's scripts first run.
        mWebView.addJavascriptInterface(new GameJsInterface(), JS_INTERFACE_NAME);
        GameSdk.quickSDK(this);
        GameSdk.onCreate(this);
        // GAME_URL is read once here; if GameConfig has not filled it, an empty address is loaded.
        mWebView.loadUrl(GameConfig.GAME_URL);
    }

    /**
     * 页面调用的 SDK 接口。
     */
    public class GameJsInterface {

        @JavascriptInterface
        public void initJsSDK(String json) {
            GameSdk.initJsSDK(json, GameActivity.this);
        }

        @JavascriptInterface
        public void login() {
            GameSdk.login(GameActivity.this);
        }

        @JavascriptInterface
        public void logout() {
            GameSdk.logout();
        }

        @JavascriptInterface
        public void pay(String prepay) {
            GameSdk.pay(prepay, GameActivity.this);
        }

        @JavascriptInterface
        public void trackCharacterInfo(String json) {
            GameSdk.trackCharacterInfo(json);
        }
    }

    /**
     * JSONObject.quote keeps quotes or line breaks inside JS string literals. For example,
     * payDone("1", "ok") becomes window.onGameSdkResult &&
     * window.onGameSdkResult("payDone","1:ok"). The && guard skips the call while the page defines
     * no handler, and runOnUiThread is needed because evaluateJavascript must run on the main
     * thread.
     */
    private void sendToPage(final String name, final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.evaluateJavascript("window.onGameSdkResult && window.onGameSdkResult("
                        + JSONObject.quote(name) + "," + JSONObject.quote(value) + ")", null);
            }
        });
    }

    @Override
    public void loginSuccess(String code) {
        sendToPage("loginSuccess", code);
    }

    @Override
    public void loginFailure(int code) {
        sendToPage("loginFailure", String.valueOf(code));
    }

    @Override
    public void logoutCallback() {
        sendToPage("logout", "");
    }

    @Override
    public void payDone(String status, String message) {
        sendToPage("payDone", status + ":" + message);
    }

    @Override
    public void initQuickSDKSuccess() {
        sendToPage("initQuickSDKSuccess", "");
    }

    @Override
    public void loginQuickSDKFailure(String msg) {
        sendToPage("loginQuickSDKFailure", msg);
    }

    @Override
    public void logoutQuickSDK() {
        sendToPage("logoutQuickSDK", "");
    }

    @Override
    public void initComplete(String result) {
        sendToPage("initComplete", result);
    }

    @Override
    public void payResult(String result) {
        sendToPage("payResult", result);
    }

    @Override
    public void reload() {
        // Reloads the current page and discards its JS state; the registered GameSdk object stays
        // in place for the reloaded page.
        mWebView.reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameSdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameSdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSdk.onResume();
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy notify GameSdk before the activity's own handling. This is the
        // reverse of start, restart and resume, which notify it after super.
        GameSdk.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        GameSdk.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GameSdk.onDestroy();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameSdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
