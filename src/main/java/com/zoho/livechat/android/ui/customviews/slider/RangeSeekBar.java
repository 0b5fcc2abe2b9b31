/*
 * Thumb positions are tick indices (low, high), not pixels: tickX spreads the ticks evenly between
 * points half a thumb in from each padded edge, nearestTick maps a touch back to an index, and
 * drawing, hit-testing and the listener all work from those indices. A press picks a thumb, each
 * move snaps it and keeps the minimum gap, and setting the mode or the labels puts the thumbs back
 * at the ends.
 */
package com.zoho.livechat.android.ui.customviews.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A slider over a list of tick labels: one thumb (mode 1) or two thumbs bounding a range (mode 2).
 * Thumbs snap to the ticks; the values are the labels under the thumbs, low to high.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangeListener {
        void onRangeChanged(ArrayList<String> values);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read at construction; every size below given in dp (thumb 20, indicator 28, text 12) is
     * multiplied by it.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private int seekBarMode = 1;
    private String[] ticks = new String[0];
    /** Least number of ticks between the two thumbs in range mode. */
    private int rangeInterval = 0;
    /** 1 shows the value above the thumb being dragged, 0 never. */
    private int indicatorShowMode = 0;
    private int indicatorBackgroundColor = 0xff000000;
    private int progressDefaultColor = 0xffcccccc;
    private int progressColor = 0xff000000;
    private int dotColor = 0xff999999;
    private int dotColorLight = 0xffffffff;
    private int progressHeight = 2;
    private Drawable thumbDrawable;
    private int low;
    private int high;
    /** Thumb being dragged: 0 low, 1 high, -1 none. */
    private int dragging = -1;
    private OnRangeChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarMode(int mode) {
        seekBarMode = mode;
        reset();
    }

    public void setTickMarkTextArray(String[] labels) {
        ticks = labels;
        reset();
    }

    public void setRangeInterval(float interval) {
        // The fraction is dropped: 1.7 becomes a gap of 1 tick.
        rangeInterval = (int) interval;
    }

    public void setIndicatorShowMode(int mode) {
        indicatorShowMode = mode;
    }

    public void setIndicatorBackgroundColor(int color) {
        indicatorBackgroundColor = color;
    }

    public void setProgressColors(int defaultColor, int color) {
        progressDefaultColor = defaultColor;
        progressColor = color;
        invalidate();
    }

    public void setDotColor(int color) {
        dotColor = color;
    }

    public void setDotColorLight(int color) {
        dotColorLight = color;
    }

    public void setProgressHeight(int height) {
        progressHeight = height;
        requestLayout();
    }

    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable = drawable;
        requestLayout();
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The label under the thumb, or under the low and the high thumb in range mode.
     */
    public ArrayList<String> getValues() {
        ArrayList<String> values = new ArrayList<>();
        if (ticks.length > 0) {
            values.add(ticks[low]);
            if (seekBarMode == 2) {
                values.add(ticks[high]);
            }
        }
        return values;
    }

    private void reset() {
        low = 0;
        // In range mode the thumbs start at the first and last tick; with no ticks both are 0, and
        // getValues returns an empty list then.
        high = seekBarMode == 2 ? Math.max(ticks.length - 1, 0) : 0;
        invalidate();
    }

    private int thumbSize() {
        // Drawable width when it has one, else 20 dp; the same size drives layout, tick spacing
        // and drawing.
        return thumbDrawable != null && thumbDrawable.getIntrinsicWidth() > 0 ? thumbDrawable.getIntrinsicWidth() : (int) (20 * density);
    }

    private float tickX(int index) {
        float start = getPaddingLeft() + thumbSize() / 2f;
        float width = getWidth() - getPaddingRight() - thumbSize() / 2f - start;
        // Worked case: usable width 300 px and 4 ticks put tick 2 at start + 200; with a single
        // tick every index maps to start.
        return ticks.length < 2 ? start : start + width * index / (ticks.length - 1);
    }

    private int nearestTick(float x) {
        int nearest = 0;
        for (int i = 1; i < ticks.length; i++) {
            // Strict less-than keeps the lower index on a tie, so a touch midway between two ticks
            // snaps to the left one.
            if (Math.abs(tickX(i) - x) < Math.abs(tickX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the thicker of thumb and track, plus 28 dp room for the value bubble when it
        // can show.
        int height = getPaddingTop() + getPaddingBottom() + Math.max(thumbSize(), progressHeight) + (int) (indicatorShowMode == 1 ? 28 * density : 0);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || ticks.length == 0) {
            return false;
        }
        int tick = nearestTick(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // In range mode the thumb closer to the touch is taken; on a tie, or with both
                // thumbs on one tick, the low thumb moves.
                dragging = seekBarMode == 2 && Math.abs(tickX(high) - event.getX()) < Math.abs(tickX(low) - event.getX()) ? 1 : 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: a tap moves the nearer thumb at once
            case MotionEvent.ACTION_MOVE:
                moveThumb(tick);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                invalidate();
                return true;
        }
        return false;
    }

    private void moveThumb(int tick) {
        int oldLow = low, oldHigh = high;
        if (dragging == 1) {
            // The high thumb may not go below low plus the gap and is then capped at the last
            // tick: with six ticks, low 2, gap 1 and a touch at tick 1 give high 3.
            high = Math.max(tick, low + rangeInterval);
            high = Math.min(high, ticks.length - 1);
        } else if (seekBarMode == 2) {
            // Mirror rule for the low thumb: at most high minus the gap, then not below 0.
            low = Math.min(tick, high - rangeInterval);
            low = Math.max(low, 0);
        } else {
            low = tick;
        }
        invalidate();
        // The listener fires only when an index changed, so moves within one tick's snap area stay
        // silent.
        if ((oldLow != low || oldHigh != high) && listener != null) {
            listener.onRangeChanged(getValues());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ticks.length == 0) {
            return;
        }
        // The track centre sits half the taller of thumb and track above the bottom padding,
        // leaving the indicator room at the top.
        float centerY = getHeight() - getPaddingBottom() - Math.max(thumbSize(), progressHeight) / 2f;
        float half = progressHeight / 2f;
        // Filled part: between the two thumbs in range mode, from the first tick to the thumb in
        // single mode.
        float start = seekBarMode == 2 ? tickX(low) : tickX(0);
        float end = seekBarMode == 2 ? tickX(high) : tickX(low);
        paint.setColor(progressDefaultColor);
        canvas.drawRoundRect(new RectF(tickX(0), centerY - half, tickX(ticks.length - 1), centerY + half), half, half, paint);
        paint.setColor(progressColor);
        canvas.drawRoundRect(new RectF(start, centerY - half, end, centerY + half), half, half, paint);
        for (int i = 0; i < ticks.length; i++) {
            // Dots inside the filled part use the light colour to contrast with it, the rest the
            // plain dot colour; each dot's radius is half the track height.
            paint.setColor(tickX(i) >= start && tickX(i) <= end ? dotColorLight : dotColor);
            canvas.drawCircle(tickX(i), centerY, half, paint);
        }
        drawThumb(canvas, low, centerY);
        if (seekBarMode == 2) {
            drawThumb(canvas, high, centerY);
        }
        if (indicatorShowMode == 1 && dragging != -1) {
            // The bubble shows the dragged thumb's label centred over it with 6 dp side padding,
            // its 22 dp box starting 26 dp above the thumb's top.
            String text = ticks[dragging == 1 ? high : low];
            paint.setTextSize(12 * density);
            float textWidth = paint.measureText(text);
            float x = tickX(dragging == 1 ? high : low);
            float top = centerY - thumbSize() / 2f - 26 * density;
            paint.setColor(indicatorBackgroundColor);
            canvas.drawRoundRect(new RectF(x - textWidth / 2 - 6 * density, top, x + textWidth / 2 + 6 * density, top + 22 * density), 4 * density, 4 * density, paint);
            paint.setColor(0xffffffff);
            canvas.drawText(text, x - textWidth / 2, top + 16 * density, paint);
        }
    }

    private void drawThumb(Canvas canvas, int tick, float centerY) {
        int size = thumbSize();
        int left = (int) (tickX(tick) - size / 2f);
        int top = (int) (centerY - size / 2f);
        if (thumbDrawable != null) {
            thumbDrawable.setBounds(left, top, left + size, top + size);
            thumbDrawable.draw(canvas);
        } else {
            paint.setColor(progressColor);
            canvas.drawCircle(tickX(tick), centerY, size / 2f, paint);
        }
    }
}
