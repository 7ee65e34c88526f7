// Stand-in for the Tencent IM SDK's TIMConversationExt (not available here): message paging and
// read state of a TIMConversation of the in-process store.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count local messages, newest first, older than lastMsg (null: from the newest). */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        conversation.getLocalMessage(count, lastMsg, cb);
    }

    public void setReadMessage(TIMMessage lastMsg, TIMCallBack cb) {
        conversation.setReadMessage(lastMsg, cb);
    }

    public long getUnreadMessageNum() {
        return conversation.getUnreadMessageNum();
    }
}
