/*
 * setMax and setProgress only store a value and ask for a redraw. onDraw works out the whole
 * geometry again from the current size and padding on every frame, reusing only the oval.
 */
package com.obralix.weather.livepro.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress drawn along the upper half of a circle, left to right, with a dot at its end: the
 * sun's path between sunrise and sunset.
 */
public class CircularSeekBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * 5dp. It is also the margin taken off the radius, so the dot is not clipped at the top or at
     * the ends.
     */
    private final float thumbRadius;
    private int max = 100;
    private int progress;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 5 * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(0xFFFFD54F);
        thumbPaint.setColor(0xFFFFD54F);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Clamped to 0..max.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The half circle as large as fits, its top at the top of the view.
        float radius = Math.min(width / 2, height) - thumbRadius;
        // A view too small for the thumb, or a max of zero or less, draws nothing; this also keeps
        // the sweep from dividing by zero.
        if (radius <= 0 || max <= 0) return;
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + thumbRadius + radius;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // A progress of 25 out of a max of 100 sweeps 45 degrees.
        float sweep = 180f * progress / max;
        // Canvas angles run clockwise from three o'clock, so starting at 180 and sweeping forward
        // goes from the left end, over the top, to the right.
        canvas.drawArc(oval, 180, 180, false, trackPaint);
        canvas.drawArc(oval, 180, sweep, false, progressPaint);
        double angle = Math.toRadians(180 + sweep);
        // The dot sits at the end of the sweep: with a sweep of 90 the angle is 270, where cos is
        // 0 and sin is -1, so the dot lands at the top centre, cy - radius.
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), thumbRadius, thumbPaint);
    }
}
