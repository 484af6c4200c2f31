/*
 * Item decoration for the store list that draws a divider under every row except the last,
 * spanning the list's width minus its left and right padding.
 */
package com.jalvivio.client.android.app.orderahead.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvivio.client.android.app.orderahead.helper.DividerItemDecoration;

final class NewOrderActivity$9 extends DividerItemDecoration {
  final NewOrderActivity this$0;

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    // no divider below the last child
    for (int i = 0; i < childCount - 1; i++) {
      View child = parent.getChildAt(i);

      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // Each divider starts just below the child's bottom margin and is as tall as the inherited
      // divider's intrinsic height. Example: a child ending at 120 px with an 8 px margin and a 2
      // px drawable gets bounds 128 to 130.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  NewOrderActivity$9(NewOrderActivity activity, Context context, int orientation) {
    super(context, orientation);
    this.this$0 = activity;
  }
}
