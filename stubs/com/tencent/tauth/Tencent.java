// Stand-in for the QQ open SDK sign-in (com.tencent.tauth; not served by any registry): called members only.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * QQ sign-in cannot be had here: login records the scope and answers onError on the main thread;
 * there is never a valid session.
 */
public class Tencent {
    private static volatile String lastScope;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Fixed false; the QQ SDK checks its stored access token.
     */
    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        lastScope = scope;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new UiError("QQ sign-in is not available here")));
        return 0;
    }

    public void logout(Context context) {
        lastScope = null;
    }

    /**
     * Test hook: the scope last passed to login, or null after logout.
     */
    public static String getLastScope() {
        return lastScope;
    }
}
