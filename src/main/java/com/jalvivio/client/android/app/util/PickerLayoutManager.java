/*
 * Extends a linear layout manager so each visible item is scaled, and optionally faded, by how far
 * its centre is from the middle of the RecyclerView. The scaling runs after every layout and every
 * horizontal scroll, so the sizes follow the list as it moves. When scrolling comes to rest, the
 * item whose centre is nearest the middle is found, and its adapter position and the first text
 * found inside it go to the scroll-stop listener. updateSelectedItem jumps straight to an item.
 */
package com.jalvivio.client.android.app.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel-style layout manager for the rating picker: items shrink (and fade) with their distance
 * from the centre, and when scrolling stops the listener gets the centred item and its text.
 */
public class PickerLayoutManager extends LinearLayoutManager {

    public interface onScrollStopListener {
        void selectedView(View view, int index, String value);
    }

    /**
     * How much an item shrinks at the edge of the scale distance: 1 - 0.66 leaves it at 0.34 of
     * full size.
     */
    private float scaleDownBy = 0.66f;
    /**
     * Fraction of half the width over which items shrink; items farther out all stay at the
     * smallest size.
     */
    private float scaleDownDistance = 0.9f;
    private boolean changeAlpha = true;
    private onScrollStopListener onScrollStopListener;

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setChangeAlpha(boolean changeAlpha) {
        this.changeAlpha = changeAlpha;
    }

    public void setScaleDownDistance(float scaleDownDistance) {
        this.scaleDownDistance = scaleDownDistance;
    }

    public void setOnScrollStopListener(onScrollStopListener onScrollStopListener) {
        this.onScrollStopListener = onScrollStopListener;
    }

    /**
     * Scrolls the picker to the item at index.
     */
    public void updateSelectedItem(int index) {
        // Indexes outside the adapter's range are ignored.
        if (index >= 0 && index < getItemCount()) {
            scrollToPosition(index);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Rescaled after layout so the first frame already shows the sizes, before any scroll.
        super.onLayoutChildren(recycler, state);
        scaleDownView();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleDownView();
        return scrolled;
    }

    /**
     * With a width of 1000 the middle is 500 and the scale distance 0.9 * 500 = 450. An item
     * centred at 725 is 225 away, so its scale is 1 - 0.66 * 225 / 450 = 0.67. An item 600 away is
     * capped at 450 and gets 0.34.
     */
    private void scaleDownView() {
        float mid = getWidth() / 2.0f;
        float unitScaleDownDist = scaleDownDistance * mid;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
            float distance = Math.min(unitScaleDownDist, Math.abs(mid - childMid));
            // The zero check covers a view not yet measured (width 0) or a scale distance of 0;
            // every item then keeps full size.
            float scale = unitScaleDownDist == 0 ? 1 : 1 - scaleDownBy * distance / unitScaleDownDist;
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (changeAlpha) {
                // Alpha follows the scale, so the item at the centre is fully opaque.
                child.setAlpha(scale);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only the idle state counts, so the listener fires once per fling or drag, not during the
        // motion.
        if (state == RecyclerView.SCROLL_STATE_IDLE && onScrollStopListener != null) {
            View centred = findCentredView();
            if (centred != null) {
                String value = textOf(centred);
                // An item holding no text reports an empty string rather than null.
                onScrollStopListener.selectedView(centred, getPosition(centred), value == null ? "" : value);
            }
        }
    }

    /**
     * Measures each visible child's centre against the middle of the view; on a tie the earlier
     * child wins, because only a strictly smaller distance replaces it.
     */
    private View findCentredView() {
        float mid = getWidth() / 2.0f;
        View centred = null;
        float smallest = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(mid - (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f);
            if (distance < smallest) {
                smallest = distance;
                centred = child;
            }
        }
        return centred;
    }

    /**
     * Depth-first: the first TextView met, including subclasses such as buttons, gives the text;
     * null when the tree has none.
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textOf(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
