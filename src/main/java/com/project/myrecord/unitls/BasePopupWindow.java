package com.project.myrecord.unitls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * desc:   弹窗基类. Wraps its content, has a transparent background and never takes focus or touches,
 * so the view it is shown over keeps getting the touch events. While it shows, the host
 * Activity's window is dimmed to the alpha given to setShowAlpha (1 = not dimmed).
 */
public class BasePopupWindow extends PopupWindow {

    private Context mContext;
    private float showAlpha = 1.0f;

    public BasePopupWindow(Context context) {
        super(context);
        this.mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setShowAlpha(float alpha) {
        this.showAlpha = alpha;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(showAlpha);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        //回复原本透明度
        setBackgroundAlpha(1.0f);
    }

    //设置背景透明度
    private void setBackgroundAlpha(float alpha) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams layoutParams = ((Activity) mContext).getWindow().getAttributes();
        layoutParams.alpha = alpha;
        ((Activity) mContext).getWindow().setAttributes(layoutParams);
    }
}
