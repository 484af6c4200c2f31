/*
 * Builds a WheelView over a 31-day numeric adapter and records every old and new index its
 * changing listener reports. It checks that an out-of-range index is ignored, then measures the
 * wheel and feeds it a synthetic vertical drag to see the current item advance.
 */
package com.jalvivio.client.android.app.bottomsheet;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalvivio.client.android.app.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    @Test
    public void pickingAnItemReportsOldAndNewIndex() {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        // The adapter lists 1 to 31 as two-digit text, so there are 31 items and item 4 reads
        // "05"; index 31 is one past the last item.
        wheel.setViewAdapter(new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 1, 31, "%02d"));
        final List<int[]> changes = new ArrayList<>();
        // Each change is stored as an {old, new} pair, which lets the assertions below check both
        // sides of the first move.
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue}));

        wheel.setCurrentItem(4);
        wheel.setCurrentItem(31); // past the last day: ignored
        assertEquals(4, wheel.getCurrentItem());
        assertEquals("05", wheel.getViewAdapter().getItemText(wheel.getCurrentItem()));

        // dragging upward by a little more than two rows moves two items on
        wheel.measure(0, 0);
        // One row's height is the measured height shared out over the visible items, so 2.2f * row
        // is a drag just past two rows.
        float row = wheel.getMeasuredHeight() / (float) wheel.getVisibleItems();
        long now = SystemClock.uptimeMillis();
        // All three events keep x at 10 and only move y, starting from 300, so the wheel sees a
        // purely vertical drag.
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 300 - 2.2f * row, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300 - 2.2f * row, 0));
        assertEquals(6, wheel.getCurrentItem());
        // Three changes in all: the first from setCurrentItem(4), which moved off the starting
        // index 0; the other two come from the drag.
        assertEquals(3, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(4, changes.get(0)[1]);
    }
}
