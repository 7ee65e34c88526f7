package com.project.myrecord.frame.CommWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.project.myrecord.R;

/**
 * 圆形网络图片 (头像). Loads with setImageUrl(url, APP.getInstance().getImageLoader()) and draws
 * the result, or the default image ic_avatar, as a circle.
 */
public class RoundImageView extends NetworkImageView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable shaderSource;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 没有头像 (empty URL) or a failed load shows the default avatar.
        setDefaultImageResId(R.drawable.ic_avatar);
        setErrorImageResId(R.drawable.ic_avatar);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        shaderSource = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        shaderSource = RoundImageView2.drawRound(this, canvas, paint, shaderSource);
    }
}
