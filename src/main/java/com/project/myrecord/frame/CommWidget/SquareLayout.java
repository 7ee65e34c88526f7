/*
 * A RelativeLayout that is always as tall as it is wide. It reads its width from the parent's
 * width spec and then measures itself and its children with that width as an exact height too.
 */
package com.project.myrecord.frame.CommWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {


    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize turns the parent's width spec into a concrete width, so the next lines
        // can read it back.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();


        int childWidhtSize = measureWidth;

        // 高度与宽度一致，保持正方形
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidhtSize, MeasureSpec.EXACTLY);

        // The width spec is passed for both sizes, so the parent's height spec is ignored. A 300
        // px wide parent slot yields a 300 × 300 layout.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
