/*
 * Lets the user drag this frame and its children around the screen, then snaps it to the nearer
 * left or right edge on release. Screen width, height and status bar height are read once in init,
 * which requires an Activity context. Every touch is intercepted from the children and handled in
 * onTouchEvent, which tracks raw pointer positions, moves the view by each step's delta within the
 * screen bounds, and animates the snap on ACTION_UP when a drag took place.
 */
package com.dalmero.game.basicres.view.controller;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dalmero.game.basicres.utils.DisplayUtil;

/**
 * 布局可拖动控制器
 */
public class DragFloatActionLinearLayout extends FrameLayout {


    private int screenWidth;
    private int screenHeight;
    private int statusHeight;
    private int lastX, lastY;
    /**
     * Split point for the snap; it is compared with the view's left edge, not its center.
     */
    private double screenWidthHalf;
    private boolean isDrag;

    private Context mContext;

    public DragFloatActionLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public DragFloatActionLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        screenWidth = DisplayUtil.getScreenWidthPixels(((Activity) getContext()));
        screenWidthHalf = screenWidth * 1.0 / 2;
        screenHeight = DisplayUtil.getScreenHeightPixels(((Activity) getContext()));
        statusHeight = DisplayUtil.getStatusHeight(getContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every gesture from the children, so they never receive touches
        // directly.
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //让父容器不要拦截touch事件
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = rawX;
                lastY = rawY;
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = rawX - lastX;
                int dy = rawY - lastY;
                //distance用于判断是否为点击事件
                int distance = (int) Math.sqrt(dx * dx + dy * dy);
                // Below 10 px the last point is not updated, so small steps add up until the
                // pointer is 10 px from it. For dx = 6, dy = 7, sqrt(85) truncates to 9 and the
                // move is ignored.
                if (distance < 10) { //移动距离过小时不视为拖动
                    break;
                }
                isDrag = true;
                float x = getX() + dx;
                float y = getY() + dy;
                //检测是否到达边缘 左上右下
                x = x < 0 ? 0 : x > screenWidth - getWidth() ? screenWidth - getWidth() : x;
                // Vertical limits run from the status bar height down to the screen bottom, as
                // horizontal ones run from 0 to screen width minus view width.
                if (y < statusHeight) {
                    y = statusHeight;
                } else if (y + getHeight() > screenHeight) {
                    y = screenHeight - getHeight();
                }
                setX(x);
                setY(y);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                if (isDrag) {
                    //恢复按压效果
                    setPressed(false);
                    // With a 1080 px screen and a 100 px view released at x = 700, 700 > 540 so it
                    // slides by 1080 - 100 - 700 = 280 to 980; at x = 300 it slides to 0. Both
                    // take 500 ms.
                    if (getX() > screenWidthHalf) {
                        //靠右吸附
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(screenWidth - getWidth() - getX()).start();
                    } else {
                        //靠左吸附
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.start();
                    }
                }

                // Reset on every up, so the next gesture counts as a drag only once it moves 10
                // px.
                isDrag = false;
                break;
        }
        // The base class still sees every event so the view's own press and click handling runs;
        // its return value is ignored and true is always returned.
        super.onTouchEvent(event);

        return true;
    }

}
