/*
 * A web view built on the com.tencent.smtt SDK WebView, with every constructor running the same
 * settings setup. The setup enables JavaScript, DOM storage, web databases and the app cache under
 * the application's private directories. It also turns off zoom, lets media play without a tap,
 * allows multiple windows and removes a few named JavaScript interfaces on older Android versions.
 */
package com.dalmero.game.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.dalmero.game.H5GameApplication;
import com.dalmero.game.basic.utils.LogUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class GameWebView extends WebView {

    public GameWebView(Context context) {
        super(context);
        this.initWebViewSettings();
    }

    public GameWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initWebViewSettings();
    }

    public GameWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initWebViewSettings();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        // setMediaPlaybackRequiresUserGesture needs API 17, and the same call is repeated at the
        // end of this method.
        if (Build.VERSION.SDK_INT >= 17) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // The platform android.webkit constant is passed to the SDK settings, and below API 21
            // mixed-content handling is left at its default.
            webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSetting.setLoadWithOverviewMode(true);//设置加载进来的页面自适应手机屏幕

        // Together with setLoadWithOverviewMode above, this makes pages use their viewport tag and
        // zoom out to fit the screen width.
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);

        //使应用能够支持JS打开新窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSaveFormData(false);
        webSetting.setAllowContentAccess(true);

        //关闭webview默认的缩放按钮
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        webSetting.setDisplayZoomControls(false);
        webSetting.setBuiltInZoomControls(false);

        webSetting.setSupportMultipleWindows(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowFileAccess(true);

        //设置缓存WEB空间大小
        webSetting.setAppCacheMaxSize(1024 * 1024 * 20);
        // The cache limit set above is 1024 * 1024 * 20 = 20,971,520 bytes.
        webSetting.setAppCacheEnabled(true);
        //设置应用缓存路径
        webSetting.setAppCachePath(H5GameApplication.getAppContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAppCacheEnabled(true);
        // getDir creates the private "database" directory if it is absent and returns it, so the
        // path always points to an existing folder.
        String dir = H5GameApplication.getAppContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dir);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Cached data is used while valid, otherwise the network.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Does nothing outside API 11 to 16, where the check inside is false.
        removeJavascriptInterfaces(this);
        if (Build.VERSION.SDK_INT >= 17) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Removes three named JavaScript interfaces, but only on API 11 through 16. Any Throwable is
     * logged, so building the view still succeeds.
     */
    @TargetApi(11)
    private final void removeJavascriptInterfaces(WebView webView) {
        try {
            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }
    }

}
