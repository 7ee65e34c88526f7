// Stand-in for Tencent TUIKit's SessionProvider (not available here): the app only casts the first
// argument of IUIKitCallBack.onSuccess2 to it; no member is used.
package com.tencent.qcloud.uikit.business.session.model;

public class SessionProvider {
}
