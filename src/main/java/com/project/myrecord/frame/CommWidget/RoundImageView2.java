/*
 * Renders an ImageView's drawable as a circular crop. drawRound paints the drawable,
 * center-cropped, into an off-screen bitmap that becomes the paint's shader, then draws a circle
 * filled by it. The caller keeps the returned drawable and passes it back on the next frame, so
 * the bitmap is rebuilt only when the drawable changes. onSizeChanged clears that drawable to
 * force a rebuild at the new size.
 */
package com.project.myrecord.frame.CommWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.project.myrecord.R;

/**
 * 圆形图片 for any image source (Universal-Image-Loader sets it through the ImageView setters).
 */
public class RoundImageView2 extends ImageView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The drawable the paint's shader was last built from; null forces a rebuild on the next draw.
     */
    private Drawable shaderSource;

    public RoundImageView2(Context context) {
        super(context);
    }

    public RoundImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No image (an empty avatar URL) shows the default avatar. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable != null ? drawable : getResources().getDrawable(R.drawable.ic_avatar));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shaderSource = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        shaderSource = drawRound(this, canvas, paint, shaderSource);
    }

    /**
     * Draws the view's drawable center-cropped into a circle. The paint's shader is rebuilt only
     * when the drawable differs from lastSource; returns the drawable the shader now holds.
     */
    static Drawable drawRound(ImageView view, Canvas canvas, Paint paint, Drawable lastSource) {
        Drawable d = view.getDrawable();
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // Returning null makes a later draw rebuild the shader once the drawable and size are
        // usable.
        if (d == null || w <= 0 || h <= 0) {
            return null;
        }
        if (d != lastSource) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The drawable's bounds are borrowed for the off-screen draw and restored afterwards,
            // so the view's own layout of the drawable stays unchanged.
            Rect old = d.copyBounds();
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            // Drawables with no intrinsic size, such as plain colours, are stretched to fill the
            // content area.
            if (dw <= 0 || dh <= 0) {
                d.setBounds(0, 0, w, h);
            } else {
                // Center-crop takes the larger scale so both sides are covered. E.g. a 200x100
                // image in a 100x100 view scales by max(0.5, 1.0) = 1.0 to 200x100 and is offset
                // by -50, cutting 50 px off each side.
                float scale = Math.max((float) w / dw, (float) h / dh);
                int sw = Math.round(dw * scale);
                int sh = Math.round(dh * scale);
                d.setBounds((w - sw) / 2, (h - sh) / 2, (w - sw) / 2 + sw, (h - sh) / 2 + sh);
            }
            d.draw(new Canvas(bitmap));
            d.setBounds(old);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        canvas.save();
        // The shader bitmap starts at the content origin, so translating by the padding keeps the
        // circle and the bitmap aligned.
        canvas.translate(view.getPaddingLeft(), view.getPaddingTop());
        // The radius is half the shorter side, so a non-square view shows a circle centred in it.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
        canvas.restore();
        return d;
    }
}
