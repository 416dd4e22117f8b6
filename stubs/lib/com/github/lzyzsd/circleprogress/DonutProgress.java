// Stand-in for circleprogress's DonutProgress (com.github.lzyzsd.circleprogress, not served), written from the app's calls.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc shows progress / max (from the top, clockwise), with a text in its centre. */
public class DonutProgress extends View {
    private static final int FINISHED_COLOR = 0xFF1E88E5;
    private static final int UNFINISHED_COLOR = 0xFFCFD8DC;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float progress = 0;
    private int max = 100;
    private String text = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * density);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textPaint.setColor(a.getColor(0, Color.DKGRAY));
        a.recycle();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // The value is clamped to 0..max here. The library's DonutProgress instead wraps a value
        // above max with modulo, so 150 with max 100 draws 50 there but a full ring here.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null gives an empty centre here, whereas the library draws the progress with its prefix
        // and suffix when no text is set.
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ringPaint.getStrokeWidth() / 2;
        float side = Math.min(getWidth(), getHeight());
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        ring.set(left + half, top + half, left + side - half, top + side - half);
        ringPaint.setColor(UNFINISHED_COLOR);
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(FINISHED_COLOR);
        canvas.drawArc(ring, -90, progress / max * 360f, false, ringPaint);
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
