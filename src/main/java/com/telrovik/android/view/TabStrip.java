/*
 * Draws a colored bar under the selected tab of a tab row. setIndicatorOffset stores the position
 * and swipe fraction that onDraw reads; every setter calls invalidate so the next frame uses the
 * new values.
 */
package com.telrovik.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside SlidingTabLayout. It draws the indicator under the selected tab and,
 * while the pager is swiped, slides it towards the next tab by the swipe fraction.
 */
class TabStrip extends LinearLayout {

    private static final int INDICATOR_HEIGHT_DIPS = 2;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private SlidingTabLayout.TabColorizer tabColorizer;
    private int[] indicatorColors = {0xFF22A86B};
    private int selectedPosition;
    private float selectionOffset;

    TabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; without this call the bar would never be painted.
        setWillNotDraw(false);
        // Converts dips to pixels: at density 3.0 the bar is 6 px, and the cast truncates, so at
        // density 1.5 it is 3 px.
        indicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
    }

    void setTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * Tab i takes colors[i % length] unless a colorizer is set.
     */
    void setIndicatorColors(int... colors) {
        this.indicatorColors = colors;
        invalidate();
    }

    void setIndicatorOffset(int position, float positionOffset) {
        this.selectedPosition = position;
        this.selectionOffset = positionOffset;
        invalidate();
    }

    private int getIndicatorColor(int position) {
        if (tabColorizer != null) {
            return tabColorizer.getIndicatorColor(position);
        }
        // The index wraps around the list: with two colors, tab 3 takes colors[1].
        return indicatorColors[position % indicatorColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing before tabs are added, or when the stored position is past the last tab.
        if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        int left = selected.getLeft();
        int right = selected.getRight();
        // Blends both edges toward the next tab. With offset 0.25, left 0 and the next tab's left
        // at 200, left becomes 0.25*200 + 0.75*0 = 50. The last tab has no next tab and keeps its
        // own edges.
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }
        // The color follows selectedPosition only, so it switches at once when the position
        // changes rather than blending.
        indicatorPaint.setColor(getIndicatorColor(selectedPosition));
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
