/*
 * Shows the paged comment list for one record, loaded from the server as JSON. initiView reads the
 * record id from the launching intent and binds an adapter to mods. bindData loads page 1 and adds
 * a scroll listener that requests the next page once scrolling stops at the bottom. RequestFinish
 * parses each page, replacing the list on page 1 and appending on later pages. An empty page or a
 * failed request moves pageindex back so the same page is requested again, and a comment posted
 * through AddPinglunAT with result 1 reloads from page 1.
 */
package com.project.myrecord.UIPage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.project.myrecord.ClassMod.RecordJubaoMod;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adaper_RecordJubao;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPinglunListAT extends BaseActivity implements IRequestListiner {
    Button btn_pinglun;
    ListView listview;
    TextView tv_pinlun_count;

    LinearLayout line_nocontent;

    Adaper_RecordJubao adapter;

    /**
     * One-based page number. It is raised before a next-page request and lowered again when that
     * page is empty or fails, so it stays on the last page that loaded. Example: at page 3, a
     * bottom scroll asks for page 4, and an empty array sets it back to 3.
     */
    int pageindex = 1;
    int pagesize = 10;
    String pinlunCount = "";

    String recordid = "";

    boolean isjubao = false;

    @SuppressLint("WrongConstant")
    @Override
    protected void initiView() {
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("评论");

        btn_pinglun = findViewById(R.id.btn_pinglun);
        btn_pinglun.setText("写评论");

        listview = findViewById(R.id.listview);
        tv_pinlun_count = findViewById(R.id.tv_pinlun_count);

        line_nocontent = findViewById(R.id.line_nocontent);

        tv_pinlun_count.setText("评论(0)");

        // Sent as RecordID with every list request and passed on to AddPinglunAT.
        recordid = getIntent().getStringExtra("recordid");

        // The list is created before the adapter so RequestFinish can clear it from the first
        // response on.
        mods = new ArrayList<>();
        adapter = new Adaper_RecordJubao(mContext, mods);
        listview.setAdapter(adapter);
    }

    @Override
    protected void bindData() {
        dialog.show();
        getPinglunList();

        btn_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddPinglunAT.class);
                intent.putExtra("recordid", recordid);
                // Request code 1 is matched in onActivityResult, and only result code 1 triggers a
                // reload.
                startActivityForResult(intent, 1);
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Acting only when scrolling goes idle means one fling sends at most one request,
                // not one per onScroll event.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isListViewReachBottomEdge(absListView)) {
                        dialog.show();
                        pageindex++;
                        getPinglunList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    //利用getBottom()方法判断ListView时候到底
    public boolean isListViewReachBottomEdge(final AbsListView mHomeListView) {
        boolean result = false;
        // The list is at its end when the last visible adapter position is the last item and that
        // child's bottom lies within the list height. getChildAt counts only visible children, so
        // the index is relative to the first visible position. Example: count 10, first visible 6,
        // last visible 9 gives child 3.
        if ((mHomeListView.getLastVisiblePosition() == (mHomeListView.getCount() - 1))) {
            final View bottomChildView = mHomeListView.getChildAt(mHomeListView.getLastVisiblePosition()
                    - mHomeListView.getFirstVisiblePosition());
            result = (mHomeListView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }

    /**
     * 获取评论列表
     */
    void getPinglunList() {
        // Passing this as listener routes the response to RequestFinish, RequestFailed or
        // RequestError below.
        WebHelper helper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetCommentList");
        map.put("PageNum", pageindex + "");
        map.put("PageSize", pagesize + "");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("RecordID", recordid);

        helper.RequestPostString("CommentReport.ashx", map);
    }

    List<RecordJubaoMod> mods;

    @Override
    public void RequestFinish(String tag, String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // Code "0" means success; "count" is the total comment count, shown in the header and
            // stored in titleBar.resultStr2.
            if (obj.getString("code").equals("0")) {
                pinlunCount = obj.getString("count");
                titleBar.resultStr2 = pinlunCount;
                tv_pinlun_count.setText("评论(" + pinlunCount + ")");
                // Page 1, from the first load or a reload after posting, replaces the list; later
                // pages append to it.
                if (pageindex == 1) {
                    mods.clear();
                }

                JSONArray arr = obj.getJSONArray("data");
                Gson gson = new Gson();

                List<RecordJubaoMod> mods2 = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) {
                    RecordJubaoMod mod = gson.fromJson(((JSONObject) arr.get(i)).toString(), RecordJubaoMod.class);
                    mods2.add(mod);
                }

                // An empty array on page 1 shows the empty-state layout instead of the list. On a
                // later page it means there are no more pages, so the index steps back.
                if (arr.length() == 0) {
                    if (pageindex == 1) {
                        line_nocontent.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }

                    if (pageindex > 1)
                        pageindex -= 1;
                } else {
                    line_nocontent.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }

                adapter.addMods(mods2);
            } else {
                // With a non-zero code, a later page is rolled back, while page 1 empties the list
                // and refreshes the adapter.
                if (pageindex > 1) {
                    pageindex -= 1;
                } else {
                    pageindex = 1;
                    mods.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
        }

        // Runs after any outcome, including a JSONException, which the empty catch ignores.
        dialog.dismiss();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void RequestFailed(String tag, String message) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        // Same rollback as an empty page, so the next bottom scroll asks for the same page again.
        if (pageindex > 1)
            pageindex -= 1;
        dialog.dismiss();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void RequestError(String tag, String message) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        if (pageindex > 1)
            pageindex -= 1;
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks the title bar with result code 1 and this record id, then reloads from page 1 so
        // the new comment appears.
        if (requestCode == 1 && resultCode == 1) {
            isjubao = true;
            titleBar.resultCode = 1;
            titleBar.resultStr = recordid;
            pageindex = 1;
            getPinglunList();
        }
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_record_jubao_list_at;
    }
}
