/*
 * Shows the user's IM session list, with display names, avatars and group names taken from the
 * app's server. `initiView` binds the session panel, starts loading the sessions and routes
 * session clicks to this activity. `getSessionList` receives the sessions from `SessionManager`
 * and sends their peer IDs in one request to `User.ashx`. It then copies each matching user's
 * details onto its session and hands the enriched list to the panel. Clicking a session opens a
 * one-to-one chat with that peer.
 */
package com.project.myrecord.UIPage;

import com.google.gson.Gson;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.chat.ChatActivity;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.tencent.qcloud.uikit.business.session.model.SessionInfo;
import com.tencent.qcloud.uikit.business.session.model.SessionManager;
import com.tencent.qcloud.uikit.business.session.view.SessionPanel;
import com.tencent.qcloud.uikit.business.session.view.wedgit.SessionClickListener;
import com.tencent.qcloud.uikit.common.IUIKitCallBack;
import com.tencent.qcloud.uikit.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 本地会话列表 页面*/
public class LocalSessionAT extends BaseActivity implements SessionClickListener {

    private SessionPanel sessionPanel;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_local_session;
    }

    @Override
    protected void initiView() {
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("本地文件");

        sessionPanel = (SessionPanel) findViewById(R.id.session_panel);
        // `AddFollowAT` is passed to the panel as its right-hand target class.
        sessionPanel.setRightCls(AddFollowAT.class);

        getSessionList();
        sessionPanel.setSessionClick(this);
    }

    @Override
    protected void bindData() {

    }

    @Override
    public void onSessionClick(SessionInfo item) {
        // The title and icon passed on are the ones set on the session, which may be the remark
        // name and server avatar copied in after loading.
        ChatActivity.startC2CChat2(mContext, item.getPeer(), item.getTitle(),item.getIconUrl());
    }

    public void getSessionList(){
        SessionManager.getInstance().getSessionList(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {}

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UIUtils.toastLongMessage("加载消息失败");
            }

            @Override
            public void onSuccess2(Object data,final ArrayList<SessionInfo> infos) {
                ArrayList<String> imchatidList = new ArrayList<>();

                StringBuilder sb = new StringBuilder();
                for (SessionInfo sessionInfo:infos) {
                    imchatidList.add(sessionInfo.getPeer());//添加imchatid
                    // Peer IDs are joined with a trailing semicolon, e.g. peers `a` and `b` give
                    // `"a;b;"`, sent as `ChatIdList`.
                    sb.append(sessionInfo.getPeer()+";");//使用分号分割字符串。
                }

                // An inline listener is used so the reply can update the `infos` list captured
                // from this callback.
                WebHelper webHelper = new WebHelper(mContext, new IRequestListiner() {
                    @Override
                    public void RequestFinish(String method, String msg) {
                        try {
                            Gson gson = new Gson();
                            JSONObject json = new JSONObject(msg);
                            // Only the reply's `"data"` array is read, and each element is turned
                            // into a `UserMod` by Gson.
                            JSONArray jsonarray2 = json.getJSONArray("data");
                            int count = jsonarray2.length();
                            List<UserMod> usermods = new ArrayList<>();
                            for (int i = 0; i < count; i++) {
                                UserMod usermod = gson.fromJson(jsonarray2.get(i).toString(), UserMod.class);//通过反射技术，完成json数据向实体类转换
                                usermods.add(usermod);

                                // A session matches when its peer equals the user's `ID`. The
                                // first match is updated and the loop breaks, so each user updates
                                // at most one session. Sessions with no match keep the title and
                                // icon they came with.
                                for (SessionInfo sessionInfo:infos) {
                                    if (sessionInfo.getPeer().equals(usermod.getID())) {
                                        sessionInfo.setTitle(usermod.getUserName());//ID昵称
                                        sessionInfo.setIconUrl(usermod.getAvatar());//头像
                                        // A remark name that is not blank after trimming replaces
                                        // the user name as the title, e.g. `"  "` keeps the user
                                        // name.
                                        if (!usermod.getRemarkName().trim().equals("")) {
                                            sessionInfo.setTitle(usermod.getRemarkName());//ID备注
                                        }
                                        sessionInfo.setGroupName(usermod.getGroupName());//组名
                                        break;
                                    }
                                }
                            }

                            // The panel is filled only here, after the reply parses. A JSON error,
                            // or a failed or erroring request (both handled by empty methods),
                            // leaves it unfilled from this path.
                            sessionPanel.initDefault3(infos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void RequestFailed(String method, String msg) {

                    }

                    @Override
                    public void RequestError(String method, String msg) {

                    }
                });

                Map<String,String> map=new HashMap<>();
                map.put("Method", "GetChatUserDetail");
                map.put("UserID", AppConfig.getUserid(mContext));
                map.put("ChatIdList", sb.toString());
                webHelper.RequestPostString("User.ashx",map);
            }
        });
    }

}
