/*
 * State is the adapter, currentItem, and dragOffset in pixels; onDraw places every label from
 * currentItem and dragOffset, and onTouchEvent turns drag distance into single steps of
 * currentItem. Every index change goes through setCurrentItem, which ignores out-of-range or
 * unchanged indexes and notifies the listeners. A row is twice the text size high, and the view
 * asks for visibleItems rows of height.
 */
package com.jalvivio.client.android.app.bottomsheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jalvivio.client.android.app.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scroll wheel picker: shows the adapter's items around the current one, which sits in
 * the middle between two lines; dragging moves the current item, and each change is reported to
 * the changing listeners. The top and bottom fade into the shadow colour.
 */
public class WheelView extends View {

    private AbstractWheelTextAdapter viewAdapter;
    /**
     * Starts at 0 without notifying anyone, so setCurrentItem(0) on a new wheel counts as no
     * change.
     */
    private int currentItem;
    private int visibleItems = 5;
    private int shadowColor = Color.TRANSPARENT;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint shadowPaint = new Paint();
    /**
     * Fixed at construction as twice the 18 sp text size: with 36 px text, each row is 72 px high.
     */
    private final int itemHeight;
    private float lastTouchY;
    /**
     * Pixels dragged past the current item; while dragging it stays near half a row either way,
     * and it resets to 0 on release.
     */
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        linePaint.setColor(Color.GRAY);
        itemHeight = (int) (textPaint.getTextSize() * 2);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Moves to the item at index; an index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index, boolean animated) {
        // Also returns early when no adapter is set, so an index set before setViewAdapter is
        // dropped.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int oldValue = currentItem;
        currentItem = index;
        // Loops over a copy, so a listener may add listeners during its callback without causing a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, currentItem);
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * No bounds check here: onMeasure multiplies by this count, and onDraw draws visibleItems / 2
     * + 1 rows on each side.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setShadowsColors(int color) {
        shadowColor = color;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Example: 72 px rows and 5 visible items ask for 360 px, which the parent's height spec
        // may cap.
        int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        textPaint.setTypeface(Typeface.defaultFromStyle(viewAdapter.getTextStyle()));
        float centreY = getHeight() / 2f;
        float centreX = getWidth() / 2f;
        // One row more than half on each side, so labels that slide in during a drag are already
        // drawn; with 5 visible items it draws currentItem − 3 to currentItem + 3.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            // Indexes before the first item or after the last get no label, which leaves the ends
            // of the wheel blank.
            CharSequence text = i >= 0 && i < viewAdapter.getItemsCount() ? viewAdapter.getItemText(i) : null;
            if (text != null) {
                // Row offset plus drag, then shifted by half of (descent + ascent); that sum is
                // negative, so the shift moves the baseline down and the text's middle lands on
                // the row centre.
                float y = centreY + (i - currentItem) * itemHeight + dragOffset - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(text.toString(), centreX, y, textPaint);
            }
        }
        // Two lines one row height apart frame the current item at the centre.
        canvas.drawLine(0, centreY - itemHeight / 2f, getWidth(), centreY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centreY + itemHeight / 2f, getWidth(), centreY + itemHeight / 2f, linePaint);
        // Same colour with alpha forced to 0, so each gradient fades from the shadow colour to
        // transparent; with the default transparent colour nothing shows.
        int clear = shadowColor & 0x00FFFFFF;
        // Each shadow covers one and a half rows at the top and at the bottom.
        float shadowHeight = itemHeight * 1.5f;
        shadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight, shadowColor, clear, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), shadowHeight, shadowPaint);
        // This gradient runs upward from the bottom edge, so the bottom shadow is also strongest
        // at the edge.
        shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - shadowHeight, shadowColor, clear, Shader.TileMode.CLAMP));
        canvas.drawRect(0, getHeight() - shadowHeight, getWidth(), getHeight(), shadowPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops the parent from taking over the vertical drag once the wheel has the
                    // touch.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                // Example with 72 px rows: a downward drag of 80 px is past 36, so the wheel steps
                // back one item and 8 px remain; at item 0 the offset just keeps growing.
                while (dragOffset > itemHeight / 2f && currentItem > 0) {
                    dragOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // The mirror case: dragging up moves to the next item, but never past the last
                // one.
                while (dragOffset < -itemHeight / 2f && currentItem < viewAdapter.getItemsCount() - 1) {
                    dragOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps the labels back onto their rows; no fling or animation follows.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
