/*
 * Displays contacts handed over by the launching screen as a serializable "mods" extra. initiView
 * reads the extra and finds the list and empty-state views. bindData then shows the list through
 * an adapter when there are entries, or the empty-state layout otherwise. No network request is
 * made.
 */
package com.project.myrecord.UIPage;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.project.myrecord.ClassMod.ContactMod;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_PhoneContact;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;

import java.util.ArrayList;

public class PhoneContactAT extends BaseActivity {
    ArrayList<ContactMod> mods;
    ListView listView;
    Adapter_PhoneContact adapter;
    LinearLayout nocontent;
    @Override
    protected void initiView() {
        titleBar=new TitleBar(mContext);
        titleBar.setTitle("手机联系人");
        mods= (ArrayList<ContactMod>) getIntent().getSerializableExtra("mods");
        listView=(ListView)findViewById(R.id.listview);
        nocontent=(LinearLayout)findViewById(R.id.line_nocontent);
    }

    @Override
    protected void bindData() {
        // Afterwards exactly one of the list and the empty-state view is visible, depending on
        // whether any contact arrived.
        if (mods.size()>0){
            adapter=new Adapter_PhoneContact(mContext,mods);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            nocontent.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.GONE);
            nocontent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_phone_contact_at;
    }

}
