/*
 * Draws a filled circle in the notify colour over the image after the normal ImageView drawing,
 * with its size set by setNotifyCircleWidth.
 */
package com.dalmero.game.basicres.view.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalmero.game.R;

/**
 * ImageView with an optional red notification dot in its top-right corner.
 */
public class CircleTextImageView extends ImageView {

    private final Paint mNotifyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNotifyCircleWidth = 0;

    public CircleTextImageView(Context context) {
        this(context, null);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNotifyPaint.setStyle(Paint.Style.FILL);
        mNotifyPaint.setColor(context.getResources().getColor(R.color.basicres_notify_red));
    }

    /**
     * Diameter of the red dot in pixels; 0 hides it.
     */
    public void setNotifyCircleWidth(int width) {
        mNotifyCircleWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing after super puts the dot on top of the image.
        super.onDraw(canvas);
        if (mNotifyCircleWidth > 0) {
            float radius = mNotifyCircleWidth / 2f;
            // Worked example: a width of 20 gives radius 10 and centre (getWidth() - 10, 10), so
            // the dot touches the top and right edges of the view.
            canvas.drawCircle(getWidth() - radius, radius, radius, mNotifyPaint);
        }
    }
}
