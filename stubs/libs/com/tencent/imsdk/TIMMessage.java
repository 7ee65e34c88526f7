// Stand-in for the Tencent IM SDK's TIMMessage (not available here): one message of the in-process
// store kept by TIMManager. Each side of a chat holds its own copy (the sender's copy isSelf()).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    // Set when the message is stored: whose store holds it, the other side, who wrote it.
    String owner;
    String peer;
    String sender;
    long seq;
    long timestamp;
    boolean read;

    /** Returns 0 on success, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return owner != null && owner.equals(sender);
    }

    /** Seconds since the epoch; 0 before the message is stored. */
    public long timestamp() {
        return timestamp;
    }

    /** The conversation (of the message's owner) holding it, or null before it is stored. */
    public TIMConversation getConversation() {
        return owner == null ? null : new TIMConversation(owner, peer);
    }

    /** Deletes the message from its owner's local store; false if it was not stored. */
    public boolean remove() {
        return TIMManager.getInstance().removeMessage(this);
    }

    /** A copy for the other side's store, sharing the elements. */
    TIMMessage copyElems() {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        return m;
    }
}
