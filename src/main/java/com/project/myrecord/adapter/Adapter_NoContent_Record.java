/*
 * Fills a list with a single disabled placeholder row that shows a fixed message. getView builds a
 * 240dp-high centered grey TextView the first time it is called. Later calls reuse that view and
 * only reset its text.
 */
package com.project.myrecord.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 当天没有记录时显示的单行占位. The row keeps the list (and its pull gestures) usable on empty days.
 */
public class Adapter_NoContent_Record extends BaseAdapter {
    private Context mContext;
    private String text;

    public Adapter_NoContent_Record(Context context) {
        this(context, "今日暂无记录，再点一次\"记录\"按钮添加");
    }

    /**
     * Protected so that subclasses can supply their own message while reusing the same row.
     */
    protected Adapter_NoContent_Record(Context context, String text) {
        this.mContext = context;
        this.text = text;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return text;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled, so the row takes no clicks and shows no selection highlight.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            TextView tv = new TextView(mContext);
            // 240dp in pixels, for example 480px at density 2.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
                    mContext.getResources().getDisplayMetrics());
            // List children need AbsListView.LayoutParams; other LayoutParams types would not suit
            // the list.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(Color.GRAY);
            view = tv;
        }
        ((TextView) view).setText(text);
        return view;
    }
}
