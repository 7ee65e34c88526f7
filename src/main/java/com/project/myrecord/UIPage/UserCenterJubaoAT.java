/*
 * Report screen opened from the user center with "userid" and "username" extras. It shows "举报"
 * plus the name, and its button posts a ReportUser request with the typed text. A reply with code
 * "0" toasts success and closes the screen. Any other code only closes the dialog.
 */
package com.project.myrecord.UIPage;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.project.myrecord.R;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报用户
 */
public class UserCenterJubaoAT extends BaseActivity {

    TextView tv_username;
    String userid = "";
    String username = "";

    EditText edit_jubao;
    Button btn_setting;


    @Override
    protected int setContentViewId() {
        return R.layout.activity_user_center_jubao_at;
    }

    @Override
    protected void initiView() {
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("举报");

        edit_jubao = findViewById(R.id.edit_jubao);
        btn_setting = findViewById(R.id.btn_setting);
        tv_username = findViewById(R.id.tv_username);

        // A missing username extra is null, and string concatenation then shows "举报null".
        userid = getIntent().getStringExtra("userid");
        username = getIntent().getStringExtra("username");

        tv_username.setText("举报" + username);
    }

    @Override
    protected void bindData() {
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, including an empty string.
                Jubao(edit_jubao.getText().toString());
            }
        });
    }

    public void Jubao(String content) {
        dialog.show();
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "ReportUser");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("ReportUserID", userid);
        map.put("Content", content);
        webHelper.RequestPostString("User.ashx", map);
    }

    @Override
    public void RequestFinish(String method, String response) {

        // Only success gives feedback; a non-zero code shows no message and the screen stays open
        // for another try.
        if (method.equals("ReportUser")) {
            try {
                JSONObject rootObject = new JSONObject(response);
                if (rootObject.getString("code").equals("0")) {
                    Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
                    // finish does not stop this method, so the dismiss below still runs.
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dialog.dismiss();
    }

    @Override
    public void RequestFailed(String method, String response) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void RequestError(String method, String response) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
