/*
 * Detects truncation after each layout by checking whether the last rendered line has ellipsized
 * characters. All registered listeners are notified only when that state flips.
 */
package com.jalvivio.client.android.app.util;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Title TextView that tells its listeners when its text becomes, or stops being, ellipsized.
 */
public class EllipsisTextView extends TextView {

    public interface EllipsisListener {
        void ellipsisStateChanged(boolean ellipsized);
    }

    /**
     * Listeners are called in the order they were added, and a listener added twice is called
     * twice.
     */
    private final List<EllipsisListener> ellipsisListeners = new ArrayList<>();
    /**
     * Starts false, so a first layout that is not ellipsized sends no notification.
     */
    private boolean ellipsized;

    public EllipsisTextView(Context context) {
        super(context);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addEllipsesListener(EllipsisListener listener) {
        ellipsisListeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        boolean nowEllipsized = false;
        // getLayout can be null before the text is first measured, and a layout with zero lines
        // counts as not ellipsized.
        if (layout != null && layout.getLineCount() > 0) {
            nowEllipsized = layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
        }
        if (nowEllipsized != ellipsized) {
            ellipsized = nowEllipsized;
            for (EllipsisListener listener : ellipsisListeners) {
                listener.ellipsisStateChanged(ellipsized);
            }
        }
    }
}
