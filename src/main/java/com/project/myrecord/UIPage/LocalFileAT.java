/*
 * Activity that only shows its layout; it reads no views and binds no listeners or data.
 */
package com.project.myrecord.UIPage;

import com.project.myrecord.R;
import com.project.myrecord.frame.BaseActivity.BaseActivity;

/* 本地文件 页面*/
public class LocalFileAT extends BaseActivity{

    @Override
    protected int setContentViewId() {
        return R.layout.activity_local_file_at;
    }

    @Override
    protected void initiView() {
    }

    @Override
    protected void bindData() {

    }

}
