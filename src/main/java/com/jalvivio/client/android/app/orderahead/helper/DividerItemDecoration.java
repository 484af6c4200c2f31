/*
 * Draws a divider drawable under each child view of a RecyclerView and reserves 10 pixels below
 * items. The drawable comes either from the theme's listDivider attribute or from a given resource
 * id. Each divider spans the list's width inside its left and right padding.
 */
package com.jalvivio.client.android.app.orderahead.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One attribute, so index 0 in the styled-attribute lookup refers to listDivider.
     */
    private final int[] ATTRS = new int[]{ android.R.attr.listDivider };

    public Drawable divider;

    private Context context;

    /**
     * Default divider will be used
     */
    public DividerItemDecoration(Context context) {
        this.context = context;
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        // The TypedArray has to be recycled once the drawable has been read.
        styledAttributes.recycle();
    }

    /**
     * Custom divider will be used
     */
    public DividerItemDecoration(Context context, int resId) {
        this.context = context;
        divider = ContextCompat.getDrawable(context,resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child with bottom 200, bottom margin 8 and a divider of intrinsic height
            // 2 gets a divider from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Any adapter position below the item count gets a 10 px bottom gap, e.g. positions 0 to 4
        // with 5 items; this gap does not depend on the divider's height.
        if (params.getViewAdapterPosition() < state.getItemCount()) {
            outRect.set(0, 0, 0, 10);
        } else {
            outRect.setEmpty();
        }
    }
}
