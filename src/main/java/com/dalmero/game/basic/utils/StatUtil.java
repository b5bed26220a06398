/*
 * Reads device and app details for statistics and request parameters, returning strings except the
 * int version code. Each lookup that can fail is covered by a null check, a caught exception or
 * nonNull. getCurrentNetworkType reports "none" when there is no connected network.
 */
package com.dalmero.game.basic.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息，用于统计及请求公共参数；取不到时返回空串，不返回 null。
 */
public class StatUtil {

    public static String getAndroidId(Context context) {
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // Catching RuntimeException covers a SecurityException when the phone-state permission is
        // missing and a null TelephonyManager; both give "".
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return nonNull(manager.getDeviceId());
        } catch (RuntimeException e) {
            // 无权限或系统不再提供 IMEI。
            return "";
        }
    }

    public static String getNetworkProvider(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : nonNull(manager.getNetworkOperatorName());
    }

    public static String getCurrentNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // For example, Wi-Fi gives "wifi", a mobile LTE connection gives its subtype name such as
        // "LTE", and no connected network gives "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : nonNull(info.getSubtypeName());
    }

    public static String getUserAgent(Context context) {
        // The context is unused; the value is the JVM http.agent property, not the WebView's user
        // agent.
        return nonNull(System.getProperty("http.agent"));
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : nonNull(info.versionName);
    }

    /**
     * @return 屏幕分辨率，如 1080x1920
     */
    public static String getWH(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, in pixels as the current resources report them, so a portrait screen
        // 1080 pixels wide gives "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress(Context context) {
        // The WifiManager is taken from the application context; a missing manager or missing
        // connection info gives "".
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        return info == null ? "" : nonNull(info.getMacAddress());
    }

    private static PackageInfo getPackageInfo(Context context) {
        // Flags 0 asks for basic package data only; NameNotFoundException maps to null, and
        // callers then use their defaults.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
