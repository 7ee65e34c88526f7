/*
 * Lets the signed-in user set a remark name for another user, given by the "userid" and "remark"
 * intent extras, with the remark pre-filling the text field. The button posts SetUserInfo with
 * FieldName RemarkName and the trimmed text. A reply with code 0 returns result code 1 to the
 * caller and closes the screen. Transport failures show a toast, while a non-zero code leaves the
 * screen open with no message.
 */
package com.project.myrecord.UIPage;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class UserCenterRemarkAT extends BaseActivity {
    EditText edit_remark;
    String userid = "";
    String remark = "";
    Button btn_setting;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_user_center_remark_at;
    }

    @Override
    protected void initiView() {
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("设置备注");
        edit_remark = (EditText) findViewById(R.id.edit_remark);
        btn_setting = (Button) findViewById(R.id.btn_setting);

        userid = getIntent().getStringExtra("userid");//要修改的用户ID
        remark = getIntent().getStringExtra("remark");
        edit_remark.setText(remark);
    }

    @Override
    protected void bindData() {
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an entry of only spaces is sent as an empty value.
                UpdateUserInfo("RemarkName", edit_remark.getText().toString().trim());
            }
        });
    }

    @Override
    public void RequestFinish(String mark, String str) {
        if (mark.equals("SetUserInfo")) {
            try {
                JSONObject resultObj = new JSONObject(str);
                String code = resultObj.getString("code");
                if (code.equals("0")) {
                    setResult(1);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for every mark and outcome, including parse failures.
        dialog.dismiss();
    }

    @Override
    public void RequestFailed(String mark, String str) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void RequestError(String mark, String str) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }


    /**
     * 更新用户信息（SetUserID：要修改的用户ID）
     *
     * @param fieldName  要更新的字段
     * @param fieldValue 字段的新值
     */
    public void UpdateUserInfo(String fieldName, String fieldValue) {
        // Shows the loading dialog that every response handler dismisses, then posts the field
        // change to User.ashx.
        dialog.show();
        WebHelper helper = new WebHelper(mContext, this);
        Map<String, String> param = new HashMap<String, String>();
        param.put("Method", "SetUserInfo");
        param.put("UserID", AppConfig.getUserid(mContext));
        param.put("SetUserID", userid);//要修改的用户ID
        param.put("FieldName", fieldName);
        param.put("FieldValue", fieldValue);
        helper.RequestPostString("User.ashx", param);
    }
}
