/*
 * Draws two strokes of the same 4 dp width: a light grey oval as the track and a round-capped arc
 * in the app's secondary colour on top. setProgress stores the clamped value and calls invalidate.
 * onDraw works out the oval from the view's current size and padding on every pass, so a resize
 * needs no extra call.
 */
package com.norrevex.simplechurch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrevex.simplechurch.R;

/**
 * A ring with an arc from twelve o'clock covering the progress, a percentage from 0 to 100.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * 0 until setProgress is called, so a new view shows an empty ring.
     */
    private float progress = 0f;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 4 dp in pixels, for example 12 px at density 3.
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.secondaryColor));
    }

    /**
     * Values outside 0 to 100 are clamped; NaN counts as 0.
     */
    public void setProgress(float progress) {
        this.progress = Float.isNaN(progress) ? 0f : Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A stroke is centred on its path, so the oval is pulled in by half the stroke width to
        // keep the ring from being clipped at the view's edges.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);

        canvas.drawOval(bounds, trackPaint);
        // -90° is twelve o'clock, and the sweep runs clockwise; for example, a progress of 25
        // sweeps 90°.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, progressPaint);
    }
}
