/*
 * Wraps a PopupWindow holding an AutoAdaptWidthListView of controller items. PopupWindowBuilder
 * writes focus, outside-touch and adapter settings straight into a new instance, and create()
 * calls build(), which inflates the layout, attaches the adapter and creates the PopupWindow from
 * those settings, so every setter must come before create(). The show methods place the popup, and
 * showAutoFitLocation puts it beside an anchor point on whichever side has room. dismiss() and the
 * dismiss callback both null the PopupWindow, after which the show methods do nothing and
 * isShowing() is false.
 */
package com.dalmero.game.basicres.view.controller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalmero.game.R;
import com.dalmero.game.basicres.utils.DisplayUtil;

public class ControllerListPopupWindow implements PopupWindow.OnDismissListener{
    private AutoAdaptWidthListView mListView;
    /**
     * Set only by the builder and handed to the list once in init(), so replacing it after
     * create() does not reach the list.
     */
    private ControllerListAdapter mAdapter;
    private Context mContext;
    /**
     * Null before create() and again after any dismissal; every public method checks it first.
     */
    private PopupWindow mPopupWindow;

    private boolean isFocusable = true;
    private boolean isOutSideTouchable = true;

    private ControllerListPopupWindow(Context context){
        this.mContext = context;
    }

    private PopupWindow build() {
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_customer_window, null);
        // 设置PopupWindow的View
        init(contentView);
        // 创建PopupWindow对象，指定宽度和高度
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setFocusable(isFocusable);
        // A fully transparent drawable, so only the inflated list layout is visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 透明背景
        // 设置PopupWindow外部区域是否可触摸
        mPopupWindow.setOutsideTouchable(isOutSideTouchable);
        return mPopupWindow;
    }

    /**
     * 初始化布局
     */
    private void init(View view) {
        if (view != null) {
            // 设置listView及其适配器
            mListView =  (AutoAdaptWidthListView) view.findViewById(R.id.customer_list);
            // The cast requires the layout's customer_list view to be an AutoAdaptWidthListView;
            // showAutoFitLocation relies on its width and height methods.
            mListView.setAdapter(mAdapter);
        }
    }
    /**
     * 显示在控件的下面
     */
    public ControllerListPopupWindow showAsDropDown(View anchor) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    /**
     * 显示在控件的下面
     *
     * @param x
     *            X轴的偏移
     * @param y
     *            Y轴的偏移
     */
    public ControllerListPopupWindow showAsDropDown(View anchor, int x, int y) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor, x, y);
        }
        return this;
    }

    @TargetApi(19)
    public ControllerListPopupWindow showAsDropDown(View anchor, int x, int y, int gravity) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(anchor, x, y, gravity);
        }
        return this;
    }


    /**
     * 显示在anchor控件的位置
     *
     * @param x
     *            控件的X坐标
     * @param y
     *            控件的Y坐标
     * @param width
     *            控件的宽度
     * @param height
     *            控件的高度
     */
    public ControllerListPopupWindow showAutoFitLocation(int x, int y, int width, int height, View anchor) {
        // 判断PopupWindow是否有效
        if (mPopupWindow != null) {

            // The popup is shown while not focusable and given its full-screen flags, and only
            // then made focusable again; each update() applies the changed focus setting to the
            // window.
            mPopupWindow.setFocusable(false);
            mPopupWindow.update();

            int[] windowPos=new int[2];
            int[] anchorLoc= new int[]{x,y};
            int anchorHeight = height;
            int anchorWidth = width;
            // 获取屏幕的高宽
            int screenHeight = DisplayUtil.getScreenHeightPixels((Activity) mContext);
            int screenWidth = DisplayUtil.getScreenWidthPixels((Activity) mContext);
            // 判断需要安放的位置
            boolean isNeedShowUp;
            //自定义填充完数据后测量view宽高
            mListView.measure(0,0);
            // Width comes from the list's onMeasure (widest item plus padding), height from its
            // fixed per-item total, not from the measured height.
            int windowHeight = mListView.getTotalHeight();
            int windowWidth = mListView.getMeasuredWidth();
            //控件下方空间不足以放下窗口时显示在上面
            isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight / 2) < windowHeight;
            // 控件在屏幕左半边时靠右显示
            boolean isNeedShowRight = anchorLoc[0] < screenWidth / 2;

            // 计算偏移量，让popupWindow指向按钮
            if (isNeedShowRight) {
                // Anchored at the anchor's horizontal center, the popup extends right when the
                // anchor starts in the left half, otherwise left. For a 1080 px screen, x = 100
                // and width 80, 100 < 540 and the left edge goes to 140.
                windowPos[0] = anchorLoc[0] + anchorWidth / 2;
            } else {
                windowPos[0] = anchorLoc[0] + anchorWidth / 2 - windowWidth;
            }
            // Goes above when the space below the anchor's center is smaller than the list height.
            // With a 1920 px screen, y = 1800, height 80 and a 160 px list, 1920 - 1800 - 40 = 80
            // < 160, so the top lands at 1800 - 160 + 40 = 1680; at y = 1700 there are 180 px, so
            // it goes below at 1700 + 80 - 40 = 1740.
            if (isNeedShowUp) {
                windowPos[1] =  anchorLoc[1] - windowHeight + anchorHeight / 2;
            } else {
                windowPos[1] =  anchorLoc[1] + anchorHeight - anchorHeight / 2;
            }

            // With NO_GRAVITY the computed values are offsets from the top-left, so x and y should
            // be in the same screen coordinates as the screen size read above.
            mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
            fullScreenImmersive(mPopupWindow.getContentView());

            mPopupWindow.setFocusable(true);
            mPopupWindow.update();

        }
        return this;
    }

    /**
     * Same three-level flag choice by API level: sticky immersive from 19, the non-sticky set for
     * 16 to 18, the literal 8 below that.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN            // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= 16) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION        // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;            // hide status bar
            view.setSystemUiVisibility(uiOptions);
        } else {
            view.setSystemUiVisibility(8);
        }
    }

    /**
     * 是否显示在界面上
     */
    public boolean isShowing(){
        // False both before create() and after any dismissal, since either leaves the PopupWindow
        // null.
        return mPopupWindow!=null && mPopupWindow.isShowing();
    }

    /**
     * 关闭PopupWindow
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // Cleared even when already null, so later show calls do nothing until the builder's
        // create() runs again.
        mPopupWindow = null;
    }

    /**
     * 关闭监听
     */
    @Override
    public void onDismiss() {
        // Also clears the reference when the popup closes itself, such as on an outside touch, so
        // this object and dismiss() stay in step.
        mPopupWindow = null;
    }

    public static class PopupWindowBuilder {
        private ControllerListPopupWindow mCustomPopupWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopupWindow = new ControllerListPopupWindow(context);
        }

        /**
         * Writes straight into the instance and only matters before create(), because build()
         * reads it once.
         */
        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopupWindow.isFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mCustomPopupWindow.isOutSideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setListAdapter(ControllerListAdapter controllerListAdapter) {
            mCustomPopupWindow.mAdapter = controllerListAdapter;
            return this;
        }

        /**
         * 创建PopupWindow
         */
        public ControllerListPopupWindow create() {
            // 创建PopupWindow
            mCustomPopupWindow.build();
            return mCustomPopupWindow;
        }
    }
}
