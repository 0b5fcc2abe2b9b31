/*
 * Draws only while indeterminate: each frame paints a 90-degree arc whose start angle follows the
 * uptime clock, then asks for the next animation frame, so the arc keeps turning while the flag is
 * set; with the flag cleared nothing is drawn and the frame requests stop.
 */
package com.zoho.livechat.android.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing that a transfer runs: when indeterminate, a quarter arc that keeps turning.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private float maxProgress = 100f;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The 3 is in dp: at density 2 the ring is 6 px thick.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width is inset on each side so the ring's outer edge stays inside the
        // view.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (indeterminate) {
            canvas.drawArc(bounds, (SystemClock.uptimeMillis() / 3) % 360, 90, false, paint);
            postInvalidateOnAnimation();
        }
    }
}
