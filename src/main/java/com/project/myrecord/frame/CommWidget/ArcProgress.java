/*
 * Draws a circular gauge: a grey 270° track open at the bottom, with an orange arc over it that
 * covers progress percent of that sweep. setProgress clamps the value and requests a redraw.
 * onDraw fits the arc inside the padded area, then either hands the centre to the OnCenterDraw
 * callback or prints the percentage.
 */
package com.project.myrecord.frame.CommWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度条. Draws a 270 degree track with the progress (0..100) over it; the centre is left to
 * OnCenterDraw, or shows the percentage when none is set.
 */
public class ArcProgress extends View {
    /**
     * Angles are in degrees clockwise from 3 o'clock: starting at 135 and sweeping 270 ends at 45,
     * leaving a 90° gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rectF = new RectF();
    private float roundWidth;
    private int progress;
    private OnCenterDraw onCenterDraw;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke width of 10 dp, e.g. 30 px at density 3.
        roundWidth = 10 * getResources().getDisplayMetrics().density;
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setOnCenterDraw(OnCenterDraw onCenterDraw) {
        this.onCenterDraw = onCenterDraw;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2;
        // Nothing is drawn when the radius cannot hold a ring of this stroke width.
        if (radius <= roundWidth) {
            return;
        }
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        float half = roundWidth / 2;
        // Inset by half the stroke so the stroke's outer edge meets the radius instead of being
        // clipped; e.g. radius 100 and stroke 30 put the arc's path at radius 85.
        rectF.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(rectF, START_ANGLE, SWEEP_ANGLE, false, paint);
        if (progress > 0) {
            paint.setColor(Color.parseColor("#FF8A00"));
            // Integer progress scales the float sweep: progress 50 gives 270*50/100 = 135°.
            canvas.drawArc(rectF, START_ANGLE, SWEEP_ANGLE * progress / 100, false, paint);
        }

        if (onCenterDraw != null) {
            // innerRadius is the space inside the stroke: radius 100 and stroke 30 give 70.
            onCenterDraw.draw(canvas, rectF, radius - roundWidth, roundWidth, radius, progress);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(radius / 3);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by half of ascent+descent centres the text vertically on cy.
            canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    public interface OnCenterDraw {
        void draw(Canvas canvas, RectF rectF, float innerRadius, float roundWidth, float radius, int progress);
    }
}
