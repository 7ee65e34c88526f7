/*
 * Collects a web link: the save button rejects blank input and text without an http or https
 * address, otherwise it returns the trimmed text to the caller under the url extra with result
 * code KEY_Addlink_result.
 */
package com.project.myrecord.UIPage;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.project.myrecord.R;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;

import java.util.regex.Pattern;

/**
 * 添加链接
 */
public class AddLinkAT extends BaseActivity {
    /**
     * Result code the caller can check to know that a link came back.
     */
    public static final int KEY_Addlink_result=5;
    EditText edit_content;
    Button btn_save;

    @Override
    protected void initiView() {
        titleBar=new TitleBar(mContext);
        titleBar.setTitle("添加连接");

        edit_content=(EditText)findViewById(R.id.edit_content);
        btn_save=(Button)findViewById(R.id.btn_save);
    }

    @Override
    protected void bindData() {
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is checked first, so it gets its own message instead of the format
                // error.
                if(edit_content.getText().toString().trim().equals("")){
                    Toast.makeText(mContext,"链接不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!isHttp(edit_content.getText().toString().trim())){
                    Toast.makeText(mContext,"链接格式错误",Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent=new Intent();
                intent.putExtra("url",edit_content.getText().toString().trim());
                setResult(KEY_Addlink_result,intent);
                finish();
            }
        });
    }

    boolean isHttp(String url){
        return Pattern.compile("(http|https):\\/\\/([\\w.]+\\/?)\\S*").matcher(url).find();
    }


    @Override
    protected int setContentViewId() {
        return R.layout.activity_add_link_at;
    }
}
