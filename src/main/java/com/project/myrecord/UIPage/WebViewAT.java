/*
 * Shows a web page whose address and title come from the intent extras "url" and "title", falling
 * back to an empty address and "网页链接". A loading dialog opens at start and is closed whenever a
 * page finishes loading. Every link the page follows is caught by MyWebViewClient, which registers
 * the JavaScript interface for the new address through AppConfig and loads it in the same view.
 * Page script can call getUserid to read the stored user id.
 */
package com.project.myrecord.UIPage;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.project.myrecord.R;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.LogHelper;

/**
 * 网页
 */

@SuppressLint("JavascriptInterface")
public class WebViewAT extends BaseActivity {
    WebView webview;
    String weburl = "";

    @Override
    protected int setContentViewId() {
        return R.layout.activity_web_view_at;
    }

    @Override
    protected void initiView() {
        // The dialog is closed by the onPageFinished override below.
        dialog.show();
        webview = (WebView) findViewById(R.id.webview);
        titleBar = new TitleBar(mContext);
        weburl = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        weburl = weburl == null ? "" : weburl;
        title = title == null ? "网页链接" : title;
        LogHelper.w(weburl);
        titleBar.setTitle(title);
        //设置网页
        webview.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dialog.dismiss();
            }
        });
        // The interface is set up for the first address before it is loaded, and again for each
        // later address in MyWebViewClient.
        AppConfig.setJsInterface(webview, this, weburl);
        webview.loadUrl(weburl);
        WebSettings webSettings = webview.getSettings();
        //屏幕自适应
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    }

    @Override
    protected void bindData() {

    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppConfig.setJsInterface(view, WebViewAT.this, url);
            view.loadUrl(url);
            // Returning true tells the WebView the app has handled the link, since it was already
            // loaded by hand above.
            return true;
        }
    }

    /**
     * The annotation lets JavaScript in the page call this method once this object has been added
     * as an interface.
     */
    @JavascriptInterface
    public String getUserid() {
        LogHelper.w("网页调用");
        return AppConfig.getUserid(WebViewAT.this);
    }
}
