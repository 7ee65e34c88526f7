// Stand-in for the Tencent IM SDK's TIMMessageListener (not available here): told about messages
// received by the logged-in user (see TIMManager.deliverFromPeer).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** The list is never empty. The return value is ignored: every listener is told. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
