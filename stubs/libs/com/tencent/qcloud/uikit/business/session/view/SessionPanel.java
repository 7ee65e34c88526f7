// Stand-in for the project's customised TUIKit SessionPanel (not available here): a View listing
// the sessions it is given (title, group name, last message, unread count, icon), with a header
// whose right button starts the class set by setRightCls; a tap on a row goes to the
// SessionClickListener.
package com.tencent.qcloud.uikit.business.session.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcloud.uikit.TUIKit;
import com.tencent.qcloud.uikit.business.session.model.SessionInfo;
import com.tencent.qcloud.uikit.business.session.view.wedgit.SessionClickListener;

import java.util.ArrayList;
import java.util.List;

public class SessionPanel extends LinearLayout {
    private final List<SessionInfo> sessions = new ArrayList<>();
    private LinearLayout header;
    private ListView listView;
    private BaseAdapter adapter;
    private Class<?> rightCls;
    private SessionClickListener sessionClick;

    public SessionPanel(Context context) {
        this(context, null);
    }

    public SessionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TUIKit.keepContext(context);
        setOrientation(VERTICAL);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(12), dp(8), dp(12), dp(8));
        TextView title = text(context, "消息", 18);
        header.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView right = text(context, "+", 22);
        right.setPadding(dp(12), 0, dp(4), 0);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightCls == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), rightCls);
                if (!(getContext() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getContext().startActivity(intent);
            }
        });
        header.addView(right);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        adapter = new SessionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sessionClick != null) {
                    sessionClick.onSessionClick(sessions.get(position));
                }
            }
        });
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** The Activity class the header's right button starts. */
    public void setRightCls(Class<?> cls) {
        rightCls = cls;
    }

    public void setSessionClick(SessionClickListener listener) {
        sessionClick = listener;
    }

    /** Shows the sessions under the panel's own header (message tab). */
    public void initDefault2(List<SessionInfo> infos) {
        header.setVisibility(VISIBLE);
        show(infos);
    }

    /** Shows the sessions without the panel's header (the screen has its own title bar). */
    public void initDefault3(List<SessionInfo> infos) {
        header.setVisibility(GONE);
        show(infos);
    }

    private void show(List<SessionInfo> infos) {
        sessions.clear();
        if (infos != null) {
            sessions.addAll(infos);
        }
        adapter.notifyDataSetChanged();
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private static TextView text(Context context, String s, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setSingleLine(true);
        return tv;
    }

    private class SessionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            SessionInfo info = sessions.get(position);

            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));

            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(icon, new LayoutParams(dp(44), dp(44)));
            String url = info.getIconUrl();
            if (url != null && !url.isEmpty() && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(url, icon);
            }

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            column.setPadding(dp(10), 0, dp(10), 0);
            String group = info.getGroupName();
            String title = info.getTitle() != null ? info.getTitle() : info.getPeer();
            column.addView(text(context, group == null || group.isEmpty() ? title : title + "  " + group, 16));
            TextView last = text(context, info.getLastMessage(), 13);
            last.setTextColor(Color.GRAY);
            column.addView(last);
            row.addView(column, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            if (info.getUnRead() > 0) {
                TextView unread = text(context, String.valueOf(info.getUnRead()), 12);
                unread.setTextColor(Color.WHITE);
                unread.setBackgroundColor(Color.RED);
                unread.setPadding(dp(6), dp(1), dp(6), dp(1));
                row.addView(unread);
            }
            return row;
        }
    }
}
