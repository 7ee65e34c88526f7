/*
 * Settings screen with four switches, each saved locally through `AppConfig` and reported to the
 * server through `SetGeneralInfo`, plus two rows that open other screens. `initiView` restores the
 * switch states from `AppConfig` and shows the used storage read from the cached user-info JSON.
 * The do-not-disturb and chat-notice switches together drive the IM offline-push setting. Each
 * change to either switch enables push when chat notice is on and do-not-disturb is off, and
 * disables it when do-not-disturb turns on or chat notice turns off. Every server call shows the
 * shared progress dialog, and each of the three request callbacks dismisses it.
 */
package com.project.myrecord.UIPage;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.project.myrecord.R;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.Volley.WebHelper;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* 通用设置 页面*/
public class GeneralSettingAT extends BaseActivity{

    CheckBox checkbox_comment,checkbox_dont_disturb,checkbox_shisper,checkbox_sound_vibration;
    RelativeLayout rela_localfile,rela_usezone;
    TextView tv_usedcapacitytext;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_general_setting_at;
    }

    @Override
    protected void initiView() {
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("通用设置");

        checkbox_comment = (CheckBox) findViewById(R.id.checkbox_comment);
        checkbox_dont_disturb = (CheckBox) findViewById(R.id.checkbox_dont_disturb);
        checkbox_shisper = (CheckBox) findViewById(R.id.checkbox_shisper);
        checkbox_sound_vibration = (CheckBox) findViewById(R.id.checkbox_sound_vibration);
        rela_usezone = (RelativeLayout) findViewById(R.id.rela_usezone);
        rela_localfile = (RelativeLayout) findViewById(R.id.rela_localfile);
        tv_usedcapacitytext = (TextView) findViewById(R.id.tv_usedcapacitytext);

        checkbox_comment.setChecked(AppConfig.getSetting_comment_KEY(mContext));
        checkbox_dont_disturb.setChecked(AppConfig.getSetting_dont_disturb_KEY(mContext));
        checkbox_shisper.setChecked(AppConfig.getSetting_shisper_KEY(mContext));
        checkbox_sound_vibration.setChecked(AppConfig.getsetting_sound_vibration_KEY(mContext));

        // The cached info must hold a `"data"` object with `"UsedCapacityText"`, e.g. `"1.2G"` is
        // shown as `"已使用1.2G"`. If that is missing or not valid JSON, the exception is printed and
        // the text view keeps its layout text.
        String isLogin_str = AppConfig.getMyinfoKey(mContext);
        try {
            JSONObject json = new JSONObject(isLogin_str);
            JSONObject data_js = (JSONObject) json.get("data");
            String UsedCapacityText = data_js.getString("UsedCapacityText");
            tv_usedcapacitytext.setText("已使用"+UsedCapacityText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindData() {
        checkbox_comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The local flag is saved before the request is sent, so it stays changed even
                // when the server call fails and only the failure toast appears.
                AppConfig.setSetting_comment_KEY(mContext,b);//设置标志

                // The checked state goes to the server as `"1"` or `"0"` in `FieldValue`, under
                // field `CommentNotice`.
                if (b) {
                    SetGeneralInfo("CommentNotice","1");
                }else {
                    SetGeneralInfo("CommentNotice","0");
                }
            }
        });
        checkbox_dont_disturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppConfig.setSetting_dont_disturb_KEY(mContext,b);//设置标志

                // Turning do-not-disturb on disables offline push whatever the chat-notice switch
                // shows.
                if (b) {
                    TIMOfflinePushSettings mSettings = new TIMOfflinePushSettings();//离线消息设置类
                    //设置离线消息开关
                    mSettings.setEnabled(false);
                    TIMManager.getInstance().setOfflinePushSettings(mSettings);

                    SetGeneralInfo("DisturbMode","1");
                }else{
                    // Turning do-not-disturb off re-enables push only when chat notice is on.
                    // Otherwise the push setting is left as it is.
                    if (checkbox_shisper.isChecked()) {//提醒接收，同时也不是免打扰模式，就重新恢复。
                        TIMOfflinePushSettings mSettings = new TIMOfflinePushSettings();//离线消息设置类
                        //设置离线消息开关
                        mSettings.setEnabled(true);
                        TIMManager.getInstance().setOfflinePushSettings(mSettings);
                    }

                    SetGeneralInfo("DisturbMode","0");
                }
            }
        });
        checkbox_shisper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppConfig.setSetting_shisper_KEY(mContext,b);//设置标志
                if (b) {
                    // Turning chat notice on enables push only when do-not-disturb is off. The
                    // server is told `ChatNotice=1` either way.
                    if (!checkbox_dont_disturb.isChecked()) {//免打扰模式必须是 false免打扰才需要。

                        TIMOfflinePushSettings mSettings = new TIMOfflinePushSettings();//离线消息设置类
                        //设置离线消息开关
                        mSettings.setEnabled(true);
                        TIMManager.getInstance().setOfflinePushSettings(mSettings);
                    }

                    SetGeneralInfo("ChatNotice","1");
                } else {
                    // Turning chat notice off disables offline push whatever the do-not-disturb
                    // switch shows.
                    TIMOfflinePushSettings mSettings = new TIMOfflinePushSettings();//离线消息设置类
                    //设置离线消息开关
                    mSettings.setEnabled(false);
                    TIMManager.getInstance().setOfflinePushSettings(mSettings);

                    SetGeneralInfo("ChatNotice","0");//提醒接收和免打扰冲突
                }

            }
        });
        checkbox_sound_vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppConfig.setSetting_sound_vibration_KEY(mContext,b);//设置标志
                // Like the comment switch, this maps the state to `SoundShock` `"1"` or `"0"`. It
                // has no effect on offline push.
                if (b) {
                    SetGeneralInfo("SoundShock","1");
                } else {
                    SetGeneralInfo("SoundShock","0");
                }
            }
        });
        rela_usezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//使用年限
                Intent intent = new Intent(mContext,UserZoneAT.class);
                startActivity(intent);
            }
        });
        rela_localfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//本地文件
                Intent intent = new Intent(mContext,LocalSessionAT.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Shows the progress dialog, then posts `Method=SetGeneralInfo` with the user ID and the given
     * field name and value to `My.ashx`. Each switch change sends its own request, so rapid
     * toggling sends several.
     */
    public void SetGeneralInfo(String fieldname,String fieldvalue) {
        dialog.show();
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "SetGeneralInfo");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("FieldName", fieldname);
        map.put("FieldValue", fieldvalue);
        webHelper.RequestPostString("My.ashx", map);
    }


    @Override
    public void RequestFinish(String method, String msg) {
        // The reply body is not read here: any finished request only closes the dialog.
        dialog.dismiss();
    }

    @Override
    public void RequestFailed(String method, String msg) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void RequestError(String method, String msg) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
