/*
 * Shows the user's contact list from the server and lets the user search it from the keyboard. The
 * full load and the search both post method GetMyContactList to My.ashx, and the search adds
 * SearchText. Because both use the same method name, RequestFinish handles either reply the same
 * way, building the adapter on the first result and replacing its data afterwards. Submitting an
 * empty search reloads the full list, and a returning activity result with request and result code
 * 1 reloads it too. The pull-to-refresh and request-failure callbacks are empty, so failures leave
 * the current list unchanged.
 */
package com.project.myrecord.UIPage.FragmentPage;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_Contact;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.PullToRefreshView;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class contactFragment4 extends Fragment implements IRequestListiner, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Root view is kept in the field and only inflated the first time, so later onCreateView calls
     * reuse it while views, listeners and the load are set up again each time.
     */
    View mView;
    Context mContext;
    Adapter_Contact adapter_contact;
    TextView edit_search;
    ListView listview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.contactfragment4, null);
        }
        mContext = getActivity();
        listview = (ListView) mView.findViewById(R.id.listview);
        edit_search = (EditText) mView.findViewById(R.id.edit_search);
        // Each view creation starts a fresh load of the full list, even when the root view was
        // reused.
        getContactList();
        setListener();
        return mView;
    }

    private void setListener() {
        //搜索框
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                //判断是否是搜索键
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = edit_search.getText().toString().trim();
                    // An empty or all-space keyword means "clear the search", so the unfiltered
                    // list is requested instead of a search.
                    if (TextUtils.isEmpty(keyword)) {
                        getContactList();
                        hideSoftKeyboard(mContext, edit_search);
                        return true;
                    } else {
                        searchContactList(keyword);
                        hideSoftKeyboard(mContext, edit_search);
                        return true;
                    }
                } else {
                    return false;
                }
            }
        });
    }

    private void getContactList() {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> param = new HashMap<>();
        param.put("Method", "GetMyContactList");
        param.put("UserID", AppConfig.getUserid(mContext));
        webHelper.RequestPostString("My.ashx", param);
    }

    private void searchContactList(String keyword) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> param = new HashMap<>();
        param.put("Method", "GetMyContactList");
        param.put("UserID", AppConfig.getUserid(mContext));
        param.put("SearchText", keyword);
        webHelper.RequestPostString("My.ashx", param);
    }

    @Override
    public void RequestFinish(String method, String response) {
        // Replies for other method names are ignored here.
        if (method.equals("GetMyContactList")) {
            try {
                JSONObject jo = new JSONObject(response);
                String result = jo.getString("code");
                // The code is compared as a string; any value other than "0" leaves the list as it
                // was, and malformed JSON is only logged.
                if (result.equals("0")) {
                    JSONArray jsonArray = jo.getJSONArray("data");
                    int length = jsonArray.length();
                    List<UserMod> list = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < length; i++) {
                        UserMod userMod = gson.fromJson(jsonArray.get(i).toString(), UserMod.class);
                        list.add(userMod);
                    }
                    // The adapter is created once with this fragment passed in; later results,
                    // including search results, just swap its data through setMods.
                    if (adapter_contact == null) {
                        adapter_contact = new Adapter_Contact(mContext, list, this);
                        listview.setAdapter(adapter_contact);
                    } else {
                        adapter_contact.setMods(list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void RequestFailed(String method, String response) {

    }

    @Override
    public void RequestError(String method, String response) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

    }

    //隐藏软键盘
    public static void hideSoftKeyboard(Context mContext, View etSearch) {
        // A null view is ignored, so no keyboard call is made without a window token.
        if (etSearch == null)
            return;
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //刷新
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with result code 1 triggers a reload of the full list; other results
        // are ignored.
        if (requestCode == 1 && resultCode == 1) {
            getContactList();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }
}
