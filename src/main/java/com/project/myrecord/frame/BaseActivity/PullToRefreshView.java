/*
 * Turns edge drags on its scrollable content into pull-to-refresh and load-more gestures.
 * onInterceptTouchEvent watches the drag and takes the touch stream once startPull sees a move
 * past the touch slop toward an edge the content cannot scroll. onTouchEvent then maps half the
 * finger travel to a scrollTo offset, moving the header or footer into view. It switches that
 * side's state to ready-to-release at the indicator height. On release it either enters REFRESHING
 * and calls the listener, or springs back. While either side is REFRESHING no new pull starts, so
 * callers must call onHeaderRefreshComplete or onFooterRefreshComplete to return to idle.
 */
package com.project.myrecord.frame.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载. Wraps one scrollable child from XML (ListView, ScrollView...) between a header
 * above it and a footer below it, both built in code. Pulling past the indicator height and
 * releasing calls the listener; without a listener the view just springs back. The content
 * always fills this view; the pull moves it with scrollTo.
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * mPullState holds NONE or one of the two directions; the header and footer states each cycle
     * through the last three values.
     */
    private static final int NONE = -1;
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    private LinearLayout mHeaderView;
    private LinearLayout mFooterView;
    /**
     * 60dp, for example 180px at density 3. It is both the indicator height and the pull distance
     * needed before release triggers a refresh.
     */
    private int mIndicatorHeight;
    private int mTouchSlop;
    /**
     * Raw screen Y where the current distance is measured from; it is moved to the point where a
     * pull actually starts.
     */
    private int mStartY;
    private int mPullState = NONE;
    private int mHeaderState = PULL_TO_REFRESH;
    private int mFooterState = PULL_TO_REFRESH;
    private boolean mToolsHidden;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mIndicatorHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderView = buildIndicator();
        mFooterView = buildIndicator();
        // The header goes in at index 0, ahead of any XML children. The footer is appended later,
        // so it ends up after them.
        addView(mHeaderView, 0);
        resetHeader();
        resetFooter();
    }

    private LinearLayout buildIndicator() {
        LinearLayout indicator = new LinearLayout(getContext());
        indicator.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
        progress.setPadding(0, 0, mIndicatorHeight / 6, 0);
        TextView text = new TextView(getContext());
        text.setTextColor(Color.GRAY);
        indicator.addView(progress);
        indicator.addView(text);
        return indicator;
    }

    private void updateIndicator(LinearLayout indicator, String text, boolean busy) {
        // The spinner shows only while busy and not hidden. The text becomes INVISIBLE rather than
        // GONE when hidden.
        indicator.getChildAt(0).setVisibility(busy && !mToolsHidden ? VISIBLE : GONE);
        TextView tv = (TextView) indicator.getChildAt(1);
        tv.setText(text);
        tv.setVisibility(mToolsHidden ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called after XML inflation, so the footer lands after the inflated content.
        addFooter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers instances built in code, which never get onFinishInflate. The parent check in
        // addFooter keeps a second call from adding the view twice, which addView would reject.
        addFooter();
    }

    private void addFooter() {
        if (mFooterView.getParent() == null) {
            addView(mFooterView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean indicator = child == mHeaderView || child == mFooterView;
            // Every child gets an exact size: indicators get the indicator height, and the content
            // gets the full padded height, so it always fills the view.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(indicator ? mIndicatorHeight : height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * The header sits just above the content, the footer just below; content children fill the
     * padded area.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // For a view 800px high with no padding and a 180px indicator, the header is laid out
            // at -180..0, the content at 0..800 and the footer at 800..980. Both indicators start
            // outside the visible area.
            int childTop = child == mHeaderView ? top - mIndicatorHeight : child == mFooterView ? bottom : top;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    /**
     * Returns the first child that is not an indicator. Because the header sits at index 0, this
     * is the first child from XML.
     */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    /**
     * direction < 0: can scroll towards the top; > 0: towards the bottom.
     */
    private boolean canContentScroll(int direction) {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            int count = list.getChildCount();
            // An empty list counts as being at both edges, so either pull can start on it.
            if (count == 0) {
                return false;
            }
            if (direction < 0) {
                // The list can still move up unless the first item is visible and its top has
                // reached the top padding.
                return list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getPaddingTop();
            }
            // The list can still move down unless the last item is visible and its bottom sits
            // within the bottom padding.
            return list.getLastVisiblePosition() < list.getCount() - 1
                    || list.getChildAt(count - 1).getBottom() > list.getHeight() - list.getPaddingBottom();
        }
        // Other views answer for themselves; a view that cannot scroll at all lets pulls start in
        // both directions.
        return content.canScrollVertically(direction);
    }

    /**
     * Decides whether a move of deltaY starts a pull, and in which direction.
     */
    private boolean startPull(int deltaY) {
        if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        // A positive delta means the finger moved down. That starts a header pull only when the
        // content is already at its top.
        if (deltaY > 0 && !canContentScroll(-1)) {
            mPullState = PULL_DOWN_STATE;
        } else if (deltaY < 0 && !canContentScroll(1)) {
            mPullState = PULL_UP_STATE;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw Y is used because scrollTo moves this view's own coordinates, which would distort
        // getY during a pull.
        int y = (int) e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = y;
                mPullState = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullState == NONE && startPull(y - mStartY)) {
                    // Measuring again from here keeps the indicator from jumping by the slop
                    // distance when the pull starts.
                    mStartY = y;
                }
                break;
        }
        // Returning true takes the rest of the stream from the child, which then receives a
        // cancel.
        return mPullState != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the stream to allow a pull.
                mStartY = y;
                mPullState = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPullState == NONE) {
                    if (startPull(y - mStartY)) {
                        mStartY = y;
                    }
                    break;
                }
                // Halved for resistance: at density 3, a 360px drag gives a 180px offset, exactly
                // the release threshold.
                int distance = (y - mStartY) / 2;
                if (mPullState == PULL_DOWN_STATE) {
                    // Clamped to zero, so dragging back past the start point does not scroll the
                    // opposite way.
                    int offset = Math.max(0, distance);
                    // A negative scroll moves the content down and brings the header, laid out
                    // above it, into view.
                    scrollTo(0, -offset);
                    mHeaderState = offset >= mIndicatorHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    updateIndicator(mHeaderView, mHeaderState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新", false);
                } else {
                    int offset = Math.max(0, -distance);
                    scrollTo(0, offset);
                    mFooterState = offset >= mIndicatorHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    updateIndicator(mFooterView, mFooterState == RELEASE_TO_REFRESH ? "松开加载" : "上拉加载更多", false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never triggers a refresh; that side only resets.
                boolean release = e.getActionMasked() == MotionEvent.ACTION_UP;
                if (mPullState == PULL_DOWN_STATE) {
                    if (release && mHeaderState == RELEASE_TO_REFRESH && hasListener(true)) {
                        headerRefreshing();
                    } else {
                        resetHeader();
                    }
                } else if (mPullState == PULL_UP_STATE) {
                    if (release && mFooterState == RELEASE_TO_REFRESH && hasListener(false)) {
                        footerRefreshing();
                    } else {
                        resetFooter();
                    }
                }
                mPullState = NONE;
                break;
        }
        return true;
    }

    private void headerRefreshing() {
        mHeaderState = REFRESHING;
        // Holds the header fully open while the refresh runs.
        scrollTo(0, -mIndicatorHeight);
        updateIndicator(mHeaderView, "正在刷新...", true);
        // Last step: the listener may call both ...RefreshComplete() right away.
        notifyRefresh(true);
    }

    private void footerRefreshing() {
        mFooterState = REFRESHING;
        scrollTo(0, mIndicatorHeight);
        updateIndicator(mFooterView, "正在加载...", true);
        notifyRefresh(false);
    }

    private void resetHeader() {
        mHeaderState = PULL_TO_REFRESH;
        // Skips scrolling back while the footer is refreshing, so the footer stays held open.
        // resetFooter mirrors this for the header.
        if (mFooterState != REFRESHING) {
            scrollTo(0, 0);
        }
        updateIndicator(mHeaderView, "下拉刷新", false);
    }

    private void resetFooter() {
        mFooterState = PULL_TO_REFRESH;
        if (mHeaderState != REFRESHING) {
            scrollTo(0, 0);
        }
        updateIndicator(mFooterView, "上拉加载更多", false);
    }

    protected boolean hasListener(boolean header) {
        return header ? mOnHeaderRefreshListener != null : mOnFooterRefreshListener != null;
    }

    /**
     * Assumes the chosen listener is non-null; the touch path checks hasListener first, and
     * overrides must keep that order.
     */
    protected void notifyRefresh(boolean header) {
        if (header) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        } else {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * 隐藏头部和底部的提示文字与进度圈; the pull gestures still work.
     */
    public void hideTools() {
        // The flag is never cleared, so indicators stay hidden from then on, even during later
        // refreshes.
        mToolsHidden = true;
        updateIndicator(mHeaderView, "", false);
        updateIndicator(mFooterView, "", false);
    }

    /**
     * 头部刷新结束; safe to call when the header is idle.
     */
    public void onHeaderRefreshComplete() {
        resetHeader();
    }

    /**
     * 底部加载结束; safe to call when the footer is idle.
     */
    public void onFooterRefreshComplete() {
        resetFooter();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    public interface OnNodataClickListener {
        void onNodata(PullToRefreshView view);
    }
}
