/*
 * Receives replies from GameBaseApi and routes them by function name to the listener slots that
 * GameSdk fills. Login and pay replies are parsed as JSON and turned into success or failure
 * calls. init, reload and the three QuickCallback events are passed on directly. track and
 * cleanCache replies are dropped, and unknown names are only logged. Each slot holds only the
 * latest listener, and once release empties them the null checks skip every delivery.
 */
package com.dalmero.nativebridge;

import com.dalmero.base.GameBaseApiCallback;
import com.dalmero.game.basic.utils.LogUtil;
import com.dalmero.nativebridge.listener.JsSDKCallback;
import com.dalmero.nativebridge.listener.LoginCallback;
import com.dalmero.nativebridge.listener.PayDoneCallback;
import com.dalmero.nativebridge.listener.QuickCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ResultCallback implements GameBaseApiCallback {
    private LoginCallback loginCallback;
    private JsSDKCallback jsSDKCallback;
    private PayDoneCallback payDoneCallback;
    private QuickCallback mQuickCallback;

    public void setInitJsCallback(JsSDKCallback jsCallback) {
        this.jsSDKCallback = jsCallback;
    }

    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setPayDoneCallback(PayDoneCallback callback) {
        payDoneCallback = callback;
    }

    public void setQuickCallback(QuickCallback quickCallback) {
        this.mQuickCallback = quickCallback;
    }

    public void release() {
        loginCallback = null;
        payDoneCallback = null;
        jsSDKCallback = null;
        mQuickCallback = null;
    }

    /**
     * A null function matches none of the equals checks and falls to the final log branch.
     */
    @Override
    public void onGameBaseApiCallback(String function, String result) {
        LogUtil.d("GameBaseApi callback api:" + function + ",result:" + result);

        if ("init".equals(function)) {
            if (jsSDKCallback != null) {
                jsSDKCallback.initComplete(result);
            }
        } else if ("login".equals(function)) {
            parseLoginResult(result);
        } else if ("logout".equals(function)) {
            if (loginCallback != null) {
                loginCallback.logoutCallback();
            }
        } else if ("pay".equals(function)) {
            parsePayResult(result);
        } else if ("track".equals(function)) {
            // do nothing
        } else if ("reload".equals(function)) {
            if (jsSDKCallback != null) {
                jsSDKCallback.reload();
            }
        } else if ("cleanCache".equals(function)) {
            // do nothing
        } else if ("initQuickSdk".equals(function)) {
            if (mQuickCallback != null) {
                mQuickCallback.initQuickSDKSuccess();
            }
        } else if ("loginFailureQuickSdk".equals(function)) {
            if (mQuickCallback != null) {
                mQuickCallback.loginQuickSDKFailure(result);
            }
        } else if ("logoutQuickSdk".equals(function)) {
            if (mQuickCallback != null) {
                mQuickCallback.logoutQuickSDK();
            }
        }else {
            LogUtil.e("ResultCallback otter:" + result);
        }
    }


    /**
     * The JS listener gets the raw string before any parsing, so it sees even malformed replies.
     * Example: {"result":{"status":"success","status_message":"ok"}} gives
     * payDone("success","ok"). A reply without a result object gives STATUS_PAY_FAILURE with a
     * fixed message. A missing status or status_message comes through as an empty string via
     * optString. Text that is not JSON is only printed, and payDoneCallback is not called.
     */
    private void parsePayResult(String result) {
        if (jsSDKCallback != null) {
            jsSDKCallback.payResult(result);
        }

        try {
            JSONObject jsonObject = parseJson(result);
            JSONObject resultJsonObject = jsonObject.optJSONObject("result");
            if (resultJsonObject == null) {
                if (payDoneCallback != null) {
                    payDoneCallback.payDone(GameSdk.STATUS_PAY_FAILURE, "\u652f\u4ed8\u8fd4\u56de\u89e3\u6790\u9519\u8bef");
                }
                return;
            }
            if (payDoneCallback != null) {
                String statusMessage = resultJsonObject.optString("status_message");
                String status = resultJsonObject.optString("status");
                payDoneCallback.payDone(status, statusMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: {"success":true,"result":{"code":"abc"}} gives loginSuccess("abc"), and
     * {"success":false,"code":3} gives loginFailure(3); a failure with no code reports 0. A
     * success without a result object, a missing or non-boolean success key (getBoolean throws),
     * or text that is not JSON all end in LOGIN_FAILURE_JSON_ERROR.
     */
    private void parseLoginResult(String result) {
        try {
            JSONObject jsonObject = parseJson(result);
            if (loginCallback != null) {
                if (jsonObject.getBoolean("success")) {
                    JSONObject resultJsonObject = jsonObject.optJSONObject("result");
                    if (resultJsonObject == null) {
                        loginCallback.loginFailure(GameSdk.LOGIN_FAILURE_JSON_ERROR);
                    } else {
                        String authCode = resultJsonObject.optString("code");
                        loginCallback.loginSuccess(authCode);
                    }
                } else {
                    int code = jsonObject.optInt("code");
                    loginCallback.loginFailure(code);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (loginCallback != null) {
                loginCallback.loginFailure(GameSdk.LOGIN_FAILURE_JSON_ERROR);
            }
        }
    }

    // 解析json
    private JSONObject parseJson(String result) throws JSONException {
        // Throws JSONException for text that is not a JSON object, which both parse methods catch.
        return new JSONObject(result);
    }
}
