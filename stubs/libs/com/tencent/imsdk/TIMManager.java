// Stand-in for the Tencent IM SDK's TIMManager (not available here): an in-process message store
// shared by every user of this process, keyed by user, so a message user A sends to B is in B's
// conversation with A when B logs in later. Nothing leaves the process: messages "from" another
// user only come from a test's own call to deliverFromPeer. Callbacks are posted to the main
// looper (never run inside the call), message listeners run on the main thread.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final TIMManager INSTANCE = new TIMManager();

    // owner -> peer -> messages, oldest first.
    private final Map<String, Map<String, List<TIMMessage>>> store = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private String loginUser;
    private long nextSeq = 1;
    private TIMOfflinePushSettings offlinePushSettings;
    private TIMOfflinePushToken offlinePushToken;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * TEST ONLY: delivers a text message from peer to the logged-in user, as if peer had sent it
     * from elsewhere. It is stored in both users' stores (unread for the logged-in user) and every
     * message listener is told (right away on the main thread, posted from any other thread).
     * Returns the logged-in user's copy. Throws IllegalStateException when nobody is logged in.
     */
    public static TIMMessage deliverFromPeer(String peer, String text) {
        TIMManager m = getInstance();
        String me = m.getLoginUser();
        if (me == null) {
            throw new IllegalStateException("deliverFromPeer: no IM user logged in");
        }
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        TIMMessage sent = new TIMMessage();
        sent.addElement(elem);
        final TIMMessage received;
        synchronized (m) {
            received = m.store(peer, me, sent);
        }
        final List<TIMMessage> msgs = Collections.singletonList(received);
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : m.listeners) {
                    l.onNewMessages(msgs);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            post(notify);
        }
        return received;
    }

    /** TEST ONLY: forgets every stored message, listener, setting and the logged-in user. */
    public static void clearForTest() {
        TIMManager m = getInstance();
        synchronized (m) {
            m.store.clear();
            m.listeners.clear();
            m.loginUser = null;
            m.offlinePushSettings = null;
            m.offlinePushToken = null;
        }
    }

    /** Succeeds for any non-empty identifier (the user sig is not checked) and makes it current. */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        if (identifier == null || identifier.isEmpty()) {
            postError(cb, ERR_INVALID_PARAMETERS, "identifier is empty");
            return;
        }
        synchronized (this) {
            loginUser = identifier;
        }
        postSuccess(cb);
    }

    public void logout(TIMCallBack cb) {
        synchronized (this) {
            loginUser = null;
        }
        postSuccess(cb);
    }

    /** The logged-in identifier, or null. */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    /** Stored as given; may be called before login. */
    public synchronized void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    /** The settings last set, or null. */
    public synchronized TIMOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    /** Stores the token; fails (6014) when nobody is logged in, like the real service. */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack cb) {
        synchronized (this) {
            if (loginUser == null) {
                postError(cb, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            offlinePushToken = token;
        }
        postSuccess(cb);
    }

    /** The token last stored, or null. */
    public synchronized TIMOfflinePushToken getOfflinePushToken() {
        return offlinePushToken;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** The logged-in user's conversation with peer (created on first send). Never null. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(getLoginUser(), peer);
    }

    /** The logged-in user's conversations that hold messages, newest first. */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> result = new ArrayList<>();
        if (loginUser == null || store.get(loginUser) == null) {
            return result;
        }
        final Map<String, List<TIMMessage>> convs = store.get(loginUser);
        List<String> peers = new ArrayList<>();
        for (Map.Entry<String, List<TIMMessage>> e : convs.entrySet()) {
            if (!e.getValue().isEmpty()) {
                peers.add(e.getKey());
            }
        }
        Collections.sort(peers, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(lastSeq(convs.get(b)), lastSeq(convs.get(a)));
            }
        });
        for (String p : peers) {
            result.add(new TIMConversation(loginUser, p));
        }
        return result;
    }

    void send(String owner, String peer, final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        if (owner == null) {
            postError(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (peer == null || peer.isEmpty() || msg == null || msg.getElementCount() == 0 || msg.owner != null) {
            postError(cb, ERR_INVALID_PARAMETERS, "invalid message or peer");
            return;
        }
        synchronized (this) {
            store(owner, peer, msg);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess(msg);
                }
            }
        });
    }

    void getMessages(String owner, String peer, int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        if (owner == null) {
            postError(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        final List<TIMMessage> result = new ArrayList<>();
        synchronized (this) {
            List<TIMMessage> list = conversation(owner, peer, false);
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                TIMMessage m = list.get(i);
                if (lastMsg == null || m.seq < lastMsg.seq) {
                    result.add(m);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess(result);
                }
            }
        });
    }

    synchronized boolean removeMessage(TIMMessage msg) {
        if (msg.owner == null) {
            return false;
        }
        List<TIMMessage> list = conversation(msg.owner, msg.peer, false);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == msg) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    void markRead(String owner, String peer, TIMCallBack cb) {
        if (owner == null) {
            postError(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        synchronized (this) {
            for (TIMMessage m : conversation(owner, peer, false)) {
                m.read = true;
            }
        }
        postSuccess(cb);
    }

    synchronized long unreadCount(String owner, String peer) {
        long n = 0;
        for (TIMMessage m : conversation(owner, peer, false)) {
            if (!m.read) {
                n++;
            }
        }
        return n;
    }

    synchronized TIMMessage lastMessage(String owner, String peer) {
        List<TIMMessage> list = conversation(owner, peer, false);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Stores msg as sent by sender to receiver, plus the receiver's unread copy; returns that copy. */
    private TIMMessage store(String sender, String receiver, TIMMessage msg) {
        long seq = nextSeq++;
        long time = System.currentTimeMillis() / 1000;
        fill(msg, sender, receiver, sender, seq, time, true);
        if (sender.equals(receiver)) {
            return msg;
        }
        TIMMessage copy = msg.copyElems();
        fill(copy, receiver, sender, sender, seq, time, false);
        return copy;
    }

    private void fill(TIMMessage m, String owner, String peer, String sender, long seq, long time, boolean read) {
        m.owner = owner;
        m.peer = peer;
        m.sender = sender;
        m.seq = seq;
        m.timestamp = time;
        m.read = read;
        conversation(owner, peer, true).add(m);
    }

    private List<TIMMessage> conversation(String owner, String peer, boolean create) {
        Map<String, List<TIMMessage>> convs = store.get(owner);
        if (convs == null) {
            if (!create) {
                return new ArrayList<>();
            }
            convs = new LinkedHashMap<>();
            store.put(owner, convs);
        }
        List<TIMMessage> list = convs.get(peer);
        if (list == null) {
            if (!create) {
                return new ArrayList<>();
            }
            list = new ArrayList<>();
            convs.put(peer, list);
        }
        return list;
    }

    private static long lastSeq(List<TIMMessage> list) {
        return list.isEmpty() ? 0 : list.get(list.size() - 1).seq;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void postSuccess(final TIMCallBack cb) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    private static void postError(final Object cb, final int code, final String desc) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cb instanceof TIMCallBack) {
                    ((TIMCallBack) cb).onError(code, desc);
                } else {
                    ((TIMValueCallBack<?>) cb).onError(code, desc);
                }
            }
        });
    }
}
