/*
 * Pages a fixed list of prebuilt Views in a ViewPager. Each page's key object is the View itself:
 * it is added to the container when instantiated and removed when destroyed.
 */
package com.project.myrecord.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class viewFragmentAdapter extends PagerAdapter {

    private List<View> datas;

    public viewFragmentAdapter(List<View> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // An identity check is enough because instantiateItem returns the view itself as the key.
        return view == o;
    }


    /**
     * 填充ViewPager的页面适配器
     */


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = datas.get(position);
        // A View can have only one parent, so each list entry must be distinct and detached here,
        // or addView throws IllegalStateException.
        container.addView(view);

        return view; //返回该view对象，作为key

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by looking up the position in datas rather than using object, which is the same
        // View.
        container.removeView(datas.get(position));

    }
}
