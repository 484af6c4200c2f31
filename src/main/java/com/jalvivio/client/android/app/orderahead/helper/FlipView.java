package com.jalvivio.client.android.app.orderahead.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A card with two faces: the first child is the front, the second the back. flipTheView turns
 * the card over, showing the other face.
 */
public class FlipView extends FrameLayout {

    private boolean showingBack;

    public FlipView(Context context) {
        super(context);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void flipTheView() {
        showingBack = !showingBack;
        setRotationY(showingBack ? 180f : 0f);
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(showingBack ? View.GONE : View.VISIBLE);
            getChildAt(1).setVisibility(showingBack ? View.VISIBLE : View.GONE);
            getChildAt(1).setRotationY(showingBack ? 180f : 0f);
        }
    }
}
