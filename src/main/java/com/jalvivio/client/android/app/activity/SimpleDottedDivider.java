/*
 * Draws a dotted line under each attached RecyclerView child, on top of the item content.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvivio.client.android.app.R;

public class SimpleDottedDivider extends RecyclerView.ItemDecoration {

    /**
     * One drawable is reused for every row, with its bounds reset on each draw.
     */
    private Drawable dividerDrawable;

    public SimpleDottedDivider(Context context) {
        dividerDrawable = context.getResources().getDrawable(R.drawable.dotted_line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Fixed pixel insets, 80 on the left and 30 on the right, not scaled by density.
        final int left = parent.getPaddingLeft() + 80;
        final int right = parent.getWidth() - parent.getPaddingRight() - 30;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height; the last visible row gets one too.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerDrawable.getIntrinsicHeight();
            dividerDrawable.setBounds(left, top, right, bottom);
            dividerDrawable.draw(c);
        }
    }
}
