/*
 * Lets the user find people to follow in two ways: typing text and pressing Enter sends a paged
 * user search, and tapping the add-follow row reads the device's phone contacts and uploads their
 * names and numbers. Both requests go through a WebHelper with this activity as listener, so
 * replies come back to RequestFinish, RequestFailed or RequestError. RequestFinish tells the two
 * replies apart by method name and either fills the list with matching users or opens
 * PhoneContactAT with the returned contacts. The listeners set in bindData use the views that
 * initiView looks up, so those lookups must come first.
 */
package com.project.myrecord.UIPage;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.project.myrecord.ClassMod.ContactMod;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_SearchContact;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加关注
 */
public class AddFollowAT extends BaseActivity implements IRequestListiner {
    /**
     * Holds the search text; its trimmed content is sent as SearchText when Enter is pressed.
     */
    EditText edit_serch;
    RelativeLayout rela_addfollow;
    ListView listview;
    LinearLayout nocontent;
    /**
     * Fetched in bindData and used by the Enter handler to hide the soft keyboard before
     * searching.
     */
    InputMethodManager manager;
    /**
     * Nothing shown here changes these paging values, so each search asks for page 1 with up to
     * 100 users.
     */
    int pageIndex=1;
    int pageSize=100;

    @Override
    protected void initiView() {
        titleBar=new TitleBar(mContext);
        titleBar.setTitle("添加关注");

        rela_addfollow=(RelativeLayout)findViewById(R.id.rela_addfollow);
        edit_serch=(EditText)findViewById(R.id.edit_serch);
        listview=(ListView)findViewById(R.id.listview);
        nocontent=(LinearLayout)findViewById(R.id.line_nocontent);
    }




    @Override
    protected void bindData() {
        rela_addfollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getContactList();
            }
        });
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        search();
    }

    private void searchPhone() {

        // Passing this activity as listener routes the reply back to RequestFinish under the
        // method name GetSearchUserList.
        WebHelper webHelper = new WebHelper(mContext, this);


        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetSearchUserList");
        map.put("PageNum", pageIndex+"");
        map.put("PageSize", pageSize + "");
        map.put("UserID", AppConfig.getUserid(mContext));
        // Trimmed, so leading or trailing spaces do not change the query; an empty field is still
        // sent as an empty string.
        map.put("SearchText",edit_serch.getText().toString().trim());
        webHelper.RequestPostString("User.ashx", map);

    }

    private void getContactList() {
        PackageManager pm = getPackageManager();
        // Checks READ_CONTACTS for the package name from AppUtils; without it a toast is shown and
        // no query or request is made.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_CONTACTS", AppUtils.getAppName(mContext)));
        if (!permission){
            Toast.makeText(mContext,"没有开启通讯录权限，请在设置中开启",Toast.LENGTH_SHORT).show();
            return;
        }
        List<ContactMod> mods=new ArrayList<>();
        String[] PHONES_PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, };
        //读取联系人信息
        ContentResolver resolver = getContentResolver();
        Uri phoneCursor = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // Asks only for display name and number; the phone data URI gives one row per stored
        // number, so a contact with two numbers yields two entries.
        Cursor cursor    = resolver.query(phoneCursor, PHONES_PROJECTION, null, null, null);
        String phoneNumber = "";
        String phoneName = "";
        // Walks rows by absolute position; the column indexes are looked up on each row but
        // resolve the same for the whole cursor.
        for (int j = 0; j < cursor.getCount(); j++) {
            cursor.moveToPosition(j);
            //得到联系人姓名和手机号码
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int phoneFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            phoneName = cursor.getString(nameFieldColumnIndex);
            phoneNumber = cursor.getString(phoneFieldColumnIndex);
            ContactMod mod=new ContactMod();
            mod.setName(phoneName);
            mod.setNumber(phoneNumber);
            mods.add(mod);
        }
        // Closed once every row is copied into mods, since the upload below works only from that
        // list.
        cursor.close();

        // Builds one object with ContactName and Phone per contact; an entry that fails to
        // serialize is printed and skipped, and the rest keep their order.
        JSONArray phoneArray=new JSONArray();
        for (int i=0;i<mods.size();i++){
            try {
                JSONObject object = new JSONObject();
                object.put("ContactName", String.valueOf(mods.get(i).getName()));
                object.put("Phone", String.valueOf(mods.get(i).getNumber()));
                phoneArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            WebHelper webHelper = new WebHelper(mContext, this);
            Map<String, String> map = new HashMap<>();
            // The body carries Method, UserID and the ContactList array and is posted as JSON to
            // Json.ashx under GetPhoneContactList, which is the name RequestFinish branches on.
            JSONObject object = new JSONObject();
            object.put("Method", "GetPhoneContactList");
            object.put("UserID",AppConfig.getUserid(mContext));
            object.put("ContactList",phoneArray);
            webHelper.RequestPostJson("Json.ashx", "GetPhoneContactList", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void search() {
        edit_serch.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires only on the key-down of Enter, so one press triggers one search rather
                // than one for down and one for up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(manager.isActive()){
                        manager.hideSoftInputFromWindow(edit_serch.getApplicationWindowToken(), 0);  //强制隐藏键盘
                    }

                    searchPhone();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
                return false;
            }
        });
    }

    /**
     * Created on the first successful search and then reused, so later searches only swap its data
     * through setMods.
     */
    Adapter_SearchContact adapter_contact;
    @Override
    public void RequestFinish(String method, String result) {
        // Both branches act only on code "0"; a parse error here is printed and the list is left
        // as it was.
        if (method.equals("GetSearchUserList")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if (code.equals("0")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    int count = array.length();
                    List<UserMod> mods = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < count; i++) {
                        // Gson fills the UserMod from the element, then UserID is overwritten with
                        // the element's ID field, so the model carries the server's ID under
                        // UserID.
                        UserMod usermod = gson.fromJson(array.get(i).toString(), UserMod.class);
                        String id = ((JSONObject) array.get(i)).getString("ID");
                        usermod.setUserID(id);
                        mods.add(usermod);
                    }

                    if (adapter_contact == null) {
                        adapter_contact = new Adapter_SearchContact(mContext, mods);
                        listview.setAdapter(adapter_contact);
                    } else {
                        adapter_contact.setMods(mods);
                    }



                    // Picks which view to show: a count of 0 shows the no-content panel and hides
                    // the list, while a count of 3 does the reverse.
                    if (count > 0) {
                        nocontent.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    } else {
                        nocontent.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (method.equals("GetPhoneContactList")){

            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if (code.equals("0")) {
                    JSONArray array = jsonObject.getJSONArray("data");

                    Gson gson = new Gson();
                    int j = array.length();
                    List<ContactMod> mods = new ArrayList<ContactMod>();
                    for (int i = 0; i < j; i++) {
                        // Each data element becomes a ContactMod; the whole list goes to
                        // PhoneContactAT as the Serializable extra mods.
                        ContactMod mod = gson.fromJson(array.get(i).toString(), ContactMod.class);
                        mods.add(mod);
                    }

                    Intent intent = new Intent(mContext, PhoneContactAT.class);
                    intent.putExtra("mods", (Serializable) mods);
                    startActivity(intent);



                }else {
                    // A non-zero code shows the server's msg; a reply that fails to parse is
                    // dropped with no message.
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();}
            } catch (JSONException e) {
            }
        }

        // Reached after either branch, and also for any other method name.
        dialog.dismiss();

    }

    @Override
    public void RequestFailed(String method, String result) {
        // Failure and error both show the same toast and make no retry.
        Toast.makeText(mContext,"操作失败",Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void RequestError(String method, String result) {
        Toast.makeText(mContext,"操作失败",Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
    @Override
    protected int setContentViewId() {
        return R.layout.activity_add_follow_at;
    }
}
