/*
 * Shows another user's profile, picked by the "userid" intent extra, and lets the signed-in user
 * follow them, file them into a group, edit a remark, shield chat or mute them, report them, clear
 * the C2C chat history with them and open a chat. Each server call posts a map keyed by "Method"
 * through WebHelper, and each reply comes back to RequestFinish, which branches on that method
 * name and ends by closing the progress dialog. A successful SetUserInfo is followed by a fresh
 * GetUserDetail, so the screen shows server values after every edit. ischangeData records follows,
 * edits and results from child screens, and finish turns it into result code 1 for the caller.
 */
package com.project.myrecord.UIPage;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.project.myrecord.ClassMod.UserGroupMod;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.chat.ChatActivity;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.CommWidget.PopUpdateRecordGroup;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.WebHelper;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class UserCenterAT extends BaseActivity {

    TextView tv_username, tv_phone, tv_usergroup, tv_note;
    Button btn_follow;
    RoundImageView img_headicon;
    Button btn_sendmsg;

    RelativeLayout rela_note, rela_usergroup, rela_siyu, rela_siyumiandarao, rela_clearsiyu, rela_recordlist;
    RelativeLayout rela_jubao;
    CheckBox checkbox_siyu, checkbox_siyumiandarao;
    View view_zhezhao;
    ImageView img_sex;

    /**
     * Id of the profile on show; it is sent as FollowUserID, GetUserID, SetUserID and
     * ReportUserID, and is the peer id for chat and history deletion.
     */
    String userid = "";
    /**
     * These four strings are copied from each successful GetUserDetail reply.
     */
    String groupName = "";
    String remark = "";
    String issiyu = "";   //是否屏蔽聊天
    String issiyumiandarao = "";   //是否免打扰
    /**
     * Stays null until the first successful GetUserDetail response. The group row and send button
     * do nothing while it is null.
     */
    UserMod mod;
    ImageLoader imageLoader;

    /**
     * Group choices handed to the group popup; refilled on each successful GetUserGroupList reply,
     * so a popup opened before that reply gets whatever the list holds then.
     */
    List<UserGroupMod> userGroupMods = new ArrayList<>();
    /**
     * Set by follow replies, SetUserInfo replies and a result of 1 from a child screen; finish
     * reports it with setResult(1).
     */
    boolean ischangeData = false;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_user_center_at;
    }

    @Override
    protected void initiView() {
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("个人中心");
        imageLoader = APP.getInstance().getImageLoader();
        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        userid = getIntent().getStringExtra("userid");
        img_headicon = findViewById(R.id.img_headicon);
        tv_username = findViewById(R.id.tv_username);
        tv_phone = findViewById(R.id.tv_phone);
        btn_sendmsg = findViewById(R.id.btn_sendmsg);
        btn_follow = findViewById(R.id.btn_follow);

        rela_usergroup = findViewById(R.id.rela_usergroup);
        rela_jubao = findViewById(R.id.rela_jubao);
        tv_usergroup = findViewById(R.id.tv_usergroup);
        rela_note = findViewById(R.id.rela_note);
        tv_note = findViewById(R.id.tv_note);
        rela_siyu = findViewById(R.id.rela_siyu);
        checkbox_siyu = findViewById(R.id.checkbox_siyu);
        rela_siyumiandarao = findViewById(R.id.rela_siyumiandarao);
        checkbox_siyumiandarao = findViewById(R.id.checkbox_siyumiandarao);
        rela_clearsiyu = findViewById(R.id.rela_clearsiyu);
        rela_recordlist = findViewById(R.id.rela_recordlist);
        view_zhezhao = findViewById(R.id.view_zhezhao);
        img_sex = findViewById(R.id.img_sex);
    }

    @Override
    protected void bindData() {
        // The two requests run side by side and their replies can reach RequestFinish in either
        // order; only the detail request shows the dialog.
        getUsergroup();
        getUserInfo("load");

        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server answers with the resulting FollowState, handled in the UserFollow
                // branch of RequestFinish.
                dialog.show();
                WebHelper webHelper = new WebHelper(mContext, UserCenterAT.this);
                Map<String, String> map = new HashMap<>();
                map.put("Method", "UserFollow");
                map.put("UserID", AppConfig.getUserid(mContext));
                map.put("FollowUserID", userid);
                webHelper.RequestPostString("User.ashx", map);
            }
        });
        rela_usergroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grouping is only allowed in follow states "2" and "4", labelled 我关注 and 互关注 in
                // RequestFinish. Until the details have loaded there is no state to check.
                if (mod == null) {
                    return;
                }
                if (!mod.getFollowState().equals("2") && !mod.getFollowState().equals("4")) {
                    Toast.makeText(mContext, "您还未关注该用户！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The overlay view stays visible while the popup is open and is hidden again by
                // the dismiss listener below.
                ShowZheZhao();
                // A choice made in the popup comes back through selectCategory, then UpdateGroup,
                // then a SetUserInfo call for GroupID.
                PopUpdateRecordGroup popUpdateRecordGroup = new PopUpdateRecordGroup(userGroupMods, (Activity) mContext, selectCategory, "", true);
                popUpdateRecordGroup.showAtLocation(v, Gravity.CENTER, 0, 0);
                popUpdateRecordGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        DissmisZhezhao();
                    }
                });
            }
        });
        rela_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remark screen starts from the text shown now; with request code 1,
                // onActivityResult reloads the details when it returns result 1.
                Intent it = new Intent(mContext, UserCenterRemarkAT.class);
                it.putExtra("userid", userid);
                it.putExtra("remark", tv_note.getText().toString());
                startActivityForResult(it, 1);
            }
        });
        checkbox_siyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles its checked state before calling the click listener, so
                // isChecked already holds the new value sent as "1" or "0". A successful reply
                // triggers a reload that sets both boxes from the server values.
                if (checkbox_siyu.isChecked()) {
                    UpdateUserInfo("IsShieldChat", "1");
                } else {
                    UpdateUserInfo("IsShieldChat", "0");
                }
            }
        });
        checkbox_siyumiandarao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox_siyumiandarao.isChecked()) {
                    UpdateUserInfo("IsDisturb", "1");
                } else {
                    UpdateUserInfo("IsDisturb", "0");
                }
            }
        });
        rela_jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, UserCenterJubaoAT.class);
                it.putExtra("userid", userid);
                it.putExtra("username", tv_username.getText().toString());
                startActivityForResult(it, 1);
            }
        });
        rela_clearsiyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until deleteMSg reaches a page shorter than 100 messages.
                dialog.show();
                deleteMSg();
            }
        });
        rela_recordlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a result, so returning from the record list changes nothing
                // here.
                Intent it = new Intent(mContext, UserCenterRecordListAT.class);
                it.putExtra("userid", userid);
                startActivity(it);
            }
        });
        btn_sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat needs the loaded details (remark name, avatar).
                if (mod == null) {
                    return;
                }
                // The chat title prefers the remark name; with an empty remark the shown user name
                // is used instead.
                String nameN = tv_username.getText().toString();
                String remarkname = mod.getRemarkName();
                if (!remarkname.equals("")) {
                    nameN = remarkname;
                }
                ChatActivity.startC2CChat(mContext, userid, nameN, mod.getAvatar());
            }
        });
    }

    public void ShowZheZhao() {
        view_zhezhao.setVisibility(View.VISIBLE);
    }

    public void DissmisZhezhao() {
        view_zhezhao.setVisibility(View.GONE);
    }

    /**
     * tag is only written to the log to tell the callers apart; the reply lands in the
     * GetUserDetail branch of RequestFinish.
     */
    public void getUserInfo(String tag) {
        LogHelper.w(tag);
        dialog.show();
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetUserDetail");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("GetUserID", userid);
        webHelper.RequestPostString("User.ashx", map);
    }

    /**
     * Runs without the progress dialog and sends no user id; the reply fills userGroupMods.
     */
    public void getUsergroup() {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetUserGroupList");
        map.put("Type", "1");
        webHelper.RequestPostString("UserGroup.ashx", map);
    }

    /**
     * Generic single-field setter used for IsShieldChat, IsDisturb and GroupID; SetUserID names
     * the viewed user and UserID the signed-in one.
     */
    public void UpdateUserInfo(String fieldName, String fieldValue) {
        dialog.show();
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "SetUserInfo");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("SetUserID", userid);
        map.put("FieldName", fieldName);
        map.put("FieldValue", fieldValue);
        webHelper.RequestPostString("User.ashx", map);
    }

    @Override
    public void RequestFinish(String method, String response) {
        if (method.equals("GetUserDetail")) {
            try {
                JSONObject rootObject = new JSONObject(response);
                if (rootObject.getString("code").equals("0")) {
                    // data is a single object for this method, which Gson maps onto a new UserMod
                    // that replaces the previous one.
                    JSONObject objectData = (JSONObject) rootObject.get("data");
                    Gson mGson = new Gson();
                    mod = mGson.fromJson(objectData.toString(), UserMod.class);
                    tv_username.setText(mod.getUserName());
                    tv_phone.setText(mod.getPhone());
                    tv_note.setText(mod.getRemarkName());
                    tv_usergroup.setText(mod.getGroupName());
                    img_headicon.setImageUrl(mod.getAvatar(), imageLoader);

                    groupName = mod.getGroupName();
                    remark = mod.getRemarkName();
                    issiyu = mod.getIsShieldChat();
                    issiyumiandarao = mod.getIsDisturb();
                    String name = "";
                    // Follow states map to labels as 1 关注, 2 我关注, 3 关注我, 4 互关注; any other value
                    // leaves the button blank. For example state "3" shows 关注我 and the group row
                    // refuses to open.
                    if (mod.getFollowState().equals("1")) {
                        name = "关注";
                    } else if (mod.getFollowState().equals("2")) {
                        name = "我关注";
                    } else if (mod.getFollowState().equals("3")) {
                        name = "关注我";
                    } else if (mod.getFollowState().equals("4")) {
                        name = "互关注";
                    }
                    btn_follow.setText(name);
                    // Each box is first cleared and then checked only for "1", so any other value
                    // reads as off.
                    checkbox_siyumiandarao.setChecked(false);
                    if (mod.getIsDisturb().equals("1")) {
                        checkbox_siyumiandarao.setChecked(true);
                    }
                    checkbox_siyu.setChecked(false);
                    if (mod.getIsShieldChat().equals("1")) {
                        checkbox_siyu.setChecked(true);
                    }
                    // "1" shows the man icon and any other value the woman icon.
                    if (mod.getSex().equals("1")) {
                        img_sex.setImageDrawable(mContext.getDrawable(R.mipmap.icon_man));
                    } else {
                        img_sex.setImageDrawable(mContext.getDrawable(R.mipmap.icon_woman));
                    }
                } else {
                    String msg = rootObject.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {

            }
        }
        if (method.equals("UserFollow")) {
            try {
                JSONObject rootObject = new JSONObject(response);
                if (rootObject.getString("code").equals("0")) {
                    JSONObject objectData = (JSONObject) rootObject.get("data");
                    // Same label mapping as the GetUserDetail branch, applied to the state
                    // returned by the follow call.
                    String FollowState = objectData.getString("FollowState");
                    String name = "";
                    if (FollowState.equals("1")) {
                        name = "关注";
                    } else if (FollowState.equals("2")) {
                        name = "我关注";
                    } else if (FollowState.equals("3")) {
                        name = "关注我";
                    } else if (FollowState.equals("4")) {
                        name = "互关注";
                    }
                    // Keeps mod in step so the group row check sees the new state without a
                    // reload, once the details have loaded.
                    if (mod != null) {
                        mod.setFollowState(FollowState);
                    }
                    btn_follow.setText(name);
                    Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = rootObject.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {

            }
            // Set after every UserFollow reply, whatever its code and even when parsing failed.
            ischangeData = true;
        }
        if (method.equals("GetUserGroupList")) {
            try {
                JSONObject rootObject = new JSONObject(response);
                if (rootObject.getString("code").equals("0")) {
                    JSONArray Records = rootObject.getJSONArray("data");
                    int datalength = Records.length();
                    // Cleared first, so a repeated load replaces the choices instead of adding
                    // duplicates.
                    userGroupMods.clear();
                    Gson mGson = new Gson();
                    for (int i = 0; i < datalength; i++) {
                        // This loop variable named mod shadows the field, which stays unchanged
                        // here.
                        UserGroupMod mod = mGson.fromJson(Records.get(i).toString(), UserGroupMod.class);
                        userGroupMods.add(mod);
                    }
                    dialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (method.equals("SetUserInfo")) {
            try {
                JSONObject rootObject = new JSONObject(response);
                if (rootObject.getString("code").equals("0")) {
                    // The reload shows the dialog again, but the dismiss at the end of this method
                    // runs straight after it, so the reload runs with the dialog closed.
                    getUserInfo("SetUserInfo");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ischangeData = true;
        }
        dialog.dismiss();
    }

    @Override
    public void RequestFailed(String method, String response) {
        // No method-specific handling, so a failed checkbox update leaves the box as the user
        // clicked it.
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void RequestError(String method, String response) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * 更新用户组
     */
    public void UpdateGroup(String id) {
        // An empty id string sends nothing. Otherwise semicolons are stripped, so a single
        // selection "5;" is sent as "5".
        if (!id.equals("")) {
            id = id.replace(";", "");
            UpdateUserInfo("GroupID", id);
        }
    }

    /**
     * Joins the chosen ids with a trailing ";" after each, e.g. ["5"] gives "5;"; no selection
     * gives "" and so no request.
     */
    private PopUpdateRecordGroup.SelectCategory selectCategory = new PopUpdateRecordGroup.SelectCategory() {
        @Override
        public void selectCategory(List<String> lists, String groupName) {
            String ids = "";
            if (lists.size() > 0) {
                for (String s : lists) {
                    ids = ids + s + ";";
                }
            }
            UpdateGroup(ids);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so a result of 1 from either the remark or the report screen
        // reloads the details and marks the data changed.
        if (resultCode == 1) {
            if (resultCode == 1) {
                getUserInfo("onActivityResult");
                ischangeData = true;
            }
        }
    }

    /**
     * 删除与用户的所有聊天记录
     */
    public void deleteMSg() {
        // Fetches a page of up to 100 messages of the C2C conversation with userid and removes
        // each one. A full page means more may remain, so it calls itself again. For example 230
        // messages take pages of 100, 100 and 30, and the toast comes after the third. onError
        // does nothing, so the dialog shown by the caller is not dismissed on that path.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, userid);
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        conversationExt.getMessage(100, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                for (TIMMessage message : timMessages) {
                    TIMMessageExt messageExt = new TIMMessageExt(message);
                    messageExt.remove();
                    LogHelper.w("删除一条");
                }
                // 取满一页说明可能还有更多，继续删除
                if (timMessages.size() == 100) {
                    deleteMSg();
                } else if (timMessages.size() < 100) {
                    dialog.dismiss();
                    Toast.makeText(mContext, "已清除私语记录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        LogHelper.w("已完成删除");
    }

    @Override
    public void finish() {
        // setResult must come before super.finish for the caller to receive code 1.
        if (ischangeData) {
            setResult(1);
        }
        super.finish();
    }
}
