/*
 * Turns raw touches on a RecyclerView into tap and long-press callbacks carrying the touched child
 * view and its adapter position. A GestureDetector built in the constructor classifies the events.
 * Taps are reported from onInterceptTouchEvent, and long presses from the detector's own callback.
 */
package com.jalvivio.client.android.app.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouch implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private ClickListener listener;

    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    RecyclerTouch(Context context, final RecyclerView recyclerView, final ClickListener
            clickListener) {
        this.listener = clickListener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {

                // Returning true makes gestureDetector.onTouchEvent return true for the lift of a
                // single tap, which is what triggers onClick in onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onClick(child, rv.getChildAdapterPosition(child));
            // Both branches return false, so the RecyclerView never hands the touch stream to this
            // listener and scrolling and child clicks carry on; onTouchEvent below is therefore
            // not called for it.
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
