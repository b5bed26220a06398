/*
 * Provides a WebView for H5 payment pages that applies the same settings in every constructor, so
 * inflation from XML and construction in code give the same setup. It enables JavaScript and
 * pop-up windows, DOM storage, and a database and app cache kept in private app directories. It
 * also fits pages to the screen width and blocks mixed HTTP content on Lollipop and later.
 */
package com.dalmero.payment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalmero.game.basic.ContextHolder;

public class H5PayWebView extends WebView {

    public H5PayWebView(Context context) {
        super(context);
        initWebViewSettings();
    }

    public H5PayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
    }

    public H5PayWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebViewSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        // 20 * 1024 * 1024 is 20,971,520 bytes, a 20 MB cap.
        webSetting.setAppCacheMaxSize(20 * 1024 * 1024);
        webSetting.setLoadsImagesAutomatically(true);

        // getDir creates the directory if it is absent, inside the app's private data area; both
        // paths come from the application context, not from the view's context.
        String appCacheDir = ContextHolder.getAppContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSetting.setAppCachePath(appCacheDir);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setAppCacheEnabled(true);
        String dbPath = ContextHolder.getAppContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dbPath);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // setMediaPlaybackRequiresUserGesture exists from API 17; with false, pages may start
        // media without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With MIXED_CONTENT_NEVER_ALLOW, an HTTPS page does not load HTTP subresources.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

}
