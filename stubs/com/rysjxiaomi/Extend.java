// Stand-in for the channel SDK (com.rysjxiaomi, QuickSDK-style; not served by any registry): called members only.
package com.rysjxiaomi;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * No function is supported unless a test says so; a function call answers the real-name result
 * {uid, age, realName, resumeGame, other} set by a test.
 */
public class Extend {
    private static final Extend INSTANCE = new Extend();

    private static final Set<Integer> supportedFunctions = new CopyOnWriteArraySet<>();
    private static volatile String uid = "10001";
    private static volatile int age = 18;
    private static volatile boolean realName = true;
    private static volatile boolean resumeGame = true;
    private static volatile String other = "";

    public static Extend getInstance() {
        return INSTANCE;
    }

    public boolean isFunctionSupported(int funcType) {
        return supportedFunctions.contains(funcType);
    }

    public void callFunctionWithParamsCallBack(Activity activity, int funcType, final BaseCallBack callBack, Object... params) {
        final JSONObject result = new JSONObject();
        try {
            result.put("uid", uid);
            result.put("age", age);
            result.put("realName", realName);
            result.put("resumeGame", resumeGame);
            result.put("other", other);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Platform.post(() -> callBack.onSuccess(result));
    }

    /**
     * Test hook: whether isFunctionSupported(funcType) answers true.
     */
    public static void setFunctionSupported(int funcType, boolean supported) {
        if (supported) {
            supportedFunctions.add(funcType);
        } else {
            supportedFunctions.remove(funcType);
        }
    }

    /**
     * Test hook: the values the next function calls answer (defaults "10001", 18, true, true, "").
     */
    public static void setRealNameResult(String uid, int age, boolean realName, boolean resumeGame, String other) {
        Extend.uid = uid;
        Extend.age = age;
        Extend.realName = realName;
        Extend.resumeGame = resumeGame;
        Extend.other = other;
    }
}
