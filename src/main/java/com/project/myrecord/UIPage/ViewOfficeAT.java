/*
 * Supplies its layout to the base activity and nothing more: initiView and bindData are empty, so
 * webview and weburl keep their initial values.
 */
package com.project.myrecord.UIPage;

import android.webkit.WebView;

import com.project.myrecord.R;
import com.project.myrecord.frame.BaseActivity.BaseActivity;

public class ViewOfficeAT extends BaseActivity {
    WebView webview;
    String weburl="";
    @Override
    protected int setContentViewId() {
        return R.layout.activity_view_office_at;
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void initiView() {

    }
}
