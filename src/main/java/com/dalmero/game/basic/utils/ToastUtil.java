/*
 * Shows toasts through ContextHolder's application context, so callers need no Activity and the
 * toast is tied to no screen.
 */
package com.dalmero.game.basic.utils;

import android.widget.Toast;

import com.dalmero.game.basic.ContextHolder;

public class ToastUtil {

    /**
     * 使用 ApplicationContext 显示 Toast，须在主线程调用。
     */
    public static void showApplicationToast(String message) {
        Toast.makeText(ContextHolder.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
