/*
 * Draws a row of dots for a ViewPager and keeps the filled dot current by registering itself as
 * the pager's page-change listener. Until setViewPager is called, realCount is 0 and no dots are
 * drawn. The dot count comes from LoopingPagerAdapter.getRealCount when the adapter implements
 * that interface, and otherwise from the adapter's own count. realPosition folds every pager
 * position onto that range, and the colour setters only change a Paint and redraw.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * One dot per real page of a looping pager; the current page (pager position modulo the real
 * count) is filled.
 */
public class LoopingCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    int mCurrentPage;

    public LoopingCirclePageIndicator(Context context) {
        super(context);
        // The radius is 4 dp in pixels: at density 2 that is 8 px, and each dot then takes a 24 px
        // slot (3 × radius).
        this.radius = 4 * context.getResources().getDisplayMetrics().density;
        this.strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Reads the pager's current item now, because the listener only hears about changes made
        // after registration.
        this.mCurrentPage = realPosition(viewPager.getCurrentItem());
        invalidate();
    }

    public void setFillColor(int color) {
        this.fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        this.pagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        this.strokePaint.setColor(color);
        invalidate();
    }

    private int realCount() {
        if (this.viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = this.viewPager.getAdapter();
        if (adapter instanceof LoopingPagerAdapter) {
            return ((LoopingPagerAdapter) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private int realPosition(int position) {
        int count = realCount();
        // Example: with 3 real pages, pager position 301 maps to dot 1; a count of 0 returns 0 to
        // avoid dividing by zero.
        return count == 0 ? 0 : position % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets 3 × radius of width, plus 1 px to cover rounding; for example, 4 dots at
        // radius 8 with no padding ask for 97 px.
        int width = (int) (getPaddingLeft() + getPaddingRight() + realCount() * 3 * this.radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * this.radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = realCount();
        // Centres the row inside the padded width: a 200 px view with 4 dots at radius 8 and no
        // padding starts at (200 − 96) / 2 = 52.
        float start = (getWidth() - getPaddingLeft() - getPaddingRight() - count * 3 * this.radius) / 2 + getPaddingLeft();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int page = 0; page < count; page++) {
            // Each dot sits in the middle of its slot, so at radius 8 page 0's centre is start +
            // 12 and page 1's is start + 36.
            float centerX = start + (page * 3 + 1.5f) * this.radius;
            // Fills first and then strokes the same circle, so every dot gets an outline whichever
            // fill it has.
            canvas.drawCircle(centerX, centerY, this.radius, page == this.mCurrentPage ? this.fillPaint : this.pagePaint);
            canvas.drawCircle(centerX, centerY, this.radius, this.strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll frame with the left-hand page's position, so the filled dot follows
        // the drag and not only the final selection.
        this.mCurrentPage = realPosition(position);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.mCurrentPage = realPosition(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
