/*
 * Shows the rows the server returns for GetMyCommentList from CommentReport.ashx, ten to a page,
 * through Adapter_Pinglun. initiView requests page 1, and bindData's scroll listener raises
 * pageIndex and requests the next page whenever the list stops at its bottom edge. The answer
 * comes back through RequestFinish, RequestFailed or RequestError, which append rows, switch
 * between the list and the no-content view, and lower pageIndex again for a later page that fails,
 * is empty or cannot be read. A non-zero result code also shows the server's msg as a toast.
 */
package com.project.myrecord.UIPage;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.project.myrecord.ClassMod.OPRecordMod;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_Pinglun;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.PullToRefreshView;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPinglunListAT extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    LinearLayout line_nocontent;
    ListView listview;
    Adapter_Pinglun adapter;
    PullToRefreshView pullToRefreshView;
    /**
     * Current page, counting from 1; raised before each next-page request and lowered when that
     * page brings nothing usable, so the following request repeats it.
     */
    int pageIndex = 1;
    int pageSize = 10;
    /**
     * Rows given to the adapter; cleared when page 1 arrives so a fresh first page replaces
     * earlier rows.
     */
    List<OPRecordMod> mods = new ArrayList<>();

    @Override
    protected int setContentViewId() {
        return R.layout.activity_my_pinglun_at;
    }

    @Override
    protected void initiView() {
        titleBar = new TitleBar(mContext, true);
        titleBar.setTitle("我的评论");
        listview = (ListView) findViewById(R.id.listview);
        line_nocontent = (LinearLayout) findViewById(R.id.line_nocontent);
        adapter = new Adapter_Pinglun(mContext, mods);
        listview.setAdapter(adapter);
        //first we should show circle to load  data
        dialog.show();
        getList();
    }

    @Override
    protected void bindData() {
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state is tested, so one request is sent per stop at the bottom
                // instead of one per scroll event.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 滑到底部时加载下一页
                    if (isListViewReachBottomEdge(view)) {
                        dialog.show();
                        pageIndex++;
                        getList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The last item must be visible and end within the list's height. Example: with 10 items shown
     * from position 6 to 9, child 3 is the last row; if it ends at 790 in an 800 pixel list, the
     * result is true.
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = (listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }

    /**
     * These pull-to-refresh callbacks change only pageIndex; nothing is fetched until getList runs
     * next.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pageIndex++;
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pageIndex = 1;
    }

    public void getList() {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<String, String>();
        // Raised to 1 when lower, so PageNum sent is never below 1.
        if (pageIndex < 1)
            pageIndex = 1;
        map.put("Method", "GetMyCommentList");
        map.put("PageNum", pageIndex + "");
        map.put("PageSize", pageSize + "");
        map.put("UserID", AppConfig.getUserid(mContext));
        webHelper.RequestPostString("CommentReport.ashx", map);
    }

    @Override
    public void RequestFinish(String method, String result) {
        if (method.equals("GetMyCommentList")) {
            // Snapshot of the page that was asked for. Example: asked is 3, a non-zero code lowers
            // pageIndex to 2, then reading msg throws; in the catch 2 differs from 3, so pageIndex
            // stays at 2 instead of dropping to 1.
            int asked = pageIndex;
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 0) {
                    if (pageIndex == 1) {
                        mods.clear();
                    }
                    JSONArray array = jsonObject.getJSONArray("data");
                    Gson gson = new Gson();
                    int length = array.length();
                    List<OPRecordMod> newmods = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        OPRecordMod mod = gson.fromJson(array.get(i).toString(), OPRecordMod.class);
                        newmods.add(mod);
                    }
                    // Nothing on page 1 shows the no-content view; nothing on page 4 drops
                    // pageIndex back to 3 so the next bottom scroll asks for page 4 again.
                    if (length == 0) {
                        if (pageIndex == 1) {
                            line_nocontent.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        }
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    } else {
                        line_nocontent.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    }
                    adapter.addMods(newmods);
                } else {
                    // A non-zero code undoes the page step for a later page; on page 1 it empties
                    // the rows and refreshes the adapter instead.
                    if (pageIndex > 1) {
                        pageIndex--;
                    } else {
                        pageIndex = 1;
                        mods.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // msg is read after pageIndex has already been adjusted, which is why the
                    // catch compares against asked before lowering it.
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                // A later page that can't be read steps back as well, unless the branch above
                // already did, so the next bottom scroll asks for it again.
                if (pageIndex == asked && pageIndex > 1) {
                    pageIndex--;
                }
            }
            // Reached after success, a non-zero code or an exception alike, so the dialog is
            // always closed once an answer for this method arrives.
            dialog.dismiss();
        }
    }

    @Override
    public void RequestFailed(String method, String result) {
        // Failure and error both show a toast and undo the page step, so a failed page 5 leaves
        // pageIndex at 4 for the next try.
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        if (pageIndex > 1) {
            pageIndex--;
        }
        dialog.dismiss();
    }

    @Override
    public void RequestError(String method, String result) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        if (pageIndex > 1) {
            pageIndex--;
        }
        dialog.dismiss();
    }
}
