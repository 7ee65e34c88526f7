/*
 * Runs a one-to-one text chat over the Tencent IM SDK. initiView resolves the peer, builds the
 * list and send button, opens the C2C conversation and registers the activity as a message
 * listener. bindData then loads the stored history into the shared messages list, which is kept
 * oldest first and backs MessageAdapter. After that, incoming messages for this peer and each
 * successfully sent message are appended to the same list, and the list is refreshed and scrolled
 * to the end. bindData and sendText use the conversation set in initiView, so initiView must run
 * first; onDestroy removes the listener.
 */
package com.project.myrecord.UIPage.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.project.myrecord.R;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.ArrayList;
import java.util.List;

/**
 * One-to-one chat with one peer (the peer's user id is its IM identifier): lists the conversation
 * oldest first, sends text, and shows messages from the peer as they arrive. Opening it marks the
 * conversation read.
 */
public class ChatActivity extends BaseActivity implements TIMMessageListener {
    private static final String EXTRA_PEER = "peer";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ICON_URL = "iconUrl";
    /**
     * History fetched when the screen opens is capped at this many messages; anything older is not
     * loaded.
     */
    private static final int MAX_MESSAGES = 1000;

    private String peer;
    private TIMConversation conversation;
    private ListView listView;
    private EditText input;
    /**
     * Oldest first, and the only data the adapter reads. It grows with every arrival or send and
     * is never trimmed.
     */
    private final List<TIMMessage> messages = new ArrayList<>();
    private MessageAdapter adapter;

    /** title and iconUrl may be null; the title falls back to the peer id. */
    public static void startC2CChat(Context context, String peer, String title, String iconUrl) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(EXTRA_PEER, peer);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, iconUrl);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** From the local session list; opens the same chat. */
    public static void startC2CChat2(Context context, String peer, String title, String iconUrl) {
        // Identical to startC2CChat; both entry points open the same screen with the same extras.
        startC2CChat(context, peer, title, iconUrl);
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initiView() {
        peer = getIntent().getStringExtra(EXTRA_PEER);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleBar = new TitleBar(mContext);
        // For example, a null or "" title shows the peer id instead.
        titleBar.setTitle(title == null || title.isEmpty() ? peer : title);

        listView = (ListView) findViewById(R.id.chat_list);
        input = (EditText) findViewById(R.id.chat_input);
        Button send = (Button) findViewById(R.id.chat_send);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendText();
            }
        });

        // The conversation is looked up by peer id, so the same peer always maps to the same
        // conversation; every later send, load and read mark goes through it.
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
        // Registered here and removed in onDestroy; until then the SDK holds a reference to this
        // activity.
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    protected void bindData() {
        // Passing null as the last message asks for the newest messages, with no earlier anchor.
        new TIMConversationExt(conversation).getMessage(MAX_MESSAGES, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(mContext, "加载消息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                // The list comes newest first; the screen shows oldest first.
                messages.clear();
                // Reverses the list: a newest-first reply of [c, b, a] becomes [a, b, c] on
                // screen.
                for (int i = list.size() - 1; i >= 0; i--) {
                    messages.add(list.get(i));
                }
                showMessages();
                // Marks the conversation read only after the history has been shown.
                markRead();
            }
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        boolean mine = false;
        for (TIMMessage msg : msgs) {
            TIMConversation conv = msg.getConversation();
            // Only messages whose conversation peer equals this screen's peer are kept; traffic
            // from other chats arriving in the same batch is ignored. The null checks skip
            // messages without a resolvable peer.
            if (conv != null && conv.getPeer() != null && conv.getPeer().equals(peer)) {
                messages.add(msg);
                mine = true;
            }
        }
        // The list is refreshed and marked read once per batch, and only if the batch held a
        // message for this peer.
        if (mine) {
            showMessages();
            markRead();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        TIMManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    private void sendText() {
        // Trimmed, so whitespace-only input sends nothing.
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                // The input is cleared only on success, so text from a failed send stays in the
                // box for another try.
                input.setText("");
                messages.add(sent);
                showMessages();
            }
        });
    }

    private void showMessages() {
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Jumps to the last row so the newest message is visible after each change.
            listView.setSelection(messages.size() - 1);
        }
    }

    private void markRead() {
        // With a null callback, a failure to set the read mark is not reported.
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    /**
     * Joins the text of all text elements in order and skips other element kinds. A message
     * without text, such as one holding only an image, gives an empty row.
     */
    private static String textOf(TIMMessage msg) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (elem instanceof TIMTextElem && ((TIMTextElem) elem).getText() != null) {
                sb.append(((TIMTextElem) elem).getText());
            }
        }
        return sb.toString();
    }

    /** One row per message: own messages on the right, the peer's on the left. */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TIMMessage msg = messages.get(position);
            // Reuses the recycled row when it is a TextView, so scrolling does not create a new
            // view for each row.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            // 8dp converted to pixels: at density 2 this gives 16px top and bottom and 32px at the
            // sides.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            tv.setTextSize(16);
            tv.setText(textOf(msg));
            tv.setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
            tv.setTextColor(msg.isSelf() ? Color.parseColor("#2E7D32") : Color.BLACK);
            return tv;
        }
    }
}
