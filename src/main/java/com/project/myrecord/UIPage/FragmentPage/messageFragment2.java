/*
 * Page that only displays the msgfragment2 layout. The view is inflated on the first onCreateView
 * and reused after that, and every request and pull-to-refresh callback is empty, so the page
 * loads no data and reacts to nothing.
 */
package com.project.myrecord.UIPage.FragmentPage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.myrecord.R;
import com.project.myrecord.frame.BaseActivity.PullToRefreshView;
import com.project.myrecord.frame.Volley.IRequestListiner;

public class messageFragment2 extends Fragment implements IRequestListiner, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating once keeps the same view across re-creations of the fragment's view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.msgfragment2, null);
        }

        return mView;
    }
    /**
     * Both refresh callbacks and the three request callbacks are intentionally empty.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    @Override
    public void RequestFinish(String method, String response) {

    }

    @Override
    public void RequestFailed(String method, String response) {

    }

    @Override
    public void RequestError(String method, String response) {

    }
}
