/*
 * Wraps a non-focusable PopupWindow shown at a pixel position over the activity's decor view and
 * moved by a touch listener on its content view. mCurrentX and mCurrentY hold that position: show
 * places the window there, and drags change it through moveTo, which clamps it to the screen. show
 * may defer itself with a posted Runnable until the decor view has a window token, and dismiss
 * cancels such a deferred show as well as closing the window.
 */
package com.dalmero.game.basicres.view.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;

import com.dalmero.game.basicres.utils.DisplayUtil;

/**
 * Small draggable window over the activity (a PopupWindow on its decor view). It never takes
 * focus, so the game keeps its input; a touch that does not move past the touch slop is a click.
 */
public class FloatDragPopupWindow {

    private final Activity mActivity;
    private final View mContentView;
    private final int mWidth;
    private final int mHeight;
    private final PopupWindow mPopupWindow;
    private final int mTouchSlop;
    /**
     * Top-left position of the window in pixels, kept within the screen by moveTo.
     */
    private int mCurrentX;
    private int mCurrentY;
    // True while show() waits for the decor view to get its window token.
    private boolean mShowPending = false;

    private FloatDragPopupWindow(Builder builder) {
        mActivity = builder.activity;
        mContentView = builder.contentView;
        mWidth = builder.width;
        mHeight = builder.height;
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setTouchable(true);
        // Starts at the left edge, a third of the way down the screen.
        mCurrentX = 0;
        // Example: on a 1920-pixel-high screen the window starts at y = 640.
        mCurrentY = DisplayUtil.getScreenHeightPixels(mActivity) / 3;
        // The touch listener consumes every event, so this click listener only runs through
        // performClick on ACTION_UP.
        mContentView.setOnClickListener(builder.onClickListener);
        mContentView.setOnTouchListener(new DragTouchListener());
    }

    public boolean isShowing() {
        // A pending show counts as showing, so a second show() before the posted Runnable runs
        // does not post another one.
        return mShowPending || mPopupWindow.isShowing();
    }

    /**
     * Before the activity's window is attached (e.g. from onStart) the show is posted until it is.
     */
    public void show() {
        if (isShowing() || mActivity.isFinishing()) {
            return;
        }
        final View decorView = mActivity.getWindow().getDecorView();
        // A PopupWindow cannot be shown on a view whose window has no token yet, hence the post.
        if (decorView.getWindowToken() != null) {
            showAt(decorView);
        } else {
            mShowPending = true;
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // dismiss() may clear the flag in between, which turns this Runnable into a
                    // no-op; the token and finishing checks are repeated because both may have
                    // changed since show().
                    if (mShowPending) {
                        mShowPending = false;
                        if (!mActivity.isFinishing() && decorView.getWindowToken() != null) {
                            showAt(decorView);
                        }
                    }
                }
            });
        }
    }

    public void dismiss() {
        mShowPending = false;
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public int getCurrentWindowX() {
        return mCurrentX;
    }

    public int getCurrentWindowY() {
        return mCurrentY;
    }

    public View getContentView() {
        return mContentView;
    }

    private void showAt(View decorView) {
        mPopupWindow.showAtLocation(decorView, Gravity.LEFT | Gravity.TOP, mCurrentX, mCurrentY);
    }

    private void moveTo(int x, int y) {
        // Example: a screen 1080 wide and a window 200 wide give maxX 880, so x = 950 becomes 880
        // and x = -30 becomes 0. A window wider than the screen gives a negative maxX and is
        // pinned at 0.
        int maxX = DisplayUtil.getScreenWidthPixels(mActivity) - mWidth;
        int maxY = DisplayUtil.getScreenHeightPixels(mActivity) - mHeight;
        mCurrentX = Math.max(0, Math.min(x, maxX));
        mCurrentY = Math.max(0, Math.min(y, maxY));
        // Passing -1 for width and height keeps the current size, so only the position changes.
        mPopupWindow.update(mCurrentX, mCurrentY, -1, -1);
    }

    private class DragTouchListener implements View.OnTouchListener {

        /**
         * Raw screen coordinates are used because the view itself moves during a drag, which would
         * shift view-relative coordinates.
         */
        private float downRawX;
        private float downRawY;
        private int downWindowX;
        private int downWindowY;
        private boolean isDrag;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // Each move is computed from the position at ACTION_DOWN plus the total finger
                    // offset, not added step by step, so rounding errors do not build up.
                    downWindowX = mCurrentX;
                    downWindowY = mCurrentY;
                    isDrag = false;
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Example with a slop of 24: an offset of (10, 20) measures about 22.4 and
                    // stays a possible click, while (20, 20) measures about 28.3 and starts a
                    // drag, which lasts until the next ACTION_DOWN.
                    if (!isDrag && Math.hypot(dx, dy) > mTouchSlop) {
                        isDrag = true;
                        v.setPressed(false);
                    }
                    if (isDrag) {
                        moveTo(downWindowX + (int) dx, downWindowY + (int) dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    if (!isDrag) {
                        v.performClick();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    break;
                default:
                    break;
            }
            // Consuming ACTION_DOWN is what lets this listener receive the later MOVE and UP
            // events.
            return true;
        }
    }

    public static class Builder {

        private final Activity activity;
        private View contentView;
        private int width;
        private int height;
        private View.OnClickListener onClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public FloatDragPopupWindow build() {
            return new FloatDragPopupWindow(this);
        }
    }
}
