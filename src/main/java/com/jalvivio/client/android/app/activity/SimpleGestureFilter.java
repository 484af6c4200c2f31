/*
 * Wraps a GestureDetector that calls back into this class: the activity passes its touch events to
 * onTouchEvent, and the detector then calls onDown, onFling and onDoubleTap here. A fling counts
 * as a swipe only when it is mostly vertical and both long and fast enough. Double taps go
 * straight to the listener, and onDown returns whatever the listener returns.
 */
package com.jalvivio.client.android.app.activity;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches an activity hands to onTouchEvent into vertical swipes for its
 * SwipeListener: direction 1 is up, 2 is down.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_UP = 1;
    private static final int SWIPE_DOWN = 2;

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private final GestureDetector detector;
    private final SwipeListener listener;

    public SimpleGestureFilter(Activity context, SwipeListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(context, this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return this.listener.onDown(event);
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // The detector can pass a null start event, and that case counts as no swipe.
        if (start == null) {
            return false;
        }
        float distanceX = end.getX() - start.getX();
        float distanceY = end.getY() - start.getY();
        // Rejects flings that are mainly horizontal, shorter than 100 px vertically, or slower
        // than 100 px/s vertically; for example, dx 30, dy −150 and vy −800 pass.
        if (Math.abs(distanceY) < Math.abs(distanceX) || Math.abs(distanceY) < SWIPE_MIN_DISTANCE
                || Math.abs(velocityY) < SWIPE_MIN_VELOCITY) {
            return false;
        }
        // Screen y grows downward, so a negative distanceY means the finger moved up.
        this.listener.onSwipe(distanceY < 0 ? SWIPE_UP : SWIPE_DOWN);
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        this.listener.onDoubleTap();
        return true;
    }

    public interface SwipeListener {
        void onSwipe(int direction);

        void onDoubleTap();

        boolean onDown(MotionEvent event);
    }
}
