/*
 * Draws a centred row of dots for the items of the attached RecyclerView and redraws on every
 * scroll of that list, so the dark dot follows the first fully visible item. Nothing is drawn
 * until attachToRecyclerView is called, and nothing is drawn while the list has fewer than two
 * items.
 */
package com.zoho.commons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One dot per page of a horizontal RecyclerView; the dot of the page shown is dark.
 */
public class PagerScrollingIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            invalidate();
        }
    };

    public PagerScrollingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the scroll listener off any earlier list, so only the list attached last triggers
     * redraws.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        invalidate();
    }

    /**
     * The page shown, or -1 when there is none.
     */
    private int getCurrentPage() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return -1;
        }
        // While no item is fully visible, such as midway between pages, this is -1, so every dot
        // is drawn light.
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = recyclerView == null || recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (count < 2) {
            return;
        }
        // Dots are two diameters apart and the row is centred: with height 40, width 300 and 3
        // items, the radius is 10, the step is 40, and x = (300 - 80) / 2 = 110, giving centres at
        // 110, 150 and 190.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        int current = getCurrentPage();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
