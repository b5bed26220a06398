/*
 * Base activity that forces portrait, removes the title bar and runs full screen with the system
 * bars hidden. It registers itself with AppManager on create and calls finishActivity on it on
 * destroy. Window focus changes hide the navigation bar again, and pausing or launching through
 * startActivity(Class) turns off transition animations.
 */
package com.dalmero.game.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalmero.game.AppManager;

@SuppressLint("Registered")
public class BaseActivity extends Activity {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread when the system creates it.
     */
    private Handler myHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 强制屏幕为竖屏。
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 去掉原生标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before super.onCreate and before any content is set,
        // because a window rejects feature requests once content has been added.
        super.onCreate(savedInstanceState);
        // 全屏显示。
        setFullWindow();
        // Registration here pairs with the finishActivity call in onDestroy, so each instance is
        // handed to AppManager exactly twice over its life.
        AppManager.getAppManager().addActivity(this);
    }


    /**
     * 全屏显示功能。
     */
    private void setFullWindow() {
        // 屏蔽 手机原生UI。
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        hideNavigationBar();
    }

    /**
     * 无法长时间隐藏NavigationBar的问题：
     * https://developer.android.com/training/system-ui/navigation?hl=zh-cn#NavigationHiding
     */
    private void hideNavigationBar() {
        final View decorView = getWindow().getDecorView();
        int uiOptions;
        // API 19 and up add IMMERSIVE_STICKY, so bars the user swipes in hide again on their own.
        // API 16 to 18 have no such flag and rely on the focus-change re-hide.
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 维持当前view的布局情况。
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 隐藏导航栏，需要配合 SYSTEM_UI_FLAG_LAYOUT_STABLE。
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 隐藏状态栏，需要配合 SYSTEM_UI_FLAG_LAYOUT_STABLE。
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏 NavigationBar。
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏 NotificationBar。
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 该模式下, 用户向内滑动屏幕, NavigationBar 屏幕固定区域又会处于显示状态。
        } else if (Build.VERSION.SDK_INT >= 16) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 维持当前view的布局情况。
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 隐藏导航栏。
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 隐藏状态栏。
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏 NavigationBar。
                    | View.SYSTEM_UI_FLAG_FULLSCREEN; // 隐藏 NotificationBar。
        } else {
            uiOptions = 8;
        }

        // Flags set on the decor view apply to the whole window and not to a single child view.
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * 避免 NavigationBar 出现后没自动隐藏的问题。
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus, so the flags are applied again after a dialog or
        // a swipe has brought the bars back.
        hideNavigationBar();
    }

    /**
     * 主线程 Handler
     */
    public Handler getMainHandler() {
        return myHandler;
    }

    @Override
    protected void onPause() {
        //去掉activity跳转动画  关闭动画过渡
        overridePendingTransition(0, 0);
        // The zero transition is requested before super.onPause so the exit animation of this
        // activity is suppressed.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so AppManager is told only once the platform teardown has
        // finished.
        AppManager.getAppManager().finishActivity(this);
    }

    public void startActivity(Class<?> activity) {
        // Calling overridePendingTransition(0, 0) right after startActivity replaces the enter
        // animation with none.
        startActivity(new Intent(this, activity));
        //去掉activity跳转动画
        overridePendingTransition(0, 0);
    }
}
