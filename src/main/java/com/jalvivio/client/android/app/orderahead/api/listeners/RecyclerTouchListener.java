/*
 * Turns touches on a RecyclerView into click and long-click callbacks that carry the touched child
 * view and its adapter position. onInterceptTouchEvent feeds events to a GestureDetector whose
 * tap-up handler answers true, so a completed tap fires onClick there. The detector's long-press
 * handler fires onLongClick itself. Intercept always answers false, so the RecyclerView keeps
 * scrolling and dispatching as usual.
 */
package com.jalvivio.client.android.app.orderahead.api.listeners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports clicks and long clicks on RecyclerView items.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ClickListener clickListener;


    /**
     * This method is a constructor.
     *
     * @param context       Value for context.
     * @param recyclerView  Value for recyclerViwe.
     * @param clickListener Value for interface of ClickListener.
     */
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The child is looked up under the press point at the moment the long press is
                // recognised, not where the gesture began.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    /**
     * Stays empty because this listener never intercepts, so RecyclerView does not route the rest
     * of a gesture here.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Implemented by the owner. The position comes from getChildAdapterPosition and can be
     * RecyclerView.NO_POSITION when the child has no adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
