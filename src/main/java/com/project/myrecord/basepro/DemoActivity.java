/*
 * Shows a pull-to-refresh list of contact names fetched from the server. initiView looks up the
 * title bar, the list and the refresh view, and registers this activity for header and footer
 * pulls. bindData sends the first POST and attaches an empty MyAdapter. Every reply arrives in
 * RequestFinish, which collapses both refresh indicators, parses names out of the JSON and appends
 * them to the adapter's list. A header pull clears that list and repeats the same request, so the
 * reply replaces the rows rather than extending them.
 */
package com.project.myrecord.basepro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.project.myrecord.R;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.PullToRefreshView;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnNodataClickListener
{
    ListView listview;
    PullToRefreshView pullToRefreshView ;
    MyAdapter adapter;

    @Override
    protected void initiView()
    {
        ImageButton imageBtn_back = (ImageButton) findViewById(R.id.frame_navbar_btn_back);
        titleBar = new TitleBar(this);
        titleBar.setTitle("demo标题");

        listview = (ListView) findViewById(R.id.listview);

        pullToRefreshView = (PullToRefreshView) findViewById(R.id.PullToRefreshView);

        //下拉刷新事件
        pullToRefreshView.setOnHeaderRefreshListener(this);
        //上拉加载更多事件
        pullToRefreshView.setOnFooterRefreshListener(this);
    }

    @Override
    protected void bindData()
    {
        //demo
        WebHelper webHelper = new WebHelper(mContext,this);


        Map<String, String> params = new HashMap<String, String>();
        params.put("t", "getContactList");
        params.put("userid", "demoadmin");
        params.put("companyid", "1");

        // The empty first argument is the request key handed back to the callbacks; this screen
        // never checks it.
        webHelper.RequestPostString("", params);


        // Passing null makes MyAdapter start from its own empty list. RequestFinish calls
        // adapter.AddList, so the adapter has to be in place before a reply is handled.
        adapter = new MyAdapter(mContext,null);
        listview.setAdapter(adapter);


    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // The cleared rows stay on screen until RequestFinish appends the new names and calls
        // notifyDataSetChanged.
        adapter.stringList.clear();
        WebHelper webHelper = new WebHelper(mContext,this);


        Map<String, String> params = new HashMap<String, String>();
        params.put("t", "getContactList");
        params.put("userid", "demoadmin");
        params.put("companyid", "1");

        webHelper.RequestPostString("", params);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        // No paging exists here, so a footer pull is closed at once without sending a request.
        view.onFooterRefreshComplete();
    }

    @Override
    public void onNodata(PullToRefreshView view)
    {

    }

    @Override
    protected int setContentViewId()
    {
        return  R.layout.activity_demo;
    }


    public class ViewHolder
    {
        TextView tv_v1;

    }

    // 创建一个继承BaseAdapter类的adapter
    public class MyAdapter extends BaseAdapter
    {

        List<String> stringList;

        public MyAdapter(Context context,List<String> dataList)
        {
            // A non-null dataList is used as the backing list itself, so later AddList calls also
            // grow the caller's list.
            stringList = dataList == null ? new ArrayList<String>() : dataList;
        }

        @Override
        public int getCount()
        {
            return stringList.size();

        }

        @Override
        public Object getItem(int arg0)
        {
            return null;

        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                // Rows inflate with the activity's mContext; the constructor's context argument is
                // not kept. A new row stores its ViewHolder as the view tag, so a recycled
                // convertView skips the findViewById lookup.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.frame_list_item, null);
                holder.tv_v1 = (TextView) convertView.findViewById(R.id.my_item_text);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_v1.setText("姓名：" + stringList.get(position));

            return convertView;
        }

        public void AddList(List<String> list)
        {
            for (int i = 0; i < list.size(); i++)
            {
                stringList.add(list.get(i));
            }
        }


    }

    @Override
    public void RequestFinish(String key, String obj)
    {
        // Both indicators are reset first, so the spinner stops even if the parsing below fails.
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();

        List<String> list = new ArrayList<String>();
        try {
            // Expects a body like {"data":[{"name":"A"},{"name":"B"}]}, which yields the list
            // ["A","B"] appended after the current rows.
            JSONObject object = new JSONObject(obj);
            JSONArray array = object.getJSONArray("data");

            int len = array.length();
            for(int i=0;i<len;i++)
            {
                list.add(((JSONObject)array.get(i)).getString("name"));
            }

            // Names are collected in full before AddList, so a JSONException on any element leaves
            // the adapter unchanged rather than half-filled.
            adapter.AddList(list);
            adapter.notifyDataSetChanged();

        } catch (JSONException e)
        {
            e.printStackTrace();
        }


        LogHelper.w("来自demo请求成功");
    }

    @Override
    public void RequestFailed(String key, String str) {
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
    }

    //网络请求失败时也收起刷新
    @Override
    public void RequestError(String key, String str) {
        RequestFailed(key, str);
    }

}
