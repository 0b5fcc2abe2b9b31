/*
 * Each touch goes to a scale gesture detector, whose scale callback multiplies the current zoom by
 * the pinch factor, clamps it, and posts the matching step onto one kept matrix that becomes the
 * image matrix; resetZoom clears both.
 */
package com.zoho.livechat.android.ui.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that pinch gestures zoom (1x to 4x, around the fingers); works with the MATRIX scale
 * type.
 */
public class ZoomableImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    private final ScaleGestureDetector detector;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector gesture) {
                // The step is the clamped target divided by the current zoom, so zoom stays within
                // 1 to 4: at zoom 3 a pinch factor of 2 targets 6, clamps to 4, and posts a step
                // of 4/3.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * gesture.getScaleFactor())) / zoom;
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, gesture.getFocusX(), gesture.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    /** Back to 1x with no offset. */
    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        setImageMatrix(zoomMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
