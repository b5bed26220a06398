// Stand-in for the channel SDK (com.rysjxiaomi, QuickSDK-style; not served by any registry): called members only.
package com.rysjxiaomi;

import android.app.Activity;
import android.content.Intent;

import com.rysjxiaomi.notifier.ExitNotifier;
import com.rysjxiaomi.notifier.InitNotifier;

/**
 * init always succeeds and exit always reports success; the lifecycle calls do nothing.
 */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        final InitNotifier notifier = Platform.getInstance().getInitNotifier();
        if (notifier != null) {
            Platform.post(notifier::onSuccess);
        }
    }

    public void exit(Activity activity) {
        final ExitNotifier notifier = Platform.getInstance().getExitNotifier();
        if (notifier != null) {
            Platform.post(notifier::onSuccess);
        }
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
