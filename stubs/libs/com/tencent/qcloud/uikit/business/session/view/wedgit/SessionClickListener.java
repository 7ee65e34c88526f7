// Stand-in for the project's customised TUIKit SessionClickListener (not available here): a tap on
// a SessionPanel row.
package com.tencent.qcloud.uikit.business.session.view.wedgit;

import com.tencent.qcloud.uikit.business.session.model.SessionInfo;

public interface SessionClickListener {
    void onSessionClick(SessionInfo info);
}
