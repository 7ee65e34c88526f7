/*
 * Gives activities a shared lifecycle: onCreate builds a loading dialog, registers the activity
 * with the app's activity manager, sets the subclass layout, then calls initiView and bindData in
 * that order, while onDestroy unregisters it. The request callbacks do nothing by default.
 */
package com.project.myrecord.frame.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.CommWidget.CommDialog;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.IRequestListiner;

/**
 * Subclasses override only the request callbacks they need.
 */
public abstract class BaseActivity extends Activity implements IRequestListiner {
    protected Context mContext;
    protected TitleBar titleBar;
    protected CommDialog dialog;

    protected abstract int setContentViewId();

    protected abstract void initiView();

    protected abstract void bindData();

    @Override
    public void RequestFailed(final String method, String error) {

    }

    @Override
    public void RequestFinish(final String method, String result) {

    }

    @Override
    public void RequestError(final String method, String error) {

    }

    /**
     * Returns whether registration succeeded; an exception is logged as a warning and yields
     * false, so creation continues either way. onCreate ignores the result.
     */
    protected boolean _onCreate(Bundle savedInstanceState) {
        boolean pushSuccess = false;
        try {
            APP._activityManager.registerActivity(this);
            pushSuccess = true;
        } catch (Exception e) {
            LogHelper.w("push activity fail");
        }
        return pushSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        dialog = new CommDialog(mContext);
        dialog.setTxtTitle("正在加载");

        _onCreate(savedInstanceState);

        // The layout is set before initiView so its views exist, and bindData runs last, after the
        // views are ready.
        setContentView(setContentViewId());
        initiView();
        bindData();
    }

    @Override
    protected void onDestroy() {
        // A destroyed activity leaves the stack, so lookups only see live ones.
        APP._activityManager.removeActivity(this);
        super.onDestroy();
    }
}
