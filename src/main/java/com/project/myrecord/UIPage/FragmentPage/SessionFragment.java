/*
 * Shows the user's chat sessions with names and avatars taken from the app's own server. On view
 * creation the UI kit's SessionManager loads the sessions. Their peer ids are then posted to
 * User.ashx with method GetChatUserDetail, and each returned user record fills in the title, icon
 * and group name of its matching session. The panel is filled whether the server call succeeds,
 * fails or returns unparsable JSON, so sessions appear even without server names. Only a failure
 * to load the sessions themselves shows a toast instead. Tapping a session opens a one-to-one chat
 * with that peer.
 */
package com.project.myrecord.UIPage.FragmentPage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.project.myrecord.ClassMod.UserMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.AddFollowAT;
import com.project.myrecord.UIPage.MainActivity;
import com.project.myrecord.UIPage.chat.ChatActivity;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.tencent.qcloud.uikit.business.session.model.SessionInfo;
import com.tencent.qcloud.uikit.business.session.model.SessionManager;
import com.tencent.qcloud.uikit.business.session.view.SessionPanel;
import com.tencent.qcloud.uikit.business.session.view.wedgit.SessionClickListener;
import com.tencent.qcloud.uikit.common.BaseFragment2;
import com.tencent.qcloud.uikit.common.IUIKitCallBack;
import com.tencent.qcloud.uikit.common.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页面
 */
public class SessionFragment extends BaseFragment2 implements SessionClickListener {
    private View baseView;
    /**
     * Host activity, used as the context for the server request and for reading the stored user
     * id; assigned in onCreateView.
     */
    private MainActivity activity;
    private String titleStr = "";
    private SessionPanel sessionPanel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        baseView = inflater.inflate(R.layout.fragment_session, container, false);
        initView();
        activity = (MainActivity) getActivity();
        return baseView;
    }

    private void initView() {
        sessionPanel = (SessionPanel) baseView.findViewById(R.id.session_panel);
        sessionPanel.setRightCls(AddFollowAT.class);
        getSessionList();
        // This fragment receives the taps through onSessionClick.
        sessionPanel.setSessionClick(this);
    }

    @Override
    public void onSessionClick(SessionInfo sessionInfo) {
        // Title and icon passed to the chat are whatever the session holds at tap time: the remark
        // name or user name and avatar if the server lookup succeeded, otherwise the kit's own
        // values.
        ChatActivity.startC2CChat(getActivity(), sessionInfo.getPeer(), sessionInfo.getTitle(),sessionInfo.getIconUrl());
    }

    public void getSessionList() {

        // The session list arrives through onSuccess2; the one-argument onSuccess is left empty,
        // so nothing happens if only that one is called.
        SessionManager.getInstance().getSessionList(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onSuccess2(Object data, ArrayList<SessionInfo> o2) {
                final ArrayList<SessionInfo> sessionInfos = o2;
                ArrayList<String> ids = new ArrayList<>();
                // Every peer id is followed by a semicolon, so peers "a" and "b" give "a;b;"; this
                // string is the ChatIdList sent to the server.
                StringBuilder idliststr = new StringBuilder();
                for (SessionInfo s : sessionInfos) {
                    ids.add(s.getPeer());
                    idliststr.append(s.getPeer() + ";");
                }
                WebHelper webHelper2 = new WebHelper(activity, new IRequestListiner() {
                    @Override
                    public void RequestFinish(String method, String response) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jo = new JSONObject(response);
                            JSONArray jsonArray = jo.getJSONArray("data");
                            int length = jsonArray.length();
                            ArrayList<UserMod> userMods = new ArrayList<>();
                            // For each user record, the sessions are scanned for the peer equal to
                            // the record's ID. The break stops at the first match, so a record
                            // updates at most one session, and sessions with no record keep their
                            // original values.
                            for (int i = 0; i < length; i++) {
                                UserMod userMod = gson.fromJson(jsonArray.get(i).toString(), UserMod.class);
                                userMods.add(userMod);
                                for (SessionInfo s : sessionInfos) {
                                    if (s.getPeer().equals(userMod.getID())) {
                                        s.setTitle(userMod.getUserName());
                                        s.setIconUrl(userMod.getAvatar());
                                        // A remark name that is not blank after trimming replaces
                                        // the user name as the title; for example, user name "Tom"
                                        // with remark " " stays "Tom", while remark "Boss" shows
                                        // "Boss".
                                        if (!userMod.getRemarkName().trim().equals("")) {
                                            s.setTitle(userMod.getRemarkName());
                                        }
                                        s.setGroupName(userMod.getGroupName());
                                        break;
                                    }
                                }
                            }
                            // The same list objects that were updated in place are handed to the
                            // panel, so no separate merge step is needed.
                            sessionPanel.initDefault2(sessionInfos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The sessions are still shown, with the names filled in so far.
                            sessionPanel.initDefault2(sessionInfos);
                        }
                    }

                    @Override
                    public void RequestFailed(String method, String response) {
                        // On request failure the sessions are still shown, only with the titles
                        // and icons the kit provided.
                        sessionPanel.initDefault2(sessionInfos);
                    }

                    @Override
                    public void RequestError(String method, String response) {
                        sessionPanel.initDefault2(sessionInfos);
                    }
                });
                Map<String, String> param2 = new HashMap<>();
                param2.put("Method", "GetChatUserDetail");
                param2.put("UserID", AppConfig.getUserid(activity));
                param2.put("ChatIdList", idliststr.toString());
                webHelper2.RequestPostString("User.ashx", param2);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Shown only when the session list itself could not be loaded; the server lookup
                // is never attempted in that case.
                UIUtils.toastLongMessage("加载消息失败");
            }
        });

    }

}
