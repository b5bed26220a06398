/*
 * Shows a text message in a full-width window added through the activity's WindowManager at the
 * top of the screen, then removes it after a set time. A Builder collects the activity, duration,
 * text and optional listeners, and the private constructor inflates and fills the view once.
 * show() adds the view the first time and only updates its layout while it is still up, then
 * restarts the removal timer; cancel() stops the timer and removes the view on the UI thread.
 * Because cancel() drops the view, an instance can be shown again only until its first cancel;
 * after that show() logs and returns.
 */
package com.dalmero.game.basicres.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalmero.game.R;
import com.dalmero.game.basic.utils.ImprovedTimer;

public class MessageNotifyWindow {

    private static final String TAG = "MessageNotifyWindow";
    private Activity activity;
    private long duration;
    private String content;
    private View contentView;
    private WindowManager windowManager;
    private ImprovedTimer timer;
    /**
     * Tracks whether contentView is currently added to the WindowManager; adding the same view
     * twice makes WindowManager throw, so show() uses this to choose between addView and
     * updateViewLayout.
     */
    private boolean messageShowing = false;

    private MessageNotifyWindow(Builder builder) {
        this.activity = builder.activity;
        this.duration = builder.duration;
        this.content = builder.content;
        // Inflated with a null parent, so the layout params of the XML root are not applied;
        // show() supplies its own WindowManager params instead.
        contentView = LayoutInflater.from(activity).inflate(R.layout.ll_coupons_message, null);
        TextView messageView = (TextView) contentView.findViewById(R.id.tv_message);
        messageView.setText(content);
        // The listeners go on the whole inflated view, so a touch or click anywhere on the message
        // reaches them.
        if(contentView!=null && builder.onTouchListener!=null){
            contentView.setOnTouchListener(builder.onTouchListener);
        }
        if(contentView!=null && builder.onClickListener!=null){
            contentView.setOnClickListener(builder.onClickListener);
        }
    }

    public void show() {
        // A finishing activity is refused here, so no window is added to an activity that is going
        // away.
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "MessageNotifyWindow execute show method, but activity is null.");
            return;
        }
        if (null == contentView) {
            Log.e(TAG, "MessageNotifyWindow execute show method, but contentView is null.");
            return;
        }
        contentView.setFocusable(false);
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (null != windowManager) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // With these flags the window never takes input focus, touches outside its bounds pass
            // to the windows behind it, and it may extend past the screen edges.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            // 设置窗口宽度为屏幕的宽度
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Top-left gravity with zero offsets and MATCH_PARENT width pin the message across the
            // top edge.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            // A second show() while the message is up reuses the added view and only refreshes its
            // params, and waitCancel below restarts the countdown from the full duration.
            if(!messageShowing){
                windowManager.addView(contentView, layoutParams);
                messageShowing = true;
            } else {
                windowManager.updateViewLayout(contentView,layoutParams);
            }
            fullScreenImmersive(contentView);
            contentView.setFocusable(true);
            waitCancel(duration);
        }
    }

    /**
     * Callable from the timer's thread, so the timer, the view removal and messageShowing are all
     * handled on the UI thread, where show() runs. A finishing activity still gets its view
     * removed.
     */
    public void cancel() {

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopWaitCancel();
                    if(null!=windowManager && null!=contentView){
                        windowManager.removeViewImmediate(contentView);
                        contentView = null;
                    }
                    messageShowing = false;
                }
            });
        }
    }

    /**
     * Any earlier timer is shut down first, so only the latest show() schedules removal; the
     * scheduled task calls cancel(), which moves the work back to the UI thread.
     */
    private void waitCancel(long duration) {
        stopWaitCancel();
        timer = new ImprovedTimer();
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "MessageNotifyWindow waitCancel run");
                cancel();
            }
        }, duration);
    }

    private void stopWaitCancel() {
        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    private void fullScreenImmersive(View view) {
        // Three API levels: from 19 the sticky immersive flag is added, 16 to 18 get the same
        // flags without it, and older versions get the literal value 8.
        if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= 16) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
            view.setSystemUiVisibility(uiOptions);
        } else {
            view.setSystemUiVisibility(8);
        }
    }

    public static class Builder {

        private Activity activity;
        private long duration;
        private String content;
        private View.OnTouchListener onTouchListener;
        private View.OnClickListener onClickListener;

        /**
         * Required: build() does not check it, and the constructor inflates through this activity,
         * so building without it fails.
         */
        public Builder with(@NonNull Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Passed to the timer as is; it stays 0 when never set.
         */
        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setOnTouchListener(View.OnTouchListener onTouchListener){
            this.onTouchListener = onTouchListener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener){
            this.onClickListener = onClickListener;
            return this;
        }

        public MessageNotifyWindow build() {
            return new MessageNotifyWindow(this);
        }
    }

}
