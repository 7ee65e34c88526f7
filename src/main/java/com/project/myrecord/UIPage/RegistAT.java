/*
 * Runs a sign-up screen that collects a nickname, a mobile number, a password typed twice and an
 * SMS code, then registers the account through form-encoded POST calls made with WebHelper. A
 * send-code tap checks the number, asks the server for a code and locks itself behind a 90-second
 * countdown. A register tap runs validate() and, if every check passes, sends the Register
 * request. The server's answers come back through RequestFinish, which branches on the method
 * name. A successful Register stores the new account in AppConfig and then chains a GetMyInfo
 * call, whose answer decides whether the user lands on MainActivity or LoginAT.
 */
package com.project.myrecord.UIPage;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.project.myrecord.R;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.CommWidget.textPopwindow;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.VerificationCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the WebHelper callback target, because every request passes this activity to the
 * WebHelper constructor, so the Request* overrides below receive all replies for this screen.
 */
public class RegistAT extends BaseActivity {

    /**
     * The five inputs read by validate(), sendVacode(), Regist() and the Register branch of
     * RequestFinish, each time through getText().toString().trim() except where noted.
     */
    EditText edit_nickname, edit_loginname, edit_pwd, edit_pwd2, edit_vacode;
    TextView tv_return_login, tv_sendmessage, tv_tools_2, tv_tools_4;
    Button btn_regist;
    /**
     * Holds the countdown started by the send-code tap; it stays null until the first successful
     * number check, which is why onDestroy tests it before cancelling.
     */
    VerificationCountDownTimer verificationCountDownTimer;
    /**
     * Underline views paired one-to-one with the inputs in the order nickname, login name,
     * password, confirm password, code; focusListener paints exactly one of them blue.
     */
    View view_login_line1, view_login_line2, view_login_line3,view_login_line4, view_login_line5;

    /**
     * Only looks up views, and bindData dereferences every field set here, so this must have run
     * before bindData or the listener setup throws a NullPointerException.
     */
    @Override
    protected void initiView() {
        edit_nickname = (EditText) findViewById(R.id.edit_nickname);
        edit_loginname = (EditText) findViewById(R.id.edit_loginname);
        edit_pwd = (EditText) findViewById(R.id.edit_pwd);
        edit_pwd2 = (EditText) findViewById(R.id.edit_pwd2);
        edit_vacode = (EditText) findViewById(R.id.edit_vacode);
        tv_return_login = (TextView) findViewById(R.id.tv_return_login);
        btn_regist = (Button) findViewById(R.id.btn_regist);
        view_login_line1 = findViewById(R.id.view_login_line1);
        view_login_line2 = findViewById(R.id.view_login_line2);
        view_login_line3 = findViewById(R.id.view_login_line3);
        view_login_line4 = findViewById(R.id.view_login_line4);
        view_login_line5 = findViewById(R.id.view_login_line5);
        tv_sendmessage = (TextView) findViewById(R.id.tv_sendmessage);
        tv_tools_2 = (TextView) findViewById(R.id.tv_tools_2);
        tv_tools_4 = (TextView) findViewById(R.id.tv_tools_4);
    }

    // Highlights the underline of the focused input field
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        // Does not check hasFocus, so it repaints on both gain and loss; when focus moves between
        // two inputs, the gaining view's call runs last and leaves its own line blue.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Each case sets all five lines, so no earlier highlight survives. A view id outside
            // these five cases changes nothing and keeps the last highlight.
            switch (v.getId()) {
                case R.id.edit_loginname:
                    view_login_line1.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line2.setBackgroundColor(getResources().getColor(R.color.bluecontent_color));
                    view_login_line3.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line4.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line5.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    break;
                case R.id.edit_pwd:
                    view_login_line1.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line2.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line3.setBackgroundColor(getResources().getColor(R.color.bluecontent_color));
                    view_login_line4.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line5.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    break;
                case R.id.edit_pwd2:
                    view_login_line1.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line2.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line3.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line4.setBackgroundColor(getResources().getColor(R.color.bluecontent_color));
                    view_login_line5.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    break;
                case R.id.edit_vacode:
                    view_login_line1.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line2.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line3.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line4.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line5.setBackgroundColor(getResources().getColor(R.color.bluecontent_color));
                    break;
                case R.id.edit_nickname:
                    view_login_line1.setBackgroundColor(getResources().getColor(R.color.bluecontent_color));
                    view_login_line2.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line3.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line4.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    view_login_line5.setBackgroundColor(getResources().getColor(R.color.color_9c9c9c));
                    break;
            }
        }
    };

    /**
     * Wires every listener on the screen; it relies on the fields that initiView filled in.
     */
    @Override
    protected void bindData() {
        edit_nickname.setOnFocusChangeListener(focusListener);
        edit_loginname.setOnFocusChangeListener(focusListener);
        edit_pwd.setOnFocusChangeListener(focusListener);
        edit_pwd2.setOnFocusChangeListener(focusListener);
        edit_vacode.setOnFocusChangeListener(focusListener);
        // Closing this activity returns to whatever screen started it, with nothing saved.
        tv_return_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The phone number is checked here as well as in validate(), so a code cannot be requested
        // for a malformed number even before the rest of the form is filled in.
        tv_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is fired and the button locked in the same step, without waiting for
                // the reply, so a server error still costs the user the full 90-second wait.
                if (isMobileNO(edit_loginname.getText().toString().trim())) {
                    sendVacode();
                    tv_sendmessage.setTextColor(getResources().getColor(R.color.color_979797));
                    // While unclickable, this view cannot start a second timer, so the field above
                    // only ever refers to the one countdown that is running.
                    tv_sendmessage.setClickable(false);
                    // Configured for 90000 ms in 1000 ms steps, so the label counts down roughly
                    // once per second over about ninety ticks.
                    verificationCountDownTimer = new VerificationCountDownTimer(90000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division drops the milliseconds. For example, 45600 / 1000
                            // is 45, and the label shows "45s".
                            tv_sendmessage.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            // Restores the blue colour, the "send code" caption and clickability,
                            // undoing the three changes made when the countdown began.
                            tv_sendmessage.setTextColor(getResources().getColor(R.color.bluecontent_color));
                            tv_sendmessage.setText("发送验证码");
                            tv_sendmessage.setClickable(true);
                        }
                    };
                    verificationCountDownTimer.start();

                } else {
                    // Shown for an empty field as well, because isMobileNO returns false for the
                    // empty string.
                    Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Regist() is only reached when validate() returns true, so the Register request always
        // carries a non-empty nickname, a well-formed number, a matching password of at least six
        // characters and a code.
        btn_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    Regist();
                }
            }
        });
        // Builds the user agreement as an HTML fragment each time it is tapped and shows it in a
        // fresh popup; no title is set, so the popup keeps its own default heading.
        tv_tools_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is created on every tap instead of being reused, so repeated taps
                // each build their own window.
                textPopwindow textPopwindow = new textPopwindow(RegistAT.this);
                String content="<p ><font  color='black'> <b>今日记录用户协议</b></font></p>" +
                        "<p>欢迎您来到今日记录<br /><br />请您仔细阅读以下条款，" +
                        "当您注册成功，无论是进入今日记录，还是在今日记录上发布任何内容，都将被视作" +
                        "已无条件接受本声明所涉全部内容。</p><font  color='black'><b >使用规则</b></font><br /><br />" +
                        "1、用户注册成功后，该用户帐号和密码由用户负责保管；用户应当对以其用户帐号进行的所有" +
                        "活动和事件负法律责任。<br/>" +
                        "2、用户须对在今日记录的注册信息的真实性、合法性、有效性承担全部责任，" +
                        "用户不得冒充他人；不得利用他人的名义发布任何信息；不得恶意使用注册帐号导致" +
                        "其他用户误认； 任何机构或个人注册和使用的互联网用户账号名称，不得有下列情形：<br/>" +
                        "（一）违反宪法或法律法规规定的；<br/>" +
                        "（二）危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；<br/>" +
                        "（三）损害国家荣誉和利益的，损害公共利益的；<br/>" +
                        "（四）煽动民族仇恨、民族歧视，破坏民族团结的；<br/>" +
                        "（五）破坏国家宗教政策，宣扬邪教和封建迷信的；<br/>" +
                        "（六）散布谣言，扰乱社会秩序，破坏社会稳定的；<br/>" +
                        "（七）散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；<br/>" +
                        "（八）侮辱或者诽谤他人，侵害他人合法权益的；<br/>" +
                        "（九）含有法律、行政法规禁止的其他内容的。<br/><br/>" +
                        "关于用户名的管理<br/><br/>" +
                        "请勿以党和国家领导人或其他名人的真实姓名、字、号、艺名、笔名、头衔等注册和使用昵 称（如确为本人，需要提交相关证据并通过审核方可允许使用）；<br/><br/>" +
                        "请勿以国家组织机构或其他组织机构的名称等注册和使用昵称（如确为该机构，需要提交相关证据并通过审核方可允许使用）；<br/><br/>" +
                        "请勿注册和使用与其他网友相同、相仿的名字或昵称；<br/><br/>" +
                        "请勿注册和使用不文明、不健康的昵称；<br/><br/>" +
                        "请勿注册和使用易产生歧义、引起他人误解或带有各种奇形怪状符号的昵称。<br/><br/>" +
                        "用户以虚假信息骗取账号名称注册，或账号头像、简介等注册信息存在违法和不良信息的，今日记录将暂停或注销。<br/><br/>" +
                        "3、今日记录是一个信息分享及传播的平台。用户通过今日记录发表的信息为公开的信息，用户对任何信息的发表即认可该信息为公开的信息，并单独对此行为承担法律责任；任何用户不愿被其他第三人获知的信息都不应该在今日记录上进行发表。<br/><br/>" +
                        "4、用户承诺不得以任何方式利用今日记录直接或间接从事违反中国法律、以及社会公德的行为，今日记录有权对违反上述承诺的内容予以删除。<br/><br/>" +
                        "5、今日记录用户不得利用今日记录服务制作、上载、复制、发布、传播或者转载如下内容：<br/><br/>" +
                        "· 反对宪法所确定的基本原则的；<br/><br/>" +
                        "· 危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；<br/><br/>" +
                        "· 损害国家荣誉和利益的；<br/><br/>" +
                        "· 煽动民族仇恨、民族歧视，破坏民族团结的；<br/><br/>" +
                        "· 破坏国家宗教政策，宣扬邪教和封建迷信的；<br/><br/>" +
                        "· 散布谣言，扰乱社会秩序，破坏社会稳定的；<br/><br/>" +
                        "· 散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；<br/><br/>" +
                        "· 侮辱或者诽谤他人，侵害他人合法权益的；<br/><br/>" +
                        "· 含有法律、行政法规禁止的其他内容的信息。<br/><br/>" +
                        "6、今日记录有权对用户使用今日记录的情况进行审查和监督，如用户在使用今日记录时违反任何上述规定，" +
                        "今日记录有权要求用户改正或直接采取一切必要的措施（包括但不限于更改或删除用户张贴的内容、暂停或终止用户使用今日记录的权利）以减轻用户不当行为造成的影响。<br/><br/>" +
                        "<p><font  color='black'> <b>个人隐私</b></font></p>" +
                        "尊重用户个人隐私信息的私有性是今日记录的一贯原则，今日记录将通过技术手段、强化内部管理等办法充分保护用户的个人隐私信息，除法律或有法律赋予权限的政府部门要求或事先得到用户明确授权等原因外，今日记录保证不对外公开或向第三方透露用户个人隐私信息，或用户在使用服务时存储的非公开内容。<br/><br/>" +
                        "<p><font  color='black'> <b>侵权举报</b></font></p>" +
                        "1、处理原则<br/><br/>" +
                        "今日记录高度重视自由表达和企业正当权利的平衡。依照法律规定删除违法信息是今日记录的法定义务，今日记录亦未与任何中介机构合作开展此项业务。<br/>" +
                        "2、受理范围<br/><br/>" +
                        "受理今日记录内侵犯企业或个人合法权益的侵权举报，包括但不限于涉及个人隐私、造谣与诽谤、商业侵权。<br/><br/>" +
                        "涉及个人隐私：发布内容中直接涉及身份信息，如个人姓名、家庭住址、身份证号码、工作单位、私人电话等详细个人隐私；<br/><br/>" +
                        "造谣、诽谤：发布内容中指名道姓（包括自然人和企业）的直接谩骂、侮辱、虚构中伤、恶意诽谤等；<br/><br/>" +
                        "商业侵权：泄露企业商业机密及其他根据保密协议不能公开讨论的内容。<br/><br/>" +
                        "3、举报条件<br/><br/>" +
                        "如果个人或单位发现今日记录上存在侵犯自身合法权益的内容，请与今日记录取得联系（邮箱：report@mail.example）。为了保证问题能够及时有效地处理，请务必提交真实有效、完整清晰的材料，否则不予受理。请使用以下格式（包括各条款的序号）：<br/><br/>" +
                        "A、权利人对涉嫌侵权内容拥有商标权、著作权和/或其他依法可以行使权利的权属证明；如果举报人非权利人，请举报人提供代表企业进行举报的书面授权证明。<br/><br/>" +
                        "B、充分、明确地描述侵犯了权利人合法权益的内容，提供涉嫌侵权内容在今日记录上的具体页面地址，指明涉嫌侵权内容中的哪些内容侵犯了上述列明的权利人的合法权益；<br/><br/>" +
                        "C、权利人具体的联络信息，包括姓名、身份证或护照复印件（对自然人）、单位登记证明复印件（对单位）、通信地址、电话号码、传真和电子邮件；<br/><br/>" +
                        "D、在侵权举报中加入如下关于举报内容真实性的声明：<br/><br/>" +
                        "· 我本人为所举报内容的合法权利人；<br/><br/>" +
                        "· 我举报的发布在今日记录中的内容侵犯了本人相应的合法权益；<br/><br/>" +
                        "· 如果本侵权举报内容不完全属实，本人将承担由此产生的一切法律责任。<br/><br/>" +
                        "4、处理流程<br/><br/>" +
                        "出于网络社区的监督属性，并非所有申请都必须受理。今日记录自收到举报邮件七个工作日内处理完毕并给出回复。处理期间，不提供任何电话、邮件及其他方式的查询服务。<br/><br/>" +
                        "用户在今日记录中的商业行为引发的法律纠纷，由交易双方自行处理，与今日记录无关。<br/><br/>" +
                        "<p><font  color='black'> <b>服务终止及暂停</b></font></p>" +
                        "任何引起其他用户反感的行为，包括但不限于利用今日记录平台发布广告或是垃圾信息，利用消息骚扰其他用户等，今日记录可随时行使暂停、收回、删除帐号的权利。<br/><br/>" +
                        "<br/><p><font  color='black'> <b>免责申明</b></font></p>" +
                        "1、用户在今日记录发表的内容仅表明其个人的立场和观点，并不代表今日记录的立场或观点。作为内容的发表者，需自行对所发表内容负责，因所发表内容引发的一切纠纷，由该内容的发表者承担全部法律及连带责任。今日记录不承担任何法律及连带责任。<br/><br/>" +
                        "2、今日记录不保证网络服务一定能满足用户的要求，也不保证网络服务不会中断，对网络服务的及时性、安全性、准确性也都不作保证。<br/><br/>" +
                        "3、对于因不可抗力或今日记录不能控制的原因造成的网络服务中断或其它缺陷，今日记录不承担任何责任，但将尽力减少因此而给用户造成的损失和影响。<br/><br/>" +
                        "<br/><font width=100% text-align=right>示例工作室</font><br/>";

                // The string carries tags such as p, font, b and br, so the popup is expected to
                // render it as HTML, not as plain text.
                textPopwindow.setTv_content(content);
                // Centred on the screen; the anchor view only supplies the window token, and the
                // zero offsets keep it exactly centred.
                textPopwindow.showAtLocation(tv_tools_2, Gravity.CENTER, 0, 0);
            }
        });
        // Same pattern as the agreement link, but for the privacy policy, with an explicit title
        // set before the content.
        tv_tools_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textPopwindow textPopwindow = new textPopwindow(RegistAT.this);
                String content="今日记录隐私权政策<br/>" +
                        "<br/>提示条款<br/>" +
                        "<br/>示例工作室" +
                        "（以下简称“我们”）深知个人信息对您的重要性，并会尽力保护您的个人信息安全可靠，我们致力于维持您对我们的信任，恪守以下原则，" +
                        "保护您的个人信息："+
                        "权责一致原则，目的明确原则，选择同意原则，最少够用原则，确保安全原则，主体参与原则，公开透明原则等等。同时我们承诺，我们将按业界" +
                        "成熟的安全解决方案，采取相应的安全保护措施来保护您的个人信息。鉴此，我们制定本《今日记录隐私权政策》（下称“" +
                        "本政策 /本隐私权政策”）并提醒您："+
                        "<br/>" +
                        "<br/>本政策适用于今日记录产品或服务。" +
                        "<br/>" +
                        "<br/>需要特别说明的是，本政策不适用于其他第三方向您提供的服务，也不适用于今日记录中已另行独立设置隐私权政策的产品或服务。" +
                        "<br/>" +
                        "<br/>在使用今日记录各项产品或服务前，请您务必仔细阅读并透彻理解本政策，" +
                        "在确认充分理解并同意后使用相关产品或服务。一旦您开始使用今日记录产品服务，即表示您已充分理解并同意本政策。如对本政策内" +
                        "容有任何疑问、意见或建议，您可通过今日记录提供的各种联系方式与我们联系。<br/>" +
                        "<br/>本隐私权政策部分将帮助您了解以下内容：<br/>" +
                        "1、我们如何收集和使用您的个人信息<br/>" +
                        "2、我们如何共享、转让、公开披露您的个人信息<br/>" +
                        "3、我们如何保护您的个人信息<br/>" +
                        "4、您如何管理您的个人信息<br/>" +
                        "5、我们如何处理未成年人的个人信息<br/>" +
                        "6、您的个人信息如何在全球范围转移<br/>" +
                        "7、本隐私权政策如何更新<br/>" +
                        "8、如何联系我们<br/><br/>" +
                        "一、我们如何收集和使用您的个人信息<br/>" +
                        "个人信息是指以电子或者其他方式记录的能够单独或者与其他信息结合识别特定自然人身份或者反映特定自然人活动情况的各种信息，我们会出于本政策所述的以下目的，收集和使用您的个人信息：<br/>" +
                        "（一）帮助您成为我们的用户<br/>" +
                        "为完成创建账号，以便我们为您提供服务，您需要提供以下信息：您的昵称、头像、性别、手机号码，密码。<br/>" +
                        "您提供的上述信息将在您使用本服务期间持续授权我们使用。如果有注销账号时，我们将根据适用法律法规的要求尽快使其匿名或删除您的个人信息。<br/>" +
                        "（二）向您提供服务<br/>" +
                        "1、您向我们提供的信息<br/>" +
                        "您在注册账户或使用我们的服务时，向我们提供的相关个人信息，例如电话号码等；<br/>" +
                        "您通过我们的服务向其他方提供的共享信息，以及您使用我们的服务时所储存的信息。向今日记录提供该其他方的前述个人信息之前，您需确保您已经取得其授权同意。<br/>" +
                        "2、我们在您使用服务过程中收集的信息<br/>" +
                        "为向您提供更契合您需求的页面展示和搜索结果、了解产品适配性、识别账号异常状态，我们会收集关于您使用的服务以及使用方式的信息并将这些信息进行关联，这些信息包括：<br/>" +
                        "设备信息：我们会根据您在软件安装及使用中授予的具体权限，接收并记录您所使用的设备相关信息（例如设备型号、操作系统版本、设备设置、唯一设备标识符等软硬件特征信息）、设备所在位置相关信息。<br/>" +
                        "请注意，单独的设备信息、是无法识别特定自然人身份的信息。如果我们将这类非个人信息与其他信息结合用于识别特定自然人身份，或者将其与个人信息结合使用，则在结合使用期间，这类非个人信息将被视为个人信息，除取得您授权或法律法规另有规定外，我们会将该类个人信息做匿名化、去标识化处理。<br/>" +
                        "当您与我们联系时，我们可能会保存您的通信/通话记录和内容或您留下的联系方式等信息，以便与您联系或帮助您解决问题，或记录相关问题的处理方案及结果。<br/>" +
                        "（三）其他用途<br/>" +
                        "我们将信息用于本政策未载明的其他用途，或者将基于特定目的收集而来的信息用于其他目的时，会事先征求您的同意。<br/>" +
                        "（四）征得授权同意的例外<br/>" +
                        "根据相关法律法规规定，以下情形中收集您的个人信息无需征得您的授权同意：<br/>" +
                        "1、与国家安全、国防安全有关的；<br/>" +
                        "2、与公共安全、公共卫生、重大公共利益有关的；<br/>" +
                        "3、与犯罪侦查、起诉、审判和判决执行等有关的；<br/>" +
                        "4、出于维护个人信息主体或其他个人的生命、财产等重大合法权益但又很难得到您本人同意的；<br/>" +
                        "5、所收集的个人信息是您自行向社会公众公开的；<br/>" +
                        "6、从合法公开披露的信息中收集个人信息的，如合法的新闻报道、政府信息公开等渠道；<br/>" +
                        "7、根据您的要求签订合同所必需的；<br/>" +
                        "8、用于维护所提供的产品或服务的安全稳定运行所必需的，例如发现、处置产品或服务的故障；<br/>" +
                        "9、为合法的新闻报道所必需的；<br/>" +
                        "10、学术研究机构基于公共利益开展统计或学术研究所必要，且对外提供学术研究或描述的结果时，对结果中所包含的个人信息进行去标识化处理的；<br/>" +
                        "11、法律法规规定的其他情形。<br/>" +
                        "如我们停止运营今日记录产品或服务，我们将及时停止继续收集您个人信息的活动，将停止运营的通知以逐一送达或公告的形式通知您，对所持有的个人信息进行删除或匿名化处理。<br/>" +
                        "<br/>二、我们如何共享、转让、公开披露您的个人信息<br/>" +
                        "（一）共享<br/>" +
                        "我们不会与今日记录服务提供者以外的公司、组织和个人共享您的个人信息，但以下情况除外：<br/>" +
                        "1、在获取明确同意的情况下共享：获得您的明确同意后，我们会与其他方共享您的个人信息。<br/>" +
                        "2、在法定情形下的共享：我们可能会根据法律法规规定、诉讼争议解决需要，或按行政、司法机关依法提出的要求，对外共享您的个人信息。<br/>" +
                        "（二）转让<br/>" +
                        "我们不会将您的个人信息转让给任何公司、组织和个人，但以下情况除外：<br/>" +
                        "1、在获取明确同意的情况下转让：获得您的明确同意后，我们会向其他方转让您的个人信息；<br/>" +
                        "2、在涉及合并、收购或破产清算情形，或其他涉及合并、收购或破产清算情形时，如涉及到个人信息转让，我们会要求新的持有您个人信息的公司、组织继续受本政策的约束，否则我们将要求该公司、组织和个人重新向您征求授权同意。<br/>" +
                        "（三）公开披露<br/>" +
                        "我们仅会在以下情况下，公开披露您的个人信息：<br/>" +
                        "1、获得您明确同意或基于您的主动选择，我们可能会公开披露您的个人信息；<br/>" +
                        "2、如果我们确定您出现违反法律法规或严重违反今日记录相关协议规则的情况，或为保护今日记录用户或公众的人身财产安全免遭侵害，我们可能依据法律法规或今日记录相关协议规则征得您同意的情况下披露关于您的个人信息，包括相关违规行为以及今日记录已对您采取的措施。<br/>" +
                        "（四）共享、转让、公开披露个人信息时事先征得授权同意的例外<br/>" +
                        "以下情形中，共享、转让、公开披露您的个人信息无需事先征得您的授权同意：<br/>" +
                        "1、与国家安全、国防安全有关的；<br/>" +
                        "2、与公共安全、公共卫生、重大公共利益有关的；<br/>" +
                        "3、与犯罪侦查、起诉、审判和判决执行等有关的；<br/>" +
                        "4、出于维护您或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；<br/>" +
                        "5、您自行向社会公众公开的个人信息；<br/>" +
                        "6、从合法公开披露的信息中收集个人信息的，如合法的新闻报道、政府信息公开等渠道。<br/>" +
                        "根据法律规定，共享、转让经去标识化处理的个人信息，且确保数据接收方无法复原并重新识别个人信息主体的，不属于个人信息的对外共享、转让及公开披露行为，对此类数据的保存及处理将无需另行向您通知并征得您的同意。<br/>" +
                        "<br/>三、我们如何保护您的个人信息安全<br/>" +
                        "（一）我们已采取符合业界通用解决方案、合理可行的安全防护措施保护您提供的个人信息安全，防止个人信息遭到未经授权访问、公开披露、使用、修改、损坏或丢失。我们会使用加密技术提高个人信息的安全性；我们会使用受信赖的保护机制防止个人信息遭到恶意攻击；我们会部署访问控制机制，尽力确保只有授权人员才可访问个人信息；以及我们会举办安全和隐私保护培训课程，加强员工对于保护个人信息重要性的认识。<br/>" +
                        "（二）我们会采取合理可行的措施，尽力避免收集无关的个人信息。我们只会在达成本政策所述目的所需的期限内保留您的个人信息，除非需要延长保留期或受到法律的允许。<br/>" +
                        "如您发现自己的个人信息尤其是您的账户或密码发生泄露，请您立即联络今日记录客服，以便我们根据您的申请采取相应措施。<br/>" +
                        "请注意，您在使用我们服务时自愿共享甚至公开分享的信息，可能会涉及您或他人的个人信息甚至个人敏感信息，如您在发布记录或者聊天信息等公众场合选择上传包含个人信息的图片。请您更加谨慎地考虑，是否在使用我们的服务时共享甚至公开分享相关信息。<br/>" +
                        "请使用复杂密码，协助我们保证您的账号安全。我们将尽力保障您发送给我们的任何信息的安全性。<br/>" +
                        "同时，我们还将按照监管部门要求，上报个人信息安全事件的处置情况。<br/>" +
                        "<br/>四、您如何管理您的个人信息<br/>" +
                        "您可以通过以下方式访问及管理您的个人信息：<br/>" +
                        "（一）访问您的个人信息<br/>" +
                        "您有权访问您的个人信息，法律法规规定的例外情况除外。您可以通过以下方式自行访问您的个人信息：<br/>" +
                        "帐号信息——如果您希望访问或编辑手机、更改您的密码等，您可以通过登录账号通过“我的”-“绑定手机”，“修改密码”执行此类操作。<br/>" +
                        "个人资料——如果您希望访问或编辑您个人资料中的昵称、头像等其他资料等，您可以通过登录账户通过“我的”-“我的头像”执行此类操作。<br/>" +
                        "如果您无法通过上述路径访问该等个人信息，您可以随时通过今日记录客服与我们取得联系。我们将在30天内回复您的访问请求。<br/>" +
                        "对于您在使用我们的产品或服务过程中产生的其他个人信息，我们将根据本条“（五）响应您的上述请求”中的相关安排向您提供。<br/>" +
                        "（二）更正或补充您的个人信息<br/>" +
                        "当您发现我们处理的关于您的个人信息有错误时，您有权要求我们做出更正或补充。您可以通过本条“（一）访问您的个人信息”中列明的方式提出更正或补充申请。<br/>" +
                        "（三）删除您的个人信息<br/>" +
                        "您可以通过本条“（一）访问您的个人信息”中列明的方式删除您的部分个人信息。<br/>" +
                        "在以下情形中，您可以向我们提出删除个人信息的请求：<br/>" +
                        "1、如果我们处理个人信息的行为违反法律法规；<br/>" +
                        "2、如果我们收集、使用您的个人信息，却未征得您的明确同意；<br/>" +
                        "3、如果我们处理个人信息的行为严重违反了与您的约定；<br/>" +
                        "4、如果您不再使用我们的产品或服务，或您主动注销了账号；<br/>" +
                        "5、如果我们永久不再为您提供产品或服务。<br/>" +
                        "若我们决定响应您的删除请求，我们还将同时尽可能通知从我们处获得您的个人信息的主体，要求其及时删除，除非法律法规另有规定，或这些主体获得您的独立授权。<br/>" +
                        "当您从我们的服务中删除信息后，我们可能不会立即从备份系统中删除相应的信息，但会在备份更新时删除这些信息。<br/>" +
                        "（四）约束信息系统自动决策<br/>" +
                        "在某些业务功能中，我们可能仅依据信息系统、算法等在内的非人工自动决策机制做出决定。如果这些决定显著影响您的合法权益，您有权要求我们做出解释，我们也将在不侵害今日记录商业秘密或其他用户权益、社会公共利益的前提下提供申诉方法。<br/>" +
                        "（五）响应您的上述请求<br/>" +
                        "为保障安全，您可能需要提供书面请求，或以其他方式证明您的身份。我们可能会先要求您验证自己的身份，然后再处理您的请求。<br/>" +
                        "我们将在30天内做出答复。如您不满意，还可以通过今日记录客服发起投诉。<br/>" +
                        "对于您合理的请求，我们原则上不收取费用，但对多次重复、超出合理限度的请求，我们将视情收取一定成本费用。对于那些无端重复、需要过多技术手段（例如，需要开发新系统或从根本上改变现行惯例）、给他人合法权益带来风险或者非常不切实际的请求，我们可能会予以拒绝。<br/>" +
                        "在以下情形中，按照法律法规要求，我们将无法响应您的请求：<br/>" +
                        "1、与国家安全、国防安全有关的；<br/>" +
                        "2、与公共安全、公共卫生、重大公共利益有关的；<br/>" +
                        "3、与犯罪侦查、起诉、审判和执行判决等有关的；<br/>" +
                        "4、有充分证据表明个人信息主体存在主观恶意或滥用权利的；<br/>" +
                        "5、响应您的请求将导致您或其他个人、组织的合法权益受到严重损害的；<br/>" +
                        "6、涉及商业秘密的。<br/>" +
                        "<br/>五、我们如何处理未成年人的个人信息<br/>" +
                        "如果没有父母或监护人的同意，未成年人不得创建自己的用户账户。如您为未成年人的，建议您请您的父母或监护人仔细阅读本隐私权政策，并在征得您的父母或监护人同意的前提下使用我们的服务或向我们提供信息。<br/>" +
                        "对于经父母或监护人同意使用我们的产品或服务而收集未成年人个人信息的情况，我们只会在法律法规允许、父母或监护人明确同意或者保护未成年人所必要的情况下使用、共享、转让或披露此信息。<br/>" +
                        "<br/>六、您的个人信息如何在全球范围转移<br/>" +
                        "我们在中华人民共和国境内运营中收集和产生的个人信息，存储在中国境内，以下情形除外：<br/>" +
                        "1、法律法规有明确规定；<br/>" +
                        "2、获得您的明确授权；<br/>" +
                        "3、您通过互联网进行跨境直播/发布动态等个人主动行为。<br/>" +
                        "针对以上情形，我们会确保依据本隐私权政策对您的个人信息提供足够的保护。<br/>" +
                        "<br/>七、本隐私权政策如何更新<br/>" +
                        "我们的隐私权政策可能变更。<br/>" +
                        "未经您明确同意，我们不会限制您按照本隐私权政策所应享有的权利。对于重大变更，我们会提供显著的通知（包括我们会通过客服发送系统消息的方式进行通知甚至向您提供弹窗提示）。<br/>" +
                        "本政策所指的重大变更包括但不限于：<br/>" +
                        "1、我们的服务模式发生重大变化。如处理个人信息的目的、处理的个人信息类型、个人信息的使用方式等；<br/>" +
                        "2、我们在控制权等方面发生重大变化。如并购重组等引起的所有者变更等；<br/>" +
                        "3、个人信息共享、转让或公开披露的主要对象发生变化；<br/>" +
                        "4、您参与个人信息处理方面的权利及其行使方式发生重大变化；<br/>" +
                        "5、我们负责处理个人信息安全的责任部门、联络方式及投诉渠道发生变化时；<br/>" +
                        "6、个人信息安全影响评估报告表明存在高风险时。<br/>" +
                        "<br/>八、如何联系我们<br/>" +
                        "您可以通过以下方式与我们联系，我们将在30天内回复您的请求：<br/>" +
                        "1、如对本政策内容有任何疑问、意见或建议，您可通过今日记录客服及今日记录手机APP中“我的”-“意见反馈”与我们联系；<br/>" +
                        "2、如发现个人信息可能被泄露，您可以发邮件至report@mail.example投诉举报；<br/>" +
                        "<br/>如果您对我们的回复不满意，特别是您认为我们的个人信息处理行为损害了您的合法权益，您还可以通过向被告住所地有管辖权的法院提起诉讼来寻求解决方案。<br/><br/>" +
                        "示例工作室<br/>";
                // The title is set before showAtLocation so the popup is already complete when it
                // appears.
                textPopwindow.setTv_title("隐私权政策");
                textPopwindow.setTv_content(content);
                textPopwindow.showAtLocation(tv_tools_4, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast and
     * returning false. Inputs are trimmed first, so a nickname of only spaces counts as empty.
     */
    boolean validate() {
        String nickname = edit_nickname.getText().toString().trim();
        String loginname = edit_loginname.getText().toString().trim();
        String loginpwd = edit_pwd.getText().toString().trim();
        String loginpwd2 = edit_pwd2.getText().toString().trim();
        String vacode = edit_vacode.getText().toString().trim();
        if (nickname.equals("")) {
            Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (nickname.length() > 15) {
            Toast.makeText(mContext, "昵称长度不能超过15个字符", Toast.LENGTH_SHORT).show();
            return false;
        } else if (loginname.equals("")) {
            Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return false;

        } else if (!isMobileNO(loginname)) {
            Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return false;

        } else if (loginpwd.equals("")) {
            Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;

        } else if (loginpwd.length() < 6) {
            Toast.makeText(mContext, "密码不能小于6位", Toast.LENGTH_SHORT).show();
            return false;

        } else if (loginpwd2.equals("")) {
            Toast.makeText(mContext, "确认密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!loginpwd2.equals(loginpwd)) {
            Toast.makeText(mContext, "确认密码和原密码不一样", Toast.LENGTH_SHORT).show();
            return false;

        } else if (vacode.equals("")) {
            Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Static and free of instance state, so it can be called from other classes as well as from
     * the send-code listener and validate().
     */
    public static boolean isMobileNO(String mobiles) {
        // An empty string would fail the regex anyway; this simply returns early.
        if ("".equals(mobiles)) {
            return false;
        }
        // Needs exactly 11 digits: a listed three-digit prefix followed by eight more. For
        // example, "13812345678" matches 13[0-9]. "17212345678" fails because 2 is not in
        // [0135678], and "15412345678" fails because 15 excludes 4.
        String regex = "^((13[0-9])|(14[5769])|(16[0-9])|(19[0-9])|(15[0-35-9])|(18[0-9])|(17[0135678]))\\d{8}$";
        return mobiles.matches(regex);
    }

    /***
     * 发送验证码
     */
    void sendVacode() {

        // A new helper is built for each call, with this activity as the callback, so the reply
        // arrives in RequestFinish under the name "SendSecurityCode".
        WebHelper webHelper = new WebHelper(mContext, this);

        Map<String, String> map = new HashMap<String, String>();
        map.put("Method", "SendSecurityCode");
        map.put("Phone", edit_loginname.getText().toString().trim());//telephone
        // Per the inline note, module 2 marks the code as one for registration.
        map.put("Module", "2");//2：注册
        webHelper.RequestPostString("Public.ashx", map);
    }

    /**
     * Sends the registration form to Login.ashx; the reply is handled by the "Register" branch of
     * RequestFinish.
     */
    void Regist() {
        WebHelper webHelper = new WebHelper(mContext, this);

        Map<String, String> map = new HashMap<String, String>();
        // The Method value is the name RequestFinish later compares against, so renaming it here
        // also requires changing the matching branch.
        map.put("Method", "Register");
        map.put("Phone", edit_loginname.getText().toString().trim());//telephone
        map.put("UserName", edit_nickname.getText().toString().trim());
        map.put("Password", edit_pwd.getText().toString().trim());
        map.put("SecurityCode", edit_vacode.getText().toString());
        // Posts to Login.ashx, unlike the code request, which goes to Public.ashx.
        webHelper.RequestPostString("Login.ashx", map);
    }

    @Override
    public void RequestError(String methodName, String tag) {

    }

    @Override
    public void RequestFailed(String methodName, String tag) {

    }

    /**
     * Dispatches on the method name, which matches the "Method" value each request put in its map;
     * tag holds the raw JSON reply text. A name that matches no branch is ignored.
     */
    @Override
    public void RequestFinish(String methodName, String tag) {
        if (methodName.equals("SendSecurityCode")) {
            try {
                JSONObject jsonObject = new JSONObject(tag);
                int code = jsonObject.getInt("code");
                // A code of 0 shows nothing, because the countdown already signals that a code was
                // sent; any other code shows the server's msg.
                if (code != 0) {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // A reply that is not valid JSON, or lacks code or msg, is only logged, and the
                // user sees no message.
                e.printStackTrace();
            }
        } else if (methodName.equals("Register")) {
            // This catch takes any Exception, so malformed JSON, a missing field or a data value
            // that is not an object all end in the same generic "operation failed" toast.
            try {
                JSONObject jsonObject = new JSONObject(tag);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
                    // The cast throws ClassCastException if data is not a JSON object, which the
                    // broad catch below turns into the failure toast.
                    JSONObject obj = (JSONObject) jsonObject.get("data");
                    String UserID = obj.getString("UserID");
                    // Saves the user id, phone, password and UserSig in that order. LoginIM below
                    // reads the id back through AppConfig.getUserid, so setUserid must run first.
                    AppConfig.setUserid(mContext, UserID);
                    AppConfig.setUserphone(mContext, edit_loginname.getText().toString().trim());
                    AppConfig.setPwd(mContext, edit_pwd.getText().toString().trim());
                    String UserSig = obj.getString("UserSig");
                    AppConfig.setUserSig(mContext, UserSig);
                    // Chains the profile request. The activity stays open until the GetMyInfo
                    // reply arrives and decides where to go next.
                    getMyifo(UserID);
                    // Runs straight after getMyifo is fired, without waiting for its reply, using
                    // the id just stored.
                    AppConfig.LoginIM(mContext, AppConfig.getUserid(mContext));
                } else {
                    String msg = jsonObject.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Also catches exceptions thrown by the AppConfig calls, so even a partial save
                // can end in this toast.
                Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
            }

        } else if (methodName.equals("GetMyInfo")) {
            // Whatever the outcome, this branch leaves the screen: success goes to MainActivity,
            // while a non-zero code or any exception goes to LoginAT.
            try {
                JSONObject jsonObject = new JSONObject(tag);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // Stores the whole raw reply string, not just its data part, under the profile
                    // key.
                    AppConfig.setMyinfoKey(mContext, tag.toString());
                    startActivity(new Intent(mContext, MainActivity.class));
                    finish();
                } else {
                    // The account is already registered at this point, so sending the user to the
                    // login screen lets them sign in normally.
                    startActivity(new Intent(mContext, LoginAT.class));
                    finish();
                }

            } catch (Exception e) {
                // Same route as a non-zero code, so an unreadable profile reply never leaves the
                // user stuck on the registration form.
                startActivity(new Intent(mContext, LoginAT.class));
                finish();
            }
        }
    }

    /**
     * Asks My.ashx for the new user's profile by id; it is called only after a successful Register
     * reply.
     */
    private void getMyifo(String UserID) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("Method", "GetMyInfo");
        map.put("UserID", UserID);
        webHelper.RequestPostString("My.ashx", map);
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_regist_at;
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown when the activity is destroyed, so its onTick and onFinish
        // callbacks do not keep updating the label afterwards.
        super.onDestroy();
        // The timer is null if the send-code button was never used successfully, hence the check.
        if (verificationCountDownTimer != null) {
            verificationCountDownTimer.cancel();
        }
    }
}
