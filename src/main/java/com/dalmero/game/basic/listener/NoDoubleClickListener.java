/*
 * Filters out rapid repeat clicks. onClick passes a click to the subclass's onNoDoubleClick only
 * when more than 1000 ms of uptime have passed since the last click it let through, and otherwise
 * just logs.
 */
package com.dalmero.game.basic.listener;

import android.os.SystemClock;
import android.view.View;

import com.dalmero.game.basic.utils.LogUtil;

/**
 * 防摁连点事件监听器
 */
public abstract class NoDoubleClickListener implements View.OnClickListener
{

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    protected abstract void onNoDoubleClick(View v); // 点击事件方法需要由调用处重写

    @Override
    public void onClick(View v)
    {
        long currentTime = SystemClock.uptimeMillis();
        // The comparison is strict, so a click exactly 1000 ms later is still dropped, and dropped
        // clicks do not restart the timer.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME)
        {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
        else LogUtil.d("再见“帕金森”测试");
    }

}
