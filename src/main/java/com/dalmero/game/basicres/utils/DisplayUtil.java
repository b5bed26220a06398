package com.dalmero.game.basicres.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helpers for placing the floating windows.
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Pixel size in the current orientation, read again on every call.
     */
    public static int getScreenWidthPixels(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeightPixels(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    /**
     * Height of the system status bar in pixels, 0 when the framework does not define it.
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the name is not found, which selects the 0 fallback below.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // A fresh DisplayMetrics is filled on each call, so the values follow a rotation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
