/*
 * Binding a pager registers the indicator as that pager's page listener and reads its current
 * item. From then on, onPageSelected records the page and redraws, while scroll events pass
 * through unchanged. Measuring and drawing both take the dot count from the adapter's page count
 * through getDotCount, and drawing picks the filled dot through getDotIndex. Subclasses override
 * both of these for pagers that have no edge copies.
 */
package com.obralix.weather.livepro.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per address of the main pager, the current one filled. With more than one address the
 * pager holds an edge copy at each end, so page i+1 is dot i and the copies light the dot of the
 * address they copy. Page events of the bound pager are passed on to the listener set here.
 */
public class CirclePageIndicator extends View implements PageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Dot radius in pixels, 3dp unless setRadius replaces it; with a density of 2 it is 6px.
     */
    private float radius;
    /**
     * A pager position, not a dot index; onDraw maps it to a dot through getDotIndex.
     */
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(0xFFFFFFFF);
        pagePaint.setColor(0x66FFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the previous pager so its page changes no longer move these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        // The pager must not be null, or this call throws.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // A new pager can have a different page count, and so a different width.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // With no pager or no adapter the count is zero, so nothing is measured wide or drawn.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    protected int getDotCount(int pageCount) {
        // Five pages, three addresses plus two edge copies, give three dots; one page gives one
        // dot and zero pages give none.
        return pageCount > 1 ? pageCount - 2 : pageCount;
    }

    protected int getDotIndex(int page, int pageCount) {
        if (pageCount <= 1) return page;
        // With five pages, page 0 copies the last address and lights dot 2, page 4 copies the
        // first and lights dot 0, and pages 1 to 3 light dots 0 to 2.
        if (page == 0) return pageCount - 3;
        if (page == pageCount - 1) return 0;
        return page - 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = getDotCount(getPageCount());
        // Each dot is 2r wide with a 2r gap between dots, so three dots at r = 6 need 36 + 24 = 60
        // pixels plus padding; the added 1 makes up for the int cast.
        int width = (int) (getPaddingLeft() + getPaddingRight() + dots * 2 * radius + Math.max(dots - 1, 0) * 2 * radius) + 1;
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius) + 1;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pageCount = getPageCount();
        int dots = getDotCount(pageCount);
        if (dots <= 0) return;
        // Dot centres are 4 radii apart, the row centred in the padded area.
        float step = 4 * radius;
        // First centre: for a padded width of 100, three dots and a step of 24, (100 - 48) / 2 =
        // 26, so the centres fall at 26, 50 and 74.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (dots - 1) * step) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int selected = getDotIndex(currentPage, pageCount);
        for (int i = 0; i < dots; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == selected ? fillPaint : pagePaint);
        }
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
}
