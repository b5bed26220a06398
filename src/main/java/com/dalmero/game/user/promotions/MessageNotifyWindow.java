/*
 * Shows a caller-supplied view as a top-anchored application window over an activity and removes
 * it after a delay. Builder gathers the activity, view, delay and optional touch and click
 * listeners, and the constructor attaches the listeners to the view. show() adds the view to the
 * activity's WindowManager, or relayouts it if already added, applies immersive system-UI flags
 * and schedules cancel() on an ImprovedTimer. cancel() stops the timer, removes the view and drops
 * the view reference. After that, show() only logs and returns, so one instance displays one view
 * once.
 */
package com.dalmero.game.user.promotions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dalmero.game.basic.utils.ImprovedTimer;
import com.dalmero.game.basic.utils.LogUtil;

//全员通知 Window
public class MessageNotifyWindow {
    private Activity activity;
    private View contentView;
    private WindowManager windowManager;
    private ImprovedTimer timer;
    /**
     * Tracks whether contentView is currently added, so a repeated show() relayouts it instead of
     * adding the same view a second time.
     */
    private boolean messageShowing = false;
    /**
     * Passed as the delay to ImprovedTimer.schedule; it is 0 when Builder.setDuration is never
     * called.
     */
    private long duration;

    private MessageNotifyWindow(Builder builder) {
        this.activity = builder.activity;
        this.duration = builder.duration;
        this.contentView = builder.contentView;
        // Listeners are attached once, here, and only when both the view and the listener are
        // non-null.
        if (contentView != null && builder.onTouchListener != null) {
            contentView.setOnTouchListener(builder.onTouchListener);
        }

        if(contentView != null && builder.onClickListener != null) {
            contentView.setOnClickListener(builder.onClickListener);
        }
    }

    public static class Builder {
        private Activity activity;
        private View contentView;
        private long duration;
        private View.OnTouchListener onTouchListener;
        private View.OnClickListener onClickListener;

        public Builder with(@NonNull Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setContent(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setOnTouchListener(View.OnTouchListener onTouchListener) {
            this.onTouchListener = onTouchListener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * No field is checked here; a missing activity or view is caught later, in show().
         */
        public MessageNotifyWindow build() {
            return new MessageNotifyWindow(this);
        }
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            LogUtil.e("MessageNotifyWindow execute show method, but activity is null.");
            return;
        }

        if (contentView == null) {
            LogUtil.e("MessageNotifyWindow execute show method, but contentView is null.");
            return;
        }

        contentView.setFocusable(false);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Returns without logging and leaves messageShowing unchanged, so a later call tries
        // again.
        if (windowManager == null) return;

        WindowManager.LayoutParams l = new WindowManager.LayoutParams();
        l.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        l.format = PixelFormat.TRANSPARENT;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity, FLAG_NOT_TOUCH_MODAL passes
        // touches outside the view to the windows behind it, and FLAG_LAYOUT_NO_LIMITS lets the
        // window extend past the screen edges.
        l.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        l.width = WindowManager.LayoutParams.MATCH_PARENT;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A MATCH_PARENT width and WRAP_CONTENT height at (0, 0) from the top left give a
        // full-width banner along the top.
        l.gravity = Gravity.LEFT | Gravity.TOP;
        l.x = 0;
        l.y = 0;

        if (!messageShowing) {
            windowManager.addView(contentView, l);
            messageShowing = true;
        } else {
            windowManager.updateViewLayout(contentView, l);
        }

        fullScreenImmersive(contentView);
        contentView.setFocusable(true);
        // Each show() restarts the timer, so calling it again while visible gives the view a fresh
        // full duration.
        waitCancel(duration);
    }

     /**
      * Stops the timer and removes the view on the UI thread, where show() runs, because the timer
      * may call cancel() from another thread. A finishing activity still gets its view removed.
      */
     public void cancel() {

        // activity is null only when with() was never called, in which case show() returned early
        // and nothing was added.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopWaitCancel();
                    if (windowManager != null && contentView != null) {
                        windowManager.removeViewImmediate(contentView);
                        // Nulling the view makes any later show() log and return, and keeps a
                        // second cancel() from removing it again.
                        contentView = null;
                    }
                    messageShowing = false;
                }
            });
        }
    }

    private void waitCancel(long duration) {
        // Shuts down any pending timer first, so at most one cancel is ever scheduled.
        stopWaitCancel();

        timer = new ImprovedTimer();
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("MessageNotifyWindow waitCancel run");
                cancel();
            }
        }, duration);
    }

    private void stopWaitCancel() {
        // Safe to call repeatedly; after the first call the timer is null and nothing happens.
        if (timer != null) {
            timer.shutdown();
            timer= null;
        }
    }
    /**
     * fullscreen  or  full screen immersive
     */
    @SuppressLint("NewApi")
    private  void fullScreenImmersive(View view) {

        // API 19 and above also gets IMMERSIVE_STICKY, so bars revealed by a swipe hide again by
        // themselves. That flag does not exist below API 19, so the JELLY_BEAN branch omits it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            view.setSystemUiVisibility(uiOptions);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            //for new api versions.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            view.setSystemUiVisibility(uiOptions);
        }
        else {
            view.setSystemUiVisibility(8);
        }
    }
}
