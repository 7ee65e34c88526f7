/*
 * Lists the reports for one record, whose ID arrives as the "recordid" extra, fetched page by page
 * with "GetReportList" from CommentReport.ashx. bindData loads the first page, and scrolling to
 * the fully visible bottom while idle requests the next one. RequestFinish replaces the list on
 * page 1, appends on later pages, and steps pageindex back on empty or failed pages. The add
 * button opens AddJubaoAT for a result, and a successful return reloads from page 1. The server's
 * total count goes to the counter text and to the title bar's resultStr2.
 */
package com.project.myrecord.UIPage;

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

public class RecordJubaoListAT extends BaseActivity implements IRequestListiner {
    List<RecordJubaoMod> mods;
    Adaper_RecordJubao adapter;
    ListView listview;
    Button btn_pinglun;
    /**
     * One-based page number read by getJubaoList. It is incremented before a load-more request and
     * rolled back on failure, never below 1.
     */
    int pageindex=1;
    int pagesize=10;
    /**
     * Total report count as the server sends it, refreshed on every successful response.
     */
    String pinlunCount="";
    String recordid="";
    LinearLayout line_nocontent;
    TextView tv_pinlun_count;
    boolean isjubao=false;
    @Override
    protected void initiView() {
        titleBar=new TitleBar(mContext);
        titleBar.setTitle("举报");
        btn_pinglun=(Button)findViewById(R.id.btn_pinglun);
        listview=(ListView)findViewById(R.id.listview);
        tv_pinlun_count=(TextView)findViewById(R.id.tv_pinlun_count);
        line_nocontent=(LinearLayout) findViewById(R.id.line_nocontent);
        recordid=getIntent().getStringExtra("recordid");
        mods=new ArrayList<>();
        adapter=new Adaper_RecordJubao(mContext,mods);
        listview.setAdapter(adapter);
    }

    @Override
    protected void bindData() {
        // The dialog is dismissed by whichever response handler runs.
        dialog.show();
        getJubaoList();

        btn_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,AddJubaoAT.class);
                intent.putExtra("recordid",recordid);
                startActivityForResult(intent,1);
            }
        });

        //加载更多
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Same bottom-of-list rule as isListViewReachBottomEdge: stopped scrolling plus a
                // fully visible last row.
                if (i== SCROLL_STATE_IDLE&& isListViewReachBottomEdge(absListView)){
                    dialog.show();
                    pageindex++;
                    getJubaoList();
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    /**
     * True only when the last adapter item is visible and its bottom edge lies within the list
     * height. The child index is the last visible position minus the first visible one.
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView){
        boolean result =false;
        if (listView.getLastVisiblePosition()==(listView.getCount()-1)){
            final View bottomChildView= listView.getChildAt(listView.getLastVisiblePosition()-listView.getFirstVisiblePosition());
            result=(listView.getHeight()>=bottomChildView.getBottom());
        }
        return result;
    }

    /**
     * Takes the page from the pageindex field, so callers set it first, for example to 1 before a
     * reload.
     */
    void getJubaoList(){
        WebHelper webHelper=new WebHelper(mContext,RecordJubaoListAT.this);
        Map< String,String> params=new HashMap<>();
        params.put("Method","GetReportList");
        params.put("PageNum",pageindex+"");
        params.put("PageSize",pagesize+"");
        params.put("UserID", AppConfig.getUserid(mContext));
        params.put("RecordID", recordid);
        webHelper.RequestPostString("CommentReport.ashx",params);
    }
    @Override
    protected int setContentViewId() {
        return R.layout.activity_record_jubao_list_at;
    }

    @Override
    public void RequestFinish(String tag, String result) {
        try {
            JSONObject jsonObject=new JSONObject(result);
            if (jsonObject.getString("code").equals("0")){
                pinlunCount=jsonObject.getString("count");
                titleBar.resultStr2=pinlunCount;
                tv_pinlun_count.setText("举报("+pinlunCount+")");
                // Page 1 clears the list before appending, so a reload does not duplicate rows.
                if (pageindex==1){
                    mods.clear();
                }
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                Gson gson=new Gson();

                List<RecordJubaoMod> mods1=new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jsonObject1=(JSONObject)jsonArray.get(i);
                    RecordJubaoMod mod1=gson.fromJson(jsonObject1.toString(),RecordJubaoMod.class);
                    mods1.add(mod1);
                }
                // An empty first page shows the empty-state view. An empty later page steps
                // pageindex back, so the same page is retried on the next scroll.
                if (jsonArray.length()==0){
                    if (pageindex==1){
                        line_nocontent.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                    if (pageindex>1){
                        pageindex--;
                    }
                }else {
                    line_nocontent.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
                adapter.addMods(mods1);
            }else {
                // On a non-zero code a later page is rolled back, and page 1 is cleared and
                // redrawn.
                if (pageindex>1){
                    pageindex--;
                }else {
                    pageindex=1;
                    mods.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
        }
        // Also reached after a JSON parse failure, which leaves the list and pageindex unchanged.
        dialog.dismiss();
    }

    @Override
    public void RequestFailed(String tag, String result) {
        // On failure a toast is shown and the page number is stepped back, so the page can be
        // requested again.
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        if (pageindex>1){
            pageindex--;
        }
        dialog.dismiss();
    }

    @Override
    public void RequestError(String tag, String result) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        if (pageindex>1){
            pageindex--;
        }
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a report has been added, the record ID and result code are placed on the title bar
        // and the list reloads from page 1 to pick up the new entry and count.
        if (requestCode==1&&resultCode==1){
            isjubao=true;
            titleBar.resultCode=1;
            titleBar.resultStr=recordid;
            pageindex=1;
            getJubaoList();
        }
    }
}
