/*
 * Drawing and touch handling share offset. A press on the knob starts a drag and records where on
 * the knob it landed. Each move sets offset, clamped to the track, and an up or a cancel always
 * calls reset, so the knob returns to the start either way. onUnlock fires only for an up while
 * the knob is at the far end. The knob's diameter is the padded height.
 */
package com.obralix.weather.livepro.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-unlock bar: a knob dragged along a track. Letting go at the right end unlocks;
 * letting go earlier sends the knob back to the start.
 */
public class UnlockBar extends View {

    public interface UnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private UnlockListener listener;
    // Knob offset from the start of the track, in pixels.
    private float offset;
    private float downX;
    private boolean dragging;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x44FFFFFF);
        knobPaint.setColor(0xFFFFFFFF);
    }

    public void setOnUnlockListener(UnlockListener listener) {
        this.listener = listener;
    }

    public void reset() {
        offset = 0;
        dragging = false;
        invalidate();
    }

    /**
     * Half the padded height, so the knob spans the full height of the track.
     */
    private float getKnobRadius() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * The knob's travel is the padded width less its diameter: a bar 300 wide and 60 tall gives a
     * radius of 30 and a travel of 240.
     */
    private float getMaxOffset() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getKnobRadius());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getKnobRadius();
        // A view with no padded height has nothing to draw.
        if (r <= 0) return;
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(track, r, r, trackPaint);
        canvas.drawCircle(getPaddingLeft() + r + offset, getPaddingTop() + r, r, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the knob starts a drag.
                float knobLeft = getPaddingLeft() + offset;
                dragging = event.getX() >= knobLeft && event.getX() <= knobLeft + 2 * getKnobRadius();
                // Stored relative to the current offset, so each move sets offset to the start
                // offset plus the distance moved, and the knob keeps the point where it was
                // grabbed.
                downX = event.getX() - offset;
                // Returning false for a press off the knob gives up the rest of that gesture.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offset = Math.max(0, Math.min(event.getX() - downX, getMaxOffset()));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never unlocks, and neither does an up short of the full travel.
                boolean unlocked = dragging && event.getActionMasked() == MotionEvent.ACTION_UP
                        && offset >= getMaxOffset();
                // The knob is back at the start before the listener runs.
                reset();
                if (unlocked && listener != null) {
                    listener.onUnlock();
                }
                // Up and cancel are consumed even when no drag was in progress.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
