/*
 * Shows a set of images full-screen in a swipeable pager, opening on the one the caller chose. The
 * "urls" extra holds semicolon-separated addresses, and "nowurl" selects the starting page.
 * MyAdapter builds one network image view per address up front and hands the cached views to the
 * pager. A double tap on any image closes the screen.
 */
package com.project.myrecord.UIPage;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.project.myrecord.R;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.BaseActivity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LookImgAT extends BaseActivity {
    private ViewPager viewPager;

    String urls="";

    String nowurl="";
    @Override
    protected void initiView() {
        urls=getIntent().getStringExtra("urls");
        nowurl=getIntent().getStringExtra("nowurl");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        MyAdapter adapter = new MyAdapter(mContext,urls);
        viewPager.setAdapter(adapter);

         // Splits the string the same way the adapter does, so index i here is page i in the
         // pager.
         String[] arr = urls.split(";");
         // Stays -1 when nowurl is not in the list; if it appears more than once, the last match
         // wins.
         int num=-1;//用来记录第几个图片
        for(int i=0;i<arr.length;i++){
            if(arr[i].equals(nowurl)){
                num=i;
            }
        }
        viewPager.setCurrentItem(num);
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_look_img_at;
    }

    @Override
    protected void bindData() {

    }

    /**
     * Every page view is created in the constructor and kept for the adapter's lifetime, so pages
     * are reused rather than rebuilt.
     */
    public class MyAdapter extends PagerAdapter {
        Context mContext;
        ImageLoader imageLoader = APP.getInstance().getImageLoader();
        List<ImageView> views=new ArrayList<>();

        public MyAdapter(Context context, String images) {
            this.mContext = context;
            String[] arr = images.split(";");
            for(int i=0;i<arr.length;i++){
                NetworkImageView imageView = new NetworkImageView(mContext);
                imageView.setImageUrl(arr[i], imageLoader);
                imageView.setOnClickListener(listener);
                views.add(imageView);
            }

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the view itself as the page key.
            return view ==o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(views.get(position));
        }

        /**
         * Adds the cached view for this position and returns that same object.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(views.get(position));
            return views.get(position);
        }

        //双击图片关闭页面
        private long[] mHits = new long[2];
        /**
         * mHits holds the two most recent tap times: each tap shifts the older one down and
         * records now, e.g. taps at 1000 and 1300 give 1000 >= 1300 - 500, so the screen closes.
         * One listener serves every page.
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[(mHits.length - 1)] = SystemClock.uptimeMillis();
                if (mHits[0] >= SystemClock.uptimeMillis() - 500)
                    finish();
            }
        };
    }
}
