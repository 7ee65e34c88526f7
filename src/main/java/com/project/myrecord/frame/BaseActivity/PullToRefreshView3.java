/*
 * Adds header and footer refresh listeners that receive this subclass, on top of the ones
 * PullToRefreshView handles. The parent asks hasListener and calls notifyRefresh for one side at a
 * time; this class answers from its own listeners first and defers to the superclass when it has
 * none for that side.
 */
package com.project.myrecord.frame.BaseActivity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉/上拉刷新, same view as PullToRefreshView with listeners that receive a PullToRefreshView3.
 */
public class PullToRefreshView3 extends PullToRefreshView {
    /**
     * One listener per side; a later setter call replaces the earlier one, and passing null clears
     * it.
     */
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView3(Context context) {
        super(context);
    }

    public PullToRefreshView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    @Override
    protected boolean hasListener(boolean header) {
        // True when either the parent or this class holds a listener for the requested side, so
        // setting only a PullToRefreshView3 listener is enough.
        return super.hasListener(header)
                || (header ? mOnHeaderRefreshListener != null : mOnFooterRefreshListener != null);
    }

    @Override
    protected void notifyRefresh(boolean header) {
        // When both this class and the parent hold a listener for the same side, only this class's
        // listener is called.
        if (header && mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        } else if (!header && mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        } else {
            super.notifyRefresh(header);
        }
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView3 view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView3 view);
    }
}
