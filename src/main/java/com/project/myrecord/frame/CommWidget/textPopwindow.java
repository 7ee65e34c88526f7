/*
 * A popup that shows a title and HTML-formatted text, sized to the screen minus 40 dp in each
 * direction on a gray background. While it exists it dims the host activity's window to half
 * opacity, and dismiss restores full opacity. The "over" text and outside touches both close it
 * through dismiss. The context must be an Activity, because the dimming casts it to one.
 */
package com.project.myrecord.frame.CommWidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.project.myrecord.R;
import com.project.myrecord.unitls.PublicUnitls;

public class textPopwindow extends PopupWindow {
    Context mContext;
    TextView tv_title;
    TextView tv_content;
    TextView tv_over;

        public textPopwindow(Context mContext){
        super(mContext);
        this.mContext=mContext;
        //获取屏幕宽高
        setHeight(PublicUnitls.getScreenHeight(mContext)- PublicUnitls.dip2px(mContext,40));
        setWidth(PublicUnitls.getScreenWidth(mContext)-PublicUnitls.dip2px(mContext,40));
        //设置外部显示
        setOutsideTouchable(true);
        //获取焦点，点击返回键有响应
        setFocusable(true);
        //设置背景透明
        setBackgroundAlpha(0.5f);
        ColorDrawable dw =new ColorDrawable(Color.GRAY);
        setBackgroundDrawable(dw);

        //加载布局
        View contentView=LayoutInflater.from(mContext).inflate(R.layout.text_popwindow,null,false);
        tv_title=  contentView.findViewById(R.id.tv_title);
        tv_content= contentView.findViewById(R.id.tv_content);
        tv_over= contentView.findViewById(R.id.tv_over);
        tv_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss so the activity's opacity is restored.
                dismiss();
            }
        });
            setContentView(contentView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        //回复原本透明度
        setBackgroundAlpha(1.0f);
    }
    //设置背景透明度
    public void setBackgroundAlpha(float alpha){
        // The cast throws ClassCastException if the popup was built with a non-Activity context.
        // Changing the window's alpha affects the whole activity window, not only the popup.
        WindowManager.LayoutParams layoutParams= ((Activity)mContext).getWindow().getAttributes();
        layoutParams.alpha=alpha;
        ((Activity)mContext).getWindow().setAttributes(layoutParams);
    }


    public void setTv_title(String title) {
        this.tv_title.setText(title);
    }

    public void setTv_content(String mcontent) {
        // The content is parsed as HTML, so tags in it are rendered and not shown as text.
        this.tv_content.setText(Html.fromHtml(mcontent));
    }
}
