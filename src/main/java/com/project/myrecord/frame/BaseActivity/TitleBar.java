/*
 * Wires the back button, title and right button found in the activity's current layout. Each view
 * is optional, and a missing one turns its setter into a no-op. Callers set resultCode, resultStr
 * and resultStr2 before the user presses back, because the click handler reads them at that
 * moment.
 */
package com.project.myrecord.frame.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.project.myrecord.R;

/**
 * 标题栏. Binds the nav bar already inflated in the activity's layout. The back button returns
 * resultCode with resultStr/resultStr2 to the caller and finishes the activity.
 */
public class TitleBar {
    /**
     * These are read when back is pressed, not when the bar is built, so they can change at any
     * time before that; 0 equals Activity.RESULT_CANCELED.
     */
    public int resultCode = 0;
    public String resultStr;
    public String resultStr2;

    private Activity activity;
    private ImageButton btn_back;
    private TextView tv_title;
    private TextView btn_right;

    public TitleBar(Context context) {
        this(context, true);
    }

    /**
     * @param showBack whether the back button is shown
     */
    public TitleBar(Context context, boolean showBack) {
        // The cast throws ClassCastException if context is not an Activity. If this runs before
        // setContentView, each lookup returns null and the bar does nothing.
        activity = (Activity) context;
        btn_back = (ImageButton) activity.findViewById(R.id.frame_navbar_btn_back);
        tv_title = (TextView) activity.findViewById(R.id.frame_navbar_tv_title);
        btn_right = (TextView) activity.findViewById(R.id.frame_navbar_btn_right);
        if (btn_back != null) {
            btn_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent data = new Intent();
                    data.putExtra("resultStr", resultStr);
                    data.putExtra("resultStr2", resultStr2);
                    activity.setResult(resultCode, data);
                    activity.finish();
                }
            });
        }
        if (btn_right != null) {
            // The right button starts hidden and is shown only by setRight.
            btn_right.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        if (tv_title != null) {
            tv_title.setText(title == null ? "" : title);
        }
    }

    public void setRight(String text) {
        if (btn_right != null) {
            btn_right.setText(text);
            btn_right.setVisibility(View.VISIBLE);
        }
    }

    public void setRightbtnClick(View.OnClickListener l) {
        if (btn_right != null) {
            btn_right.setOnClickListener(l);
        }
    }
}
