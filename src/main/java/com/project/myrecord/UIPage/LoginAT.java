/*
 * Runs a login screen that signs in either with a password or with an SMS security code, switching
 * between the two through the shared loginType field. bindData wires the views: the login button
 * checks the phone and secret fields, then posts an AppLogin request to Login.ashx, and the
 * send-code link posts SendSecurityCode and starts a 90-second lockout. RequestFinish handles
 * every reply. A successful login saves the user id, phone, signature and password through
 * AppConfig, requests GetMyInfo and calls AppConfig.LoginIM. The GetMyInfo reply stores the
 * profile and notification settings, then opens MainActivity and closes this screen.
 */
package com.project.myrecord.UIPage;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.project.myrecord.R;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.VerificationCountDownTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAT extends BaseActivity {

  
    EditText edit_loginname;
    /**
     * Underline under the phone field; it and view_login_line2 are recolored together so only the
     * focused field's line shows blue.
     */
    View    view_login_line;
    EditText edit_password;
    View view_login_line2;
    Button btn_login,btn_change_logintype;
    TextView tv_regist,tv_sendmessage,tv_login_tools;


    //登录类型，默认为密码登录；login_message为短信快捷  login_pass 为密码登录
    String loginType="login_pass";

    /**
     * Stays null until a code is first requested, which is why onDestroy checks it before
     * cancelling.
     */
    VerificationCountDownTimer verificationCountDownTimer;

    @Override
    protected void initiView() {

        edit_loginname= (EditText)findViewById(R.id.edit_loginname);
        view_login_line=findViewById(R.id.view_login_line);
        edit_password= (EditText)findViewById(R.id.edit_password);
        view_login_line2=findViewById(R.id.view_login_line2);
        btn_login= (Button)findViewById(R.id.btn_login);
        btn_change_logintype= (Button)findViewById(R.id.btn_change_logintype);

        tv_regist= (TextView)findViewById(R.id.tv_regist);
        tv_sendmessage= (TextView)findViewById(R.id.tv_sendmessage);
        tv_login_tools= (TextView)findViewById(R.id.tv_login_tools);

        //默认填入上次登录的手机号
        edit_loginname.setText(AppConfig.getUserphone(mContext));

    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_login_at;
    }


    @Override
    protected void bindData() {

        // Focusing either field turns its own underline blue and the other one gray; losing focus
        // changes nothing, since the other field's listener does the swap.
        edit_loginname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    view_login_line.setBackgroundColor(getResources().getColor(R.color.bluecontent_color));
                    view_login_line2.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                }
            }
        });

        edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    view_login_line2.setBackgroundColor(getResources().getColor(R.color.bluecontent_color));
                    view_login_line.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                }
            }
        });


        // Flips loginType and reuses edit_password for whichever secret the new mode needs, so the
        // send-code link is shown only in SMS mode.
        btn_change_logintype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginType.equals("login_pass")){
                    loginType="login_message";
                    btn_change_logintype.setText("账号密码登录");
                    edit_password.setHint("请输入验证码");
                    // Cleared on every switch, so text typed for one mode is never submitted as
                    // the other kind of secret.
                    edit_password.setText("");
                    // Gives a numeric keyboard for the code; the password branch restores masked
                    // text by combining the text class with the password variation.
                    edit_password.setInputType(InputType.TYPE_CLASS_NUMBER);
                    tv_sendmessage.setVisibility(View.VISIBLE);
                    tv_login_tools.setText("短信快捷登录");
                }else{

                    loginType="login_pass";
                    btn_change_logintype.setText("短信快捷登录");
                    tv_sendmessage.setVisibility(View.GONE);
                    tv_login_tools.setText("账号密码登录");
                    edit_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    edit_password.setHint("请输入密码");
                    edit_password.setText("");
                }
            }
        });

        tv_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  myintent=new Intent(mContext, RegistAT.class);
                startActivity(myintent);
            }
        });
        tv_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone is rejected explicitly because isNumeric alone would accept an
                // empty string.
                if(edit_loginname.getText().toString().trim().equals("") ||!isNumeric(edit_loginname.getText().toString().trim())){
                    Toast.makeText(mContext,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                }else{
                    sendVacode();
                    // Greyed and made unclickable first, so repeated taps cannot send more codes
                    // while the countdown runs.
                    tv_sendmessage.setTextColor(getResources().getColor(R.color.color_979797));
                    tv_sendmessage.setClickable(false);
                    // Counts down 90000 ms in 1000 ms steps; onFinish re-enables the link and
                    // restores its label.
                    verificationCountDownTimer = new VerificationCountDownTimer(90000, 1000) {
                        @Override
                        public void onTick(long milliSeconds) {
                            // Integer division drops the fraction, e.g. 45300 ms left shows "45s".
                            tv_sendmessage.setText(milliSeconds/1000+"s");
                        }

                        @Override
                        public void onFinish() {
                            tv_sendmessage.setTextColor(getResources().getColor(R.color.bluecontent_color));
                            tv_sendmessage.setText("发送验证码");
                            tv_sendmessage.setClickable(true);
                        }
                    };
                    verificationCountDownTimer.start();
                }

            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: phone empty, then phone not all digits, then an empty
                // secret, whose message depends on loginType.
                if(edit_loginname.getText().toString().trim().equals("")){
                    Toast.makeText(mContext,"请输入手机号码",Toast.LENGTH_SHORT).show();
                }else if(!isNumeric(edit_loginname.getText().toString().trim())){
                    Toast.makeText(mContext,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                } else{
                    String passdata="密码不能为空";
                    if(loginType.equals("login_pass")){
                        passdata="密码不能为空";
                    }else{
                        passdata="请输入验证码";
                    }
                    if( edit_password.getText().toString().trim().equals("")){
                        Toast.makeText(mContext,passdata,Toast.LENGTH_SHORT).show();
                    }else{
                        WebHelper loginaip = new WebHelper(mContext, LoginAT.this);
                        Map<String, String> logins = new HashMap<String, String>();
                        logins.put("Method", "AppLogin");
                        logins.put("Phone",edit_loginname.getText().toString().trim());
                        // LoginType "1" sends the field as Password and "2" sends it as
                        // SecurityCode; exactly one of the two keys is added.
                        String logintypedata="1";
                        if(loginType.equals("login_pass")){
                            logintypedata="1";
                            logins.put("Password", edit_password.getText().toString().trim());
                        }else{
                            logintypedata="2";
                            logins.put("SecurityCode", edit_password.getText().toString().trim());
                        }
                        logins.put("LoginType", logintypedata);

                        // The progress dialog stays up until RequestFinish, RequestFailed or
                        // RequestError dismisses it.
                        dialog.setTxtTitle("正在登录");
                        dialog.show();
                        loginaip.RequestPostString("Login.ashx", logins);
                    }
                }

            }
        });
    }


    @Override
    public void RequestFinish(String requestCode, String result) {
        // requestCode is compared against the same strings sent as the Method parameter in each
        // request.
        if(requestCode.equals("AppLogin")){
            try {
                JSONObject json = new JSONObject(result);
                int code=json.getInt("code");
                if(code==0){
                    //登录成功
                    JSONObject date= (JSONObject)json.get("data");
                    //返回了密码时保存返回的密码，否则保存输入框中的内容
                    if(date.has("Password")){
                        //密码
                        String registpwd=date.getString("Password");
                        //登陆成功返回userid，保存userid
                        String userid=date.getString("UserID");
                        String usersig=date.getString("UserSig");
                        AppConfig.setUserid(mContext,userid);
                        //保存登录记录字段
                        AppConfig.setUserphone(mContext,edit_loginname.getText().toString().trim());
                        AppConfig.setUserSig(mContext,usersig);
                        AppConfig.setPwd(mContext,registpwd);
                    }else{
                        // With no Password in the reply, the typed field is stored as the
                        // password, so in SMS mode this is the code that was entered.
                        String userid=date.getString("UserID");
                        AppConfig.setUserid(mContext,userid);
                        //保存登录记录字段
                        AppConfig.setUserphone(mContext,edit_loginname.getText().toString().trim());
                        AppConfig.setPwd(mContext,edit_password.getText().toString().trim());
                        String usersig=date.getString("UserSig");
                        AppConfig.setUserSig(mContext,usersig);
                    }
                    //获取个人信息，腾讯IM 登录
                    getMyifo(date.getString("UserID"));
                    // Reads the user id back from AppConfig, which both branches above have just
                    // written.
                    AppConfig.LoginIM(mContext,AppConfig.getUserid(mContext));
                }else{
                    // A non-zero code shows the server's msg and leaves the user on this screen.
                    Toast.makeText(mContext,json.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the dialog is still dismissed at the end of
                // the method.
                e.printStackTrace();
            }
        }else if(requestCode.equals("GetMyInfo")){
            try {
                JSONObject json = new JSONObject(result);
                int code=json.getInt("code");
                if(code==0){
                    //登录成功保存resule,界面需要用到
                    AppConfig.setMyinfoKey(mContext,result.toString());
                    JSONObject date= (JSONObject)json.get("data");

                    //设置
                    AppConfig.setSetting_dont_disturb_KEY(mContext,date.getString("DisturbMode").equals("1")?true:false);
                    AppConfig.setSetting_shisper_KEY(mContext,date.getString("ChatNotice").equals("1")?true:false);
                    AppConfig.setSetting_comment_KEY(mContext,date.getString("CommentNotice").equals("1")?true:false);
                    AppConfig.setSetting_sound_vibration_KEY(mContext,date.getString("SoundShock").equals("1")?true:false);
                    startActivity(new Intent(mContext,MainActivity.class));
                    finish();
                }else{
                    // A failed profile fetch reopens a fresh login screen and closes this one.
                    startActivity(new Intent(mContext,LoginAT.class));
                    finish();
                }
            } catch (Exception e) {
                Toast.makeText(mContext,"操作失败",Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }else if(requestCode.equals("SendSecurityCode")){
            try {
                JSONObject json = new JSONObject(result);
                int code=json.getInt("code");
                // Success needs no action here because the countdown has already started on the
                // click.
                if(code==0){
                }else{
                    Toast.makeText(mContext,json.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after every branch, so the dialog also closes for request codes that match none of
        // them.
        dialog.dismiss();
    }

    @Override
    public void RequestFailed(String requestCode, String result) {
        // Any failed or errored request, whatever its code, shows the same generic message.
        Toast.makeText(mContext,"操作失败",Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void RequestError(String requestCode, String result) {
        Toast.makeText(mContext,"操作失败",Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown if one was started, so its callbacks no longer update this screen's
        // views.
        if(verificationCountDownTimer!=null){
            verificationCountDownTimer.cancel();
        }
    }

    /**
     * Fires the second request in the login chain; its reply reaches RequestFinish under
     * GetMyInfo.
     */
    private void getMyifo(String userid) {
        WebHelper myifo = new WebHelper(mContext, this);
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("Method", "GetMyInfo");
        infos.put("UserID", userid);
        myifo.RequestPostString("My.ashx", infos);
    }

    /**
     * Returns false for an empty string, otherwise requires 11 digits whose first three match one
     * of the listed prefixes, e.g. "13812345678" matches 13[0-9] followed by eight digits.
     */
    public static boolean isMobileNO(String mobiles) {
        if ("".equals(mobiles)) {
            return false;
        }

        String telRegex = "^((13[0-9])|(14[0-9])|(15[^4])|(18[0-9])|(17[0,1,3,5,6,7,8]))\\d{8}$";

        return mobiles.matches(telRegex);
    }

    /**
     * [0-9]* accepts any run of digits of any length, including none, so "12" passes and "138
     * 1234" fails.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }
    //获取验证码
    void sendVacode(){
        // Module "1" marks the code as requested for login; the phone is read from the field at
        // call time.
        WebHelper deleteAppTopicC = new WebHelper(mContext,this) ;
        Map<String, String> deleteAppTopic = new HashMap<String, String>();
        deleteAppTopic.put("Method", "SendSecurityCode");
        deleteAppTopic.put("Phone", edit_loginname.getText().toString().trim());
        deleteAppTopic.put("Module", "1");//登录为1
        deleteAppTopicC.RequestPostString("Public.ashx",deleteAppTopic);
    }
}
