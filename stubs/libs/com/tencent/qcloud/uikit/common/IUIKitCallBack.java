// Stand-in for the project's customised TUIKit IUIKitCallBack (not available here): result of a
// TUIKit call; the session list arrives through onSuccess2.
package com.tencent.qcloud.uikit.common;

import com.tencent.qcloud.uikit.business.session.model.SessionInfo;

import java.util.ArrayList;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onSuccess2(Object data, ArrayList<SessionInfo> infos);

    void onError(String module, int errCode, String errMsg);
}
