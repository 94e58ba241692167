// Stand-in for the unserved fuzzproductions RatingBar library: a five-star rating view set by touch.
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars; touching or dragging across them sets a whole rating from 1 to 5.
 */
public class RatingBar extends View {

    /** Told about every change of the rating. */
    public interface OnRatingBarChangeListener {
        void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int STAR_COUNT = 5;
    private static final int STAR_SIZE_DP = 40;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float rating;
    private OnRatingBarChangeListener listener;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(0xFFFFC107);
        filledPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.GRAY);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = Math.round(STAR_SIZE_DP * getResources().getDisplayMetrics().density);
        int wantedWidth = STAR_COUNT * star + getPaddingLeft() + getPaddingRight();
        int wantedHeight = star + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = contentWidth() / (float) STAR_COUNT;
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(slot, contentHeight) * 0.45f;
        if (radius <= 0) {
            return;
        }
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float centerX = getPaddingLeft() + slot * i + slot / 2f;
            buildStar(centerX, centerY, radius);
            canvas.drawPath(starPath, i < rating ? filledPaint : emptyPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                rateAt(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                rateAt(event.getX());
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Maps a touch x to a whole star 1..5 and reports it when the rating changes. */
    private void rateAt(float x) {
        int width = contentWidth();
        if (width <= 0) {
            return;
        }
        int star = (int) Math.ceil((x - getPaddingLeft()) * STAR_COUNT / width);
        star = Math.max(1, Math.min(STAR_COUNT, star));
        if (star == rating) {
            return;
        }
        rating = star;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, true);
        }
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Sets {@link #starPath} to a five-pointed star around the given centre. */
    private void buildStar(float centerX, float centerY, float radius) {
        float inner = radius * 0.4f;
        starPath.reset();
        for (int point = 0; point < 2 * STAR_COUNT; point++) {
            double angle = Math.PI / STAR_COUNT * point - Math.PI / 2;
            float r = point % 2 == 0 ? radius : inner;
            float px = centerX + (float) (r * Math.cos(angle));
            float py = centerY + (float) (r * Math.sin(angle));
            if (point == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }
}
