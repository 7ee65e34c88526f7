// Stand-in for the project's customised TUIKit SessionManager (not available here): lists the
// logged-in user's C2C conversations from the IM stand-in (com.tencent.imsdk.TIMManager).
package com.tencent.qcloud.uikit.business.session.model;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.uikit.common.IUIKitCallBack;

import java.util.ArrayList;

public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Posts to the main looper: cb.onSuccess2(a SessionProvider, sessions newest first) with title
     * = peer id, icon "" and the unread count; cb.onError when nobody is logged in.
     */
    public void getSessionList(final IUIKitCallBack cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TIMManager.getInstance().getLoginUser() == null) {
                    cb.onError("SessionManager", 6014, "not logged in");
                    return;
                }
                ArrayList<SessionInfo> infos = new ArrayList<>();
                for (TIMConversation conv : TIMManager.getInstance().getConversationList()) {
                    SessionInfo info = new SessionInfo();
                    info.setPeer(conv.getPeer());
                    info.setTitle(conv.getPeer());
                    info.setUnRead((int) conv.getUnreadMessageNum());
                    info.setLastMessage(textOf(conv.getLastMsg()));
                    infos.add(info);
                }
                cb.onSuccess2(new SessionProvider(), infos);
            }
        });
    }

    private static String textOf(TIMMessage msg) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; msg != null && i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (elem instanceof TIMTextElem && ((TIMTextElem) elem).getText() != null) {
                sb.append(((TIMTextElem) elem).getText());
            }
        }
        return sb.toString();
    }
}
