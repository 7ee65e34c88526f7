// Stand-in for the Tencent IM SDK's TIMConversation (not available here): the C2C conversation of
// one user (the one logged in when it was fetched) with one peer, in TIMManager's in-process store.
package com.tencent.imsdk;

import java.util.List;

public class TIMConversation {
    private final String owner;
    private final String peer;

    TIMConversation(String owner, String peer) {
        this.owner = owner;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return TIMConversationType.C2C;
    }

    /** Stores the message in both users' stores; cb runs on the main thread. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMManager.getInstance().send(owner, peer, msg, cb);
    }

    /** Up to count messages, newest first, older than lastMsg (null: from the newest). */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        TIMManager.getInstance().getMessages(owner, peer, count, lastMsg, cb);
    }

    /** Marks every received message read (lastMsg is not used); cb may be null. */
    public void setReadMessage(TIMMessage lastMsg, TIMCallBack cb) {
        TIMManager.getInstance().markRead(owner, peer, cb);
    }

    public long getUnreadMessageNum() {
        return TIMManager.getInstance().unreadCount(owner, peer);
    }

    /** The newest message, or null. */
    public TIMMessage getLastMsg() {
        return TIMManager.getInstance().lastMessage(owner, peer);
    }
}
