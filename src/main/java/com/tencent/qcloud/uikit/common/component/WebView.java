/*
 * Activity that shows a web page in an embedded WebView under a title bar whose back button
 * finishes it. onCreate reads the url and title extras, installs a client that keeps link
 * navigation inside the view, passes the view, this activity and the URL to
 * AppConfig.setJsInterface, then loads the page. Page scripts can call getUserid for the current
 * user id.
 */
package com.tencent.qcloud.uikit.common.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.TextView;

import com.project.myrecord.frame.AppConfig;
import com.tencent.qcloud.uikit.TUIKit;

/**
 *      android端WebView
 */

public class WebView extends Activity {

    android.webkit.WebView webview; //webview
    String weburl = ""; //url
    TextView frame_navbar_tv_title;
    ImageButton frame_navbar_btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.tencent.qcloud.uikit.R.layout.activity_web_view);
        webview = (android.webkit.WebView) findViewById(com.tencent.qcloud.uikit.R.id.webview);
        frame_navbar_tv_title = (TextView) findViewById(com.tencent.qcloud.uikit.R.id.frame_navbar_tv_title);
        frame_navbar_btn_back = (ImageButton) findViewById(com.tencent.qcloud.uikit.R.id.frame_navbar_btn_back);

        //返回点击事件
        frame_navbar_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //获取url
        weburl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        // Missing extras become empty strings, so setText and loadUrl never receive null.
        if(weburl == null) weburl = "";
        if(title == null) title = "";
        frame_navbar_tv_title.setText(title);

        // The anonymous subclass keeps MyWebViewClient's in-view link handling; its onPageFinished
        // does nothing.
        webview.setWebViewClient(new MyWebViewClient(){
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {

            }
        });
        // Repeated in MyWebViewClient for every in-view navigation, always with the URL about to
        // load.
        AppConfig.setJsInterface(webview, this, weburl);

        webview.loadUrl(weburl);

        //启用支持 javascript
        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    //js调用此方法
    @JavascriptInterface
    public String getUserid(){
        // Runs on the WebView's JavaScript bridge thread, not the UI thread.
        return TUIKit.getUserid(this);
    }

    //设置 不跳转到手机浏览器
    class MyWebViewClient extends android.webkit.WebViewClient{
        /**
         * Loading the URL here and returning true keeps every link inside this WebView instead of
         * an external browser.
         */
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url){
            AppConfig.setJsInterface(view, WebView.this, url);
            view.loadUrl(url);
            return true;
        }
    }


}
