/*
 * Forces its width to the widest adapter item plus horizontal padding, and reports a full-display
 * height computed from a fixed per-item dimension rather than from measured items.
 */
package com.dalmero.game.basicres.view.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dalmero.game.R;

public class AutoAdaptWidthListView extends ListView {
    public AutoAdaptWidthListView(Context context) {
        super(context);
    }

    public AutoAdaptWidthListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoAdaptWidthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width spec is ignored: width becomes exactly the widest item plus left and
        // right padding, so an empty adapter gives a list only as wide as its padding.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMaxWidthOfChildren() + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * 该方法的作用是得到这个ListView完整显示需要的高度
     * @return 整个ListView完整显示需要的高度
     */
    public int getTotalHeight(){
        // 所有item的总高度
        int itemTotalHeight = getAdapter().getCount() * getResources().getDimensionPixelSize(R.dimen.float_drag_controller_size);
        // For 3 items, a 48 px dimension and 8 px top and bottom padding this returns 8 + 144 + 8
        // = 160; an adapter must be set first.
        return getPaddingTop() + itemTotalHeight  + getPaddingBottom();
    }


    /**
     * 该方法的作用是得到所有item的最大宽度
     * @return 所有item中最大的宽度
     */
    private int getMaxWidthOfChildren() {
        int maxWidth = 0;
        int count = getAdapter().getCount();
        for(int i = 0; i < count; i++) {
            // Each item is built fresh with no convertView and measured with unspecified specs
            // (0), so this work repeats for every item on each measure pass.
            View view = getAdapter().getView(i,null,this);
            view.measure(0,0);
            if(view.getMeasuredWidth() > maxWidth) {
                maxWidth = view.getMeasuredWidth();
            }
        }
        return maxWidth;
    }
}
