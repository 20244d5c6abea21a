/*
 * Draws one circle per page of a ViewPager and fills the circle of the current page. setViewPager
 * makes this view the pager's page change listener, reads the pager's current item and asks for a
 * new layout. From then on, onPageSelected updates currentPage and redraws, and every pager event
 * is passed on to the caller's own listener. The circle count is read from the pager's adapter
 * each time the view is measured or drawn. currentPage is the only state shared between
 * setCurrentItem, onPageSelected and onDraw.
 */
package com.elbevio.globe.muztah.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of the bound ViewPager, with the current page's circle filled.
 * The indicator is the pager's page change listener and forwards every event to the listener set
 * through setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    /**
     * Circle radius and the gap between circles, in dp.
     */
    private static final float RADIUS_DP = 4;
    private static final float GAP_DP = 8;

    /**
     * Converted to pixels once, from the screen density; at density 2 the radius is 8 px and the
     * gap 16 px.
     */
    private final float radius;
    private final float gap;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Not clamped to the page count; an index past the last page fills no circle.
     */
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        radius = RADIUS_DP * density;
        gap = GAP_DP * density;

        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is one dp wide. onMeasure adds this width to the height, because the outline
        // reaches half a stroke beyond the radius on each side.
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
    }

    private int getPageCount() {
        // Zero when there is no pager or no adapter, so before setViewPager the view measures with
        // no circles and onDraw draws nothing.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    /**
     * The pager must have its adapter already; the circle count is read from it.
     */
    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener already set on the pager, so a caller who still needs page
        // events must register through setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // setViewPager must come first; with no pager this line throws a NullPointerException.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // A new page count changes the measured width, so a layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();

        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // With 5 pages at density 2: 5 * 16 + 4 * 16 = 144 px, plus padding. Math.max stops a zero
        // count from subtracting one gap.
        int width = (int) Math.ceil(count * 2 * radius + Math.max(count - 1, 0) * gap) + getPaddingLeft() + getPaddingRight();
        // At density 2: 16 + 2 = 18 px, plus padding.
        int height = (int) Math.ceil(2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * The row is centred in the view; every circle is outlined and the current one filled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = getPageCount();
        if (count == 0) {
            return;
        }

        float rowWidth = count * 2 * radius + (count - 1) * gap;
        // When the view is narrower than the row, this offset goes negative and the row is cut off
        // on both sides.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < count; i++) {
            // With left 0, radius 8 and gap 16, the centres fall at 8, 32, 56 and so on.
            float cx = left + radius + i * (2 * radius + gap);
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}
