/*
 * Comment screen for a record: the user writes text, can insert emoji from a three-page picker,
 * and sends it for the record id passed in the launching intent. bindData wires the picker, the
 * panel toggle and the send and cancel buttons. sendPinglun posts SaveComment, and RequestFinish
 * closes the screen with result code 1 when the server returns code 0. Unlike the report screen,
 * it keeps the layout's own title and hint and shows a failure toast when the reply cannot be
 * parsed.
 */
package com.project.myrecord.UIPage;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_emoji1;
import com.project.myrecord.adapter.viewFragmentAdapter;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.EmojiImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class AddPinglunAT extends BaseActivity implements IRequestListiner {
    TextView tv_title;
    Button btn_cancle, btn_send;
    EditText edit_content;
    ViewPager emoji_viewpager;
    RadioGroup rg_toos;
    RelativeLayout rela_expression, rela_emoji;
    /**
     * Replaced in initiView by the intent extra recordid; if the extra is missing, getStringExtra
     * gives null and that value is sent.
     */
    String recordid = "";

    @Override
    protected void initiView() {
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_send = (Button) findViewById(R.id.btn_send);
        edit_content = (EditText) findViewById(R.id.edit_content);
        emoji_viewpager = (ViewPager) findViewById(R.id.emoji_viewpager);
        rg_toos = (RadioGroup) findViewById(R.id.rg_toos);
        rela_emoji = (RelativeLayout) findViewById(R.id.rela_emoji);
        rela_expression = (RelativeLayout) findViewById(R.id.rela_expression);
        recordid = getIntent().getStringExtra("recordid");

    }


    @Override
    protected void bindData() {
        List<View> list = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // Three pages are inflated from one layout, each grid bound to a different emoji map,
        // giving the order MAP1, MAP2, MAP3.
        View view1 = inflater.inflate(R.layout.emoji_fragment1, null);
        View view2 = inflater.inflate(R.layout.emoji_fragment1, null);
        View view3 = inflater.inflate(R.layout.emoji_fragment1, null);

        GridView viewEmoji1 = (GridView) view1.findViewById(R.id.gridview_emoji);
        GridView viewEmoji2 = (GridView) view2.findViewById(R.id.gridview_emoji);
        GridView viewEmoji3 = (GridView) view3.findViewById(R.id.gridview_emoji);

        viewEmoji1.setAdapter(new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP1));
        viewEmoji2.setAdapter(new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP2));
        viewEmoji3.setAdapter(new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP3));

        list.add(view1);
        list.add(view2);
        list.add(view3);

        viewFragmentAdapter adapter = new viewFragmentAdapter(list);

        emoji_viewpager.setAdapter(adapter);

        // Toggles the emoji panel between shown and hidden; tapping the text field below always
        // hides it.
        rela_expression.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rela_emoji.getVisibility() == View.GONE) {
                    rela_emoji.setVisibility(View.VISIBLE);
                } else {
                    rela_emoji.setVisibility(View.GONE);
                }
            }
        });
        edit_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rela_emoji.setVisibility(View.GONE);
            }
        });

        emoji_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Syncs the indicator radio buttons with the visible page; the three cases match
                // the three pages added above.
                switch (i) {
                    case 0:
                        rg_toos.check(R.id.rb_toos_page1);
                        break;
                    case 1:
                        rg_toos.check(R.id.rb_toos_page2);
                        break;
                    case 2:
                        rg_toos.check(R.id.rb_toos_page3);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPinglun();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 表情选择回调添加到输入框
    public void AppendEditTextContent(String str) {
        // The token [返回] works as backspace: with the cursor at 2 in xyz the y at index 1 is
        // removed, and at position 0 nothing changes. Any other string is inserted at the cursor.
        LogHelper.w(str);
        if (str.equals("[返回]")) {
            int selectionStart = edit_content.getSelectionStart();
            if (selectionStart > 0) {
                edit_content.getText().delete(selectionStart - 1, selectionStart);
            }

        } else {
            int selectionStart = edit_content.getSelectionStart();// 获取光标所在位置
            edit_content.getText().insert(selectionStart, str);
        }
    }

    void sendPinglun() {
        // Shown before the request; each of the three callbacks dismisses it.
        dialog.show();
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "SaveComment");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("RecordID", recordid);
        // Trimmed but not checked, so an empty comment is sent as an empty string.
        map.put("Content", edit_content.getText().toString().trim());
        webHelper.RequestPostString("CommentReport.ashx", map);
    }


    @Override
    public void RequestFinish(String method, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            String code = jsonObject.getString("code");
            if (code.equals("0")) {
                Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
                // Result code 1 tells the caller the comment was saved before the screen closes.
                setResult(1);
                finish();
            } else {
                // A non-zero code shows the server's msg and keeps the form open with the text
                // intact.
                String msg = jsonObject.getString("msg");
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (final JSONException e) {
            // A reply that is not valid JSON, or lacks code or msg, falls here and shows the
            // generic failure toast.
            Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        }
        // Runs after success, rejection and parse errors alike.
        dialog.dismiss();
    }

    @Override
    public void RequestFailed(String method, String result) {
        // Failure and error show the same toast and make no retry, so the user has to press send
        // again.
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void RequestError(String method, String result) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_add_pinglun_at;
    }
}
