/*
 * Behaves exactly like LinearLayout; only the constructors for code and for XML inflation are
 * declared.
 */
package com.project.myrecord.group;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 日历下方的内容容器, used from XML only.
 */
public class CalendarLinearLayout extends LinearLayout {

    public CalendarLinearLayout(Context context) {
        super(context);
    }

    public CalendarLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
