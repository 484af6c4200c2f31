package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the SimpleRatingBar library view (not served by any registry): a row of stars.
 * A touch sets the rating to the touched position, rounded up to the step size, and reports it
 * to the listener.
 */
public class SimpleRatingBar extends View {
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int STAR_SIZE_DP = 32;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private int numberOfStars = 5;
    private float stepSize = 0.1f;
    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub the library's srb_ layout attributes are not read. The star count, step size,
     * rating and colours keep the defaults above until they are set in code.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filledPaint.setColor(Color.rgb(255, 179, 0));
        emptyPaint.setColor(Color.LTGRAY);
    }

    public void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = numberOfStars;
        setRating(rating);
        requestLayout();
    }

    public void setStepSize(float stepSize) {
        this.stepSize = stepSize;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private void setRating(float value, boolean fromUser) {
        float clamped = Math.max(0, Math.min(numberOfStars, value));
        if (clamped != rating) {
            rating = clamped;
            invalidate();
            if (listener != null) {
                listener.onRatingChanged(this, rating, fromUser);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        float touched = event.getX() / getWidth() * numberOfStars;
        setRating((float) Math.ceil(touched / stepSize - 1e-4) * stepSize, true);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = Math.round(STAR_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * numberOfStars, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min((float) getWidth() / numberOfStars, getHeight());
        for (int index = 0; index < numberOfStars; index++) {
            starPath.reset();
            for (int point = 0; point < 10; point++) {
                double angle = Math.PI * point / 5 - Math.PI / 2;
                float radius = point % 2 == 0 ? size / 2 : size / 5;
                float x = index * size + size / 2 + (float) (radius * Math.cos(angle));
                float y = size / 2 + (float) (radius * Math.sin(angle));
                if (point == 0) {
                    starPath.moveTo(x, y);
                } else {
                    starPath.lineTo(x, y);
                }
            }
            starPath.close();
            canvas.drawPath(starPath, emptyPaint);
            float filled = Math.max(0, Math.min(1, rating - index));
            if (filled > 0) {
                canvas.save();
                canvas.clipRect(index * size, 0, index * size + filled * size, size);
                canvas.drawPath(starPath, filledPaint);
                canvas.restore();
            }
        }
    }
}
