/*
 * Lets the user tick contacts and sends each of them the text from the `"link"` extra as a
 * one-to-one IM text message. `bindData` installs an empty adapter, then asks the server for the
 * user's contacts. `RequestFinish` parses the reply into `UserMod` objects and loads them into the
 * adapter. The title bar's confirm button reads the ticked contacts from the adapter, queues one
 * send per contact and closes the screen without waiting for the send results.
 */
package com.project.myrecord.UIPage;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_Choose_Contact;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.Volley.WebHelper;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 选择联系人 页面*/
public class ChooseContactAT extends BaseActivity{

    String linksrc;
    ListView listview;
    Adapter_Choose_Contact adapter_choose_contact;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_choose_contact_at;
    }

    @Override
    protected void initiView() {
        // Read once here and used unchanged as the text of every message sent from the confirm
        // button.
        linksrc = getIntent().getStringExtra("link");

        titleBar = new TitleBar(mContext);
        titleBar.setTitle("选择联系人");
        titleBar.setRight("确认");

        listview = (ListView) findViewById(R.id.listview);

    }

    @Override
    protected void bindData() {
        // The adapter exists before the request goes out, so a reply normally takes the `setMods`
        // branch in `RequestFinish`.
        adapter_choose_contact = new Adapter_Choose_Contact(mContext, new ArrayList());
        listview.setAdapter(adapter_choose_contact);

        getContactList();

        titleBar.setRightbtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<UserMod> checkusermods = adapter_choose_contact.getCheckMods();
                // A new message and text element are built for each contact, so each `sendMessage`
                // call gets its own `TIMMessage`.
                for (UserMod umod:checkusermods) {

                    TIMMessage msg = new TIMMessage();
                    TIMTextElem elem = new TIMTextElem();
                    elem.setText(linksrc);
                    //将elem添加到消息
                    if(msg.addElement(elem) != 0) {
                        return;
                    }

                    // The conversation is a one-to-one (C2C) chat keyed by the contact's `UserID`.
                    TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, umod.getUserID());
                    //发送消息
                    conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
                        @Override
                        public void onError(int code, String desc) {//发送消息失败
                            //错误码code和错误描述desc，可用于定位请求失败原因
                            Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(TIMMessage msg) {//发送消息成功
                        }
                    });
                }
                // Runs right after the sends are queued, so the send callbacks, including the
                // failure toast, can arrive after the screen has closed.
                finish();
            }
        });
    }

    private void getContactList() {
        //获取联系人信息
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetMyContactList");
        map.put("UserID", AppConfig.getUserid(mContext));
        webHelper.RequestPostString("My.ashx", map);
    }

    @Override
    public void RequestFinish(String method, String msg) {
        // Only a reply whose `"code"` is `"0"` changes the list. Each element of `"data"` is
        // turned into a `UserMod` by Gson. Any other code, or a `JSONException`, leaves the list
        // as it was.
        if (method.equals("GetMyContactList")) {
            JSONObject json=null;
            try {
                json = new JSONObject(msg);
                String code_str = json.getString("code");
                if (code_str.equals("0")) {
                    JSONArray jsonarray2 = json.getJSONArray("data");
                    int count = jsonarray2.length();
                    List<UserMod> usermods = new ArrayList<UserMod>();
                    Gson gson = new Gson();
                    for (int i = 0; i < count; i++) {
                        UserMod usermod = gson.fromJson(jsonarray2.get(i).toString(), UserMod.class);//通过反射技术，完成json数据向实体类转换
                        usermods.add(usermod);
                    }
                    // This branch builds the adapter only if the reply arrives while the adapter
                    // is still null.
                    if (adapter_choose_contact==null) {
                        adapter_choose_contact = new Adapter_Choose_Contact(mContext,usermods);
                        listview.setAdapter(adapter_choose_contact);
                    }else{
                        adapter_choose_contact.setMods(usermods);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
