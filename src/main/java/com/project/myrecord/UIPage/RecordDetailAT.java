/*
 * Shows one record loaded from the server by the id in the launching intent, and lets the viewer
 * act on it. getRecordDetail posts the request, RequestFinish parses the reply into a RecordMod
 * with its file list and video-cover details, and InitData fills the author row, text, photo grid,
 * voice clip, video cover, file rows and counters, binding click handlers that capture that
 * RecordMod. Following and collecting post their own requests through inline listeners and update
 * the captured model and views in place. A share whose report comes back with code 0, or a report
 * or comment screen returning result 1, reloads the whole record instead. Voice playback keeps one
 * MediaPlayer, the playing position and its icon in fields shared across playVoice calls, and the
 * player is released in onDestroy.
 */
package com.project.myrecord.UIPage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.project.myrecord.ClassMod.DetailMod;
import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.chat.ChatActivity;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.frame.CommWidget.SquareLayout;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.EmojiImageUtils;
import com.project.myrecord.unitls.PublicUnitls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetailAT extends BaseActivity {

    /**
     * Number of lines the record text collapses to when it runs longer; the pre-draw check and the
     * expand toggle both use it, so changing it moves the cut-off and the collapsed height
     * together.
     */
    private final int MAX_LINE_COUNT = 5;
    /**
     * The link row is shown only when the record has a non-empty link, while InitData always makes
     * the text row visible.
     */
    LinearLayout line_link, line_text;

    /**
     * Author header; the send-message and follow buttons are hidden when the viewer is the
     * record's own author.
     */
    RoundImageView img_headicon;
    TextView tv_username, tv_group, tv_from_msg;
    Button btn_sendmsg, btn_follow;

    TextView tv_record_text, tv_record_all;

    LinearLayout line_voice;
    RelativeLayout rela_voice_paly;
    ImageView img_voice;
    TextView tv_voice;

    RelativeLayout line_video;
    NetworkImageView img_video;
    ImageView img_on_off;
    /**
     * Animation of the voice icon last started; playVoice reassigns it on every start, and the
     * completion listeners stop whichever animation it holds at that moment.
     */
    AnimationDrawable voice_paly_drawable;
    /**
     * Icon of the clip last started, kept so that switching to another position can stop and reset
     * the old icon.
     */
    ImageView imgview;

    LinearLayout line_files;
    RelativeLayout rela_file1, rela_file2, rela_file3;
    ImageView img_file_type1, img_file_type2, img_file_type3;
    TextView tv_filename1, tv_typeandsize1, tv_filename2, tv_typeandsize2, tv_filename3, tv_typeandsize3;

    /**
     * Nine photo cells filled in order from the semicolon-separated photo string; each square
     * wraps the image with the same number, and cell n shows photos[n-1].
     */
    SquareLayout square_1, square_2, square_3, square_4, square_5, square_6, square_7, square_8, square_9;
    NetworkImageView img_1, img_2, img_3, img_4, img_5, img_6, img_7, img_8, img_9;

    /**
     * The report and comment labels share behaviour with their icons, while collection is toggled
     * only through its icon and sharing only through the share icon.
     */
    TextView tv_report, tv_comments, tv_share, tv_collection;
    ImageView img_collection, img_share, img_comments, img_report;

    /**
     * Voice player; null until the first play, then replaced on each fresh start and released when
     * the activity is destroyed.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Position of the clip last started, or -1 before any play; playVoice branches on it. The only
     * call in this activity passes 0, so after the first tap it stays 0.
     */
    public int nowPalyPostion = -1;

    @Override
    protected int setContentViewId() {

        return R.layout.activity_record_detail_at;
    }

    @Override
    protected void initiView() {

        // Record id to load; null if the launching intent lacks the extra, in which case that null
        // is what goes into the request map as RecordID.
        recordid = getIntent().getStringExtra("modid");

        // The title bar is built here with a fixed title string.
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("\u67e5\u770b\u8bb0\u5f55");

        // View lookups only; nothing is shown or bound until InitData runs with a loaded record,
        // so every field below must be assigned before the first reply is handled.
        line_link = (LinearLayout) findViewById(R.id.line_link);
        line_text = (LinearLayout) findViewById(R.id.line_text);

        img_headicon = (RoundImageView) findViewById(R.id.img_headicon);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_group = (TextView) findViewById(R.id.tv_group);
        tv_from_msg = (TextView) findViewById(R.id.tv_from_msg);
        btn_sendmsg = (Button) findViewById(R.id.btn_sendmsg);
        btn_follow = (Button) findViewById(R.id.btn_follow);

        tv_record_text = (TextView) findViewById(R.id.tv_record_text);
        tv_record_all = (TextView) findViewById(R.id.tv_record_all);

        line_voice = (LinearLayout) findViewById(R.id.line_voice);
        rela_voice_paly = (RelativeLayout) findViewById(R.id.rela_voice_paly);
        img_voice = (ImageView) findViewById(R.id.img_voice);
        tv_voice = (TextView) findViewById(R.id.tv_voice);

        line_video = (RelativeLayout) findViewById(R.id.line_video);
        img_video = (NetworkImageView) findViewById(R.id.img_video);
        img_on_off = (ImageView) findViewById(R.id.img_on_off);

        line_files = (LinearLayout) findViewById(R.id.line_files);
        rela_file1 = (RelativeLayout) findViewById(R.id.rela_file1);
        rela_file2 = (RelativeLayout) findViewById(R.id.rela_file2);
        rela_file3 = (RelativeLayout) findViewById(R.id.rela_file3);
        img_file_type1 = (ImageView) findViewById(R.id.img_file_type1);
        tv_filename1 = (TextView) findViewById(R.id.tv_filename1);
        tv_typeandsize1 = (TextView) findViewById(R.id.tv_typeandsize1);
        img_file_type2 = (ImageView) findViewById(R.id.img_file_type2);
        tv_filename2 = (TextView) findViewById(R.id.tv_filename2);
        tv_typeandsize2 = (TextView) findViewById(R.id.tv_typeandsize2);
        img_file_type3 = (ImageView) findViewById(R.id.img_file_type3);
        tv_filename3 = (TextView) findViewById(R.id.tv_filename3);
        tv_typeandsize3 = (TextView) findViewById(R.id.tv_typeandsize3);

        square_1 = (SquareLayout) findViewById(R.id.square_1);
        img_1 = (NetworkImageView) findViewById(R.id.img_1);
        square_2 = (SquareLayout) findViewById(R.id.square_2);
        img_2 = (NetworkImageView) findViewById(R.id.img_2);
        square_3 = (SquareLayout) findViewById(R.id.square_3);
        img_3 = (NetworkImageView) findViewById(R.id.img_3);
        square_4 = (SquareLayout) findViewById(R.id.square_4);
        img_4 = (NetworkImageView) findViewById(R.id.img_4);
        square_5 = (SquareLayout) findViewById(R.id.square_5);
        img_5 = (NetworkImageView) findViewById(R.id.img_5);
        square_6 = (SquareLayout) findViewById(R.id.square_6);
        img_6 = (NetworkImageView) findViewById(R.id.img_6);
        square_7 = (SquareLayout) findViewById(R.id.square_7);
        img_7 = (NetworkImageView) findViewById(R.id.img_7);
        square_8 = (SquareLayout) findViewById(R.id.square_8);
        img_8 = (NetworkImageView) findViewById(R.id.img_8);
        square_9 = (SquareLayout) findViewById(R.id.square_9);
        img_9 = (NetworkImageView) findViewById(R.id.img_9);

        tv_report = (TextView) findViewById(R.id.tv_report);
        tv_comments = (TextView) findViewById(R.id.tv_comments);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        img_collection = (ImageView) findViewById(R.id.img_collection);
        img_share = (ImageView) findViewById(R.id.img_share);
        img_comments = (ImageView) findViewById(R.id.img_comments);
        img_report = (ImageView) findViewById(R.id.img_report);
    }

    @Override
    protected void bindData() {

        // The load begins here, and its result comes back through RequestFinish, which hands the
        // parsed model to InitData.
        getRecordDetail();
    }

    /**
     * Image loader taken from the application object when this activity instance is constructed,
     * and shared by the avatar, photo cells and video cover.
     */
    ImageLoader imageLoader = APP.getInstance().getImageLoader();

    /**
     * Overwritten in initiView and reused by every reload, including those after a share or a
     * returning child screen.
     */
    String recordid = "";

    private void getRecordDetail() {

        // The progress dialog shown here is closed by RequestFinish's detail branch, RequestFailed
        // or RequestError.
        dialog.show();

        // The activity itself is the listener, so the reply reaches RequestFinish, whose detail
        // branch matches the Method value sent here.
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetRecordDetail");
        // The viewer's own id is sent with the record id; InitData compares it with the author's
        // id and reads viewer-specific fields such as the follow and collection states from the
        // reply.
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("RecordID", recordid);
        webHelper.RequestPostString("Record.ashx", map);
    }

    /**
     * Handles both the detail load and the share report. A ShareCallback with code "0" reloads the
     * record so the counts refresh. In the detail branch any exception, including those thrown
     * inside InitData, shows 操作失败, and the dialog is still dismissed because dismiss sits after
     * that branch's try block.
     */
    @Override
    public void RequestFinish(String requestName, String responseStr) {
        // Parse failures in this branch are only printed, and no dialog is touched because
        // shareCal never shows one.
        if (requestName.equals("ShareCallback")) {
            try {
                JSONObject object = new JSONObject(responseStr);
                if (object.getString("code").equals("0")) {
                    getRecordDetail();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This is a separate if rather than an else-if; a request name matching neither branch is
        // ignored.
        if (requestName.equals("GetRecordDetail")) {
            try {
                JSONObject object = new JSONObject(responseStr);
                if (object.getString("code").equals("0")) {
                    // A cast, so a data value that is not a JSON object throws ClassCastException,
                    // which the catch below turns into the failure toast.
                    JSONObject object2 = (JSONObject) object.get("data");
                    Gson gson = new Gson();
                    // Gson fills the flat fields; the nested file list and video-cover details are
                    // parsed separately below and attached to the same model.
                    final RecordMod modRecord = gson.fromJson(object2.toString(), RecordMod.class);
                    // A non-empty File string requires a FileDetail array, and a missing key
                    // throws JSONException. InitData applies the same non-empty File check before
                    // calling getDmods, so the list is present whenever it is read.
                    if (!object2.getString("File").equals("")) {
                        JSONArray array = (JSONArray) object2.get("FileDetail");
                        List<DetailMod> detailMods = new ArrayList<DetailMod>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is turned back into a string so Gson can map it to
                            // DetailMod; an empty array yields an empty list, which InitData shows
                            // as a visible but empty file section.
                            detailMods.add(gson.fromJson(array.get(i).toString(), DetailMod.class));
                        }
                        modRecord.setDmods(detailMods);
                    }
                    // The width and height in this DetailMod are later parsed as integers to size
                    // the video preview.
                    if (!object2.getString("VideoPhoto").equals("")) {
                        modRecord.setVideoPhotoDetailmod(gson.fromJson(((JSONObject) object2.get("VideoPhotoDetail")).toString(), DetailMod.class));
                    }
                    // Views set before an exception keep their new values, so a failure midway
                    // through InitData leaves the screen partly filled under the failure toast.
                    InitData(modRecord);
                }
            } catch (Exception e) {
                Toast.makeText(mContext, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
            // Only the detail load shows the dialog; a share report leaves the reload's dialog up.
            dialog.dismiss();
        }
    }

    @Override
    public void RequestFailed(String requestName, String responseStr) {
        // Failure for any request handled by this listener, whether the detail load or the share
        // report; only the dialog is closed, with no message and no retry.
        dialog.dismiss();
    }

    @Override
    public void RequestError(String requestName, String responseStr) {
        // Handled the same way as RequestFailed: the screen keeps whatever it showed before.
        dialog.dismiss();
    }

    /**
     * Runs on every successful load, reloads included, so the photo, link, voice, video and file
     * sections first reset their views before filling them, and each listener set here replaces
     * the one from the previous load. The listeners capture mod, so the follow and collection
     * handlers update this instance in place until the next reload replaces it.
     */
    void InitData(final RecordMod mod) {
        String uid = AppConfig.getUserid(mContext);
        // Viewing one's own record hides the follow and send-message buttons.
        if (uid.equals(mod.getUserID())) {
            btn_follow.setVisibility(View.GONE);
            btn_sendmsg.setVisibility(View.GONE);
        }

        // The group label is always hidden, though its text is still filled.
        tv_group.setVisibility(View.GONE);
        tv_group.setText(mod.getUserGroupName());
        btn_sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a one-to-one chat with the record's author, passing the author's id, name
                // and avatar.
                ChatActivity.startC2CChat(mContext, mod.getUserID(), mod.getUserName(), mod.getAvatar());
            }
        });

        // All nine cells start GONE; the photo switch below makes the used ones VISIBLE and some
        // unused cells INVISIBLE.
        square_1.setVisibility(View.GONE);
        square_2.setVisibility(View.GONE);
        square_3.setVisibility(View.GONE);
        square_4.setVisibility(View.GONE);
        square_5.setVisibility(View.GONE);
        square_6.setVisibility(View.GONE);
        square_7.setVisibility(View.GONE);
        square_8.setVisibility(View.GONE);
        square_9.setVisibility(View.GONE);

        // A null or empty link hides the row and removes its listener, so a reload that drops the
        // link leaves no click target behind.
        if (mod.getLink() != null && !mod.getLink().equals("")) {
            line_link.setVisibility(View.VISIBLE);
            line_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebViewTitleAT.class);
                    intent.putExtra("url", mod.getLink());
                    mContext.startActivity(intent);
                }
            });
        } else {
            line_link.setVisibility(View.GONE);
            line_link.setOnClickListener(null);
        }

        // The header opens the author's user page only for other people's records; request code 3
        // has no case in onActivityResult, so returning from that page does not reload.
        if (!uid.equals(mod.getUserID())) {
            img_headicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent Uintent = new Intent(mContext, UserCenterAT.class);
                    Uintent.putExtra("userid", mod.getUserID());
                    ((Activity) mContext).startActivityForResult(Uintent, 3);
                }
            });
        }
        // Maps FollowState values 1 to 4 onto four button labels; any other value keeps the
        // default, which is the same label as state 1. The follow reply below repeats this
        // mapping, so the two must stay in step.
        String followStr = "\u5173\u6ce8";
        if (mod.getFollowState().equals("1")) {
            followStr = "\u5173\u6ce8";
        } else if (mod.getFollowState().equals("2")) {
            followStr = "\u6211\u5173\u6ce8";
        } else if (mod.getFollowState().equals("3")) {
            followStr = "\u5173\u6ce8\u6211";
        } else if (mod.getFollowState().equals("4")) {
            followStr = "\u4e92\u5173\u6ce8";
        }

        btn_follow.setText(followStr);
        // The handler captures mod, so each click names the same author as FollowUserID until a
        // reload rebinds it.
        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown while the toggle is posted, and each of the three callbacks
                // of the inline listener closes it.
                dialog.show();
                // A listener of its own keeps this reply away from the activity's RequestFinish.
                WebHelper webHelper = new WebHelper(mContext, new IRequestListiner() {
                    @Override
                    public void RequestFinish(String requestName, String responseStr) {

                        try {
                            JSONObject object = new JSONObject(responseStr);
                            // On code 0 the server returns the new state, which is written to the
                            // captured mod and mapped to a label as above; an unknown state still
                            // updates mod but leaves the label unchanged.
                            if (object.getString("code").equals("0")) {
                                JSONObject object2 = (JSONObject) object.get("data");
                                String state = object2.getString("FollowState");
                                mod.getUserID();
                                mod.setFollowState(state);
                                Toast.makeText(mContext, "\u64cd\u4f5c\u6210\u529f", Toast.LENGTH_SHORT).show();
                                if (state.equals("1")) {
                                    btn_follow.setText("\u5173\u6ce8");
                                } else if (state.equals("2")) {
                                    btn_follow.setText("\u6211\u5173\u6ce8");
                                } else if (state.equals("3")) {
                                    btn_follow.setText("\u5173\u6ce8\u6211");
                                } else if (state.equals("4")) {
                                    btn_follow.setText("\u4e92\u5173\u6ce8");
                                }
                            } else {
                                // Any other code shows the server's msg text; a reply without msg
                                // throws into the silent catch, and then only the dialog is
                                // closed.
                                String msg = object.getString("msg");
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                        // Closed after the try, so a parse failure still ends the dialog.
                        dialog.dismiss();
                    }

                    @Override
                    public void RequestError(String requestName, String responseStr) {
                        dialog.dismiss();
                    }

                    @Override
                    public void RequestFailed(String requestName, String responseStr) {
                        dialog.dismiss();
                    }
                });
                // Sends the viewer as UserID and the record's author as FollowUserID; the reply
                // says which follow state now holds between them.
                Map<String, String> map = new HashMap<>();
                map.put("Method", "UserFollow");
                map.put("UserID", AppConfig.getUserid(mContext));
                map.put("FollowUserID", mod.getUserID());
                webHelper.RequestPostString("User.ashx", map);
            }
        });

        // The text starts with no line limit and the expand link hidden; the pre-draw check below
        // decides whether to collapse.
        line_text.setVisibility(View.VISIBLE);
        tv_record_text.setText(mod.getContent());
        tv_record_all.setVisibility(View.GONE);

        // The line count is only known after layout, so the check runs just before the next draw.
        tv_record_text.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once, so this runs for a single draw even though the setText at the
                // end lays the view out again.
                tv_record_text.getViewTreeObserver().removeOnPreDrawListener(this);
                // The count is taken on the full text because the unlimited setting below runs
                // before any draw. Example: text wrapping to 7 lines gives 7 > 5, so it is cut to
                // 5 lines and the link appears with the label the toggle expects; 5 lines or fewer
                // keeps the link hidden.
                if (tv_record_text.getLineCount() > MAX_LINE_COUNT) {
                    tv_record_text.setMaxLines(MAX_LINE_COUNT);
                    tv_record_all.setVisibility(View.VISIBLE);
                    tv_record_all.setText("\u5168\u6587");
                } else {
                    tv_record_all.setVisibility(View.GONE);
                }

                // Bracketed keys in the text are swapped for emoji images; the spans cover the
                // same character ranges, so the characters stay the same and only how they are
                // drawn changes.
                String text = mod.getContent();
                SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
                // 通过正则匹配处理字符串
                Pattern pattern = Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");
                // 通过pattern来生成matcher
                Matcher matcher = pattern.matcher(text);
                // Each match is one or more allowed characters between square brackets, such as
                // [abc]; empty brackets never match.
                while (matcher.find()) {
                    String key = text.substring(matcher.start(), matcher.end());
                    // A key with no image, where getValue returns 0, stays as plain text.
                    if (EmojiImageUtils.getValue(key) == 0) {
                        continue;
                    }
                    Drawable d = mContext.getResources().getDrawable(EmojiImageUtils.getValue(key));
                    // Each image is 15dp square, with top and bottom both moved 5 pixels down so
                    // it sits lower against the text baseline.
                    d.setBounds(0, 5, PublicUnitls.dip2px(mContext, 15), (PublicUnitls.dip2px(mContext, 15)) + 5);
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                    spannableText.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Replaces the text with the spanned copy; the max-lines value chosen above stays
                // in force.
                tv_record_text.setText(spannableText);
                return true;
            }
        });
        // Clears any five-line limit left from an earlier load before the pre-draw check counts
        // lines, so the count is taken on the full text.
        tv_record_text.setMaxLines(Integer.MAX_VALUE);
        // The toggle switches by comparing the link's current text with the two literal labels it
        // sets, so these literals and the one set in the pre-draw check must stay identical.
        tv_record_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (tv_record_all.getText().toString().equals("\u5168\u6587")) {
                    tv_record_text.setMaxLines(Integer.MAX_VALUE);
                    tv_record_all.setText("\u6536\u8d77");
                } else if (tv_record_all.getText().toString().equals("\u6536\u8d77")) {
                    tv_record_text.setMaxLines(MAX_LINE_COUNT);
                    tv_record_all.setText("\u5168\u6587");
                }
            }
        });

        // An empty photo string skips the grid, leaving all nine cells GONE from the reset above.
        if (!mod.getPhoto().equals("")) {
            // split drops trailing empty strings, so a string ending in a separator, such as a;b;,
            // still gives two entries and takes case 2.
            final String[] photos = mod.getPhoto().split(";");
            // Each case fills the cells in order, and some unused cells are set INVISIBLE, which
            // unlike GONE keeps their layout space. Every filled image carries the whole photo
            // string as its tag for the viewer.
            switch (photos.length) {
                // One photo fills cell 1; cells 2 and 3 are set INVISIBLE, and an empty URL clears
                // any image left on them from a previous load.
                case 1:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);
                    square_2.setVisibility(View.INVISIBLE);
                    img_2.setVisibility(View.INVISIBLE);
                    img_2.setImageUrl("", imageLoader);
                    square_3.setVisibility(View.INVISIBLE);
                    img_3.setVisibility(View.INVISIBLE);
                    img_3.setImageUrl("", imageLoader);
                    break;
                case 2:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);
                    square_2.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_2.setImageUrl(photos[1], imageLoader);
                    img_2.setTag(mod.getPhoto());
                    img_2.setOnClickListener(listener_img);
                    square_3.setVisibility(View.INVISIBLE);
                    img_3.setImageUrl("", imageLoader);
                    img_3.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);
                    square_2.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_2.setImageUrl(photos[1], imageLoader);
                    img_2.setTag(mod.getPhoto());
                    img_2.setOnClickListener(listener_img);
                    square_3.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    img_3.setImageUrl(photos[2], imageLoader);
                    img_3.setTag(mod.getPhoto());
                    img_3.setOnClickListener(listener_img);
                    break;
                // Four photos fill cells 1 to 4 and leave cells 5 and 6 INVISIBLE with their
                // images cleared.
                case 4:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);
                    square_2.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_2.setImageUrl(photos[1], imageLoader);
                    img_2.setTag(mod.getPhoto());
                    img_2.setOnClickListener(listener_img);
                    square_3.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    img_3.setImageUrl(photos[2], imageLoader);
                    img_3.setTag(mod.getPhoto());
                    img_3.setOnClickListener(listener_img);
                    square_4.setVisibility(View.VISIBLE);
                    img_4.setVisibility(View.VISIBLE);
                    img_4.setImageUrl(photos[3], imageLoader);
                    img_4.setTag(mod.getPhoto());
                    img_4.setOnClickListener(listener_img);
                    square_5.setVisibility(View.INVISIBLE);
                    img_5.setVisibility(View.INVISIBLE);
                    img_5.setImageUrl("", imageLoader);
                    square_6.setVisibility(View.INVISIBLE);
                    img_6.setVisibility(View.INVISIBLE);
                    img_6.setImageUrl("", imageLoader);
                    break;
                case 5:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);
                    square_2.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_2.setImageUrl(photos[1], imageLoader);
                    img_2.setTag(mod.getPhoto());
                    img_2.setOnClickListener(listener_img);
                    square_3.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    img_3.setImageUrl(photos[2], imageLoader);
                    img_3.setTag(mod.getPhoto());
                    img_3.setOnClickListener(listener_img);
                    square_4.setVisibility(View.VISIBLE);
                    img_4.setVisibility(View.VISIBLE);
                    img_4.setImageUrl(photos[3], imageLoader);
                    img_4.setTag(mod.getPhoto());
                    img_4.setOnClickListener(listener_img);
                    square_5.setVisibility(View.VISIBLE);
                    img_5.setVisibility(View.VISIBLE);
                    img_5.setImageUrl(photos[4], imageLoader);
                    img_5.setTag(mod.getPhoto());
                    img_5.setOnClickListener(listener_img);
                    square_6.setVisibility(View.INVISIBLE);
                    img_6.setVisibility(View.INVISIBLE);
                    img_6.setImageUrl("", imageLoader);
                    break;
                case 6:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);
                    square_2.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_2.setImageUrl(photos[1], imageLoader);
                    img_2.setTag(mod.getPhoto());
                    img_2.setOnClickListener(listener_img);
                    square_3.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    img_3.setImageUrl(photos[2], imageLoader);
                    img_3.setTag(mod.getPhoto());
                    img_3.setOnClickListener(listener_img);
                    square_4.setVisibility(View.VISIBLE);
                    img_4.setVisibility(View.VISIBLE);
                    img_4.setImageUrl(photos[3], imageLoader);
                    img_4.setTag(mod.getPhoto());
                    img_4.setOnClickListener(listener_img);
                    square_5.setVisibility(View.VISIBLE);
                    img_5.setVisibility(View.VISIBLE);
                    img_5.setImageUrl(photos[4], imageLoader);
                    img_5.setTag(mod.getPhoto());
                    img_5.setOnClickListener(listener_img);
                    square_6.setVisibility(View.VISIBLE);
                    img_6.setVisibility(View.VISIBLE);
                    img_6.setImageUrl(photos[5], imageLoader);
                    img_6.setTag(mod.getPhoto());
                    img_6.setOnClickListener(listener_img);
                    break;
                // Seven photos fill cells 1 to 7 and leave cells 8 and 9 INVISIBLE with their
                // images cleared.
                case 7:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);
                    square_2.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_2.setImageUrl(photos[1], imageLoader);
                    img_2.setTag(mod.getPhoto());
                    img_2.setOnClickListener(listener_img);
                    square_3.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    img_3.setImageUrl(photos[2], imageLoader);
                    img_3.setTag(mod.getPhoto());
                    img_3.setOnClickListener(listener_img);
                    square_4.setVisibility(View.VISIBLE);
                    img_4.setVisibility(View.VISIBLE);
                    img_4.setImageUrl(photos[3], imageLoader);
                    img_4.setTag(mod.getPhoto());
                    img_4.setOnClickListener(listener_img);
                    square_5.setVisibility(View.VISIBLE);
                    img_5.setVisibility(View.VISIBLE);
                    img_5.setImageUrl(photos[4], imageLoader);
                    img_5.setTag(mod.getPhoto());
                    img_5.setOnClickListener(listener_img);
                    square_6.setVisibility(View.VISIBLE);
                    img_6.setVisibility(View.VISIBLE);
                    img_6.setImageUrl(photos[5], imageLoader);
                    img_6.setTag(mod.getPhoto());
                    img_6.setOnClickListener(listener_img);
                    square_7.setVisibility(View.VISIBLE);
                    img_7.setVisibility(View.VISIBLE);
                    img_7.setImageUrl(photos[6], imageLoader);
                    img_7.setTag(mod.getPhoto());
                    img_7.setOnClickListener(listener_img);
                    square_8.setVisibility(View.INVISIBLE);
                    img_8.setVisibility(View.INVISIBLE);
                    img_8.setImageUrl("", imageLoader);
                    square_9.setVisibility(View.INVISIBLE);
                    img_9.setVisibility(View.INVISIBLE);
                    img_9.setImageUrl("", imageLoader);
                    break;
                case 8:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);
                    square_2.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_2.setImageUrl(photos[1], imageLoader);
                    img_2.setTag(mod.getPhoto());
                    img_2.setOnClickListener(listener_img);
                    square_3.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    img_3.setImageUrl(photos[2], imageLoader);
                    img_3.setTag(mod.getPhoto());
                    img_3.setOnClickListener(listener_img);
                    square_4.setVisibility(View.VISIBLE);
                    img_4.setVisibility(View.VISIBLE);
                    img_4.setImageUrl(photos[3], imageLoader);
                    img_4.setTag(mod.getPhoto());
                    img_4.setOnClickListener(listener_img);
                    square_5.setVisibility(View.VISIBLE);
                    img_5.setVisibility(View.VISIBLE);
                    img_5.setImageUrl(photos[4], imageLoader);
                    img_5.setTag(mod.getPhoto());
                    img_5.setOnClickListener(listener_img);
                    square_6.setVisibility(View.VISIBLE);
                    img_6.setVisibility(View.VISIBLE);
                    img_6.setImageUrl(photos[5], imageLoader);
                    img_6.setTag(mod.getPhoto());
                    img_6.setOnClickListener(listener_img);
                    square_7.setVisibility(View.VISIBLE);
                    img_7.setVisibility(View.VISIBLE);
                    img_7.setImageUrl(photos[6], imageLoader);
                    img_7.setTag(mod.getPhoto());
                    img_7.setOnClickListener(listener_img);
                    square_8.setVisibility(View.VISIBLE);
                    img_8.setVisibility(View.VISIBLE);
                    img_8.setImageUrl(photos[7], imageLoader);
                    img_8.setTag(mod.getPhoto());
                    img_8.setOnClickListener(listener_img);
                    square_9.setVisibility(View.INVISIBLE);
                    img_9.setVisibility(View.INVISIBLE);
                    img_9.setImageUrl("", imageLoader);
                    break;
                case 9:
                    square_1.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_1.setImageUrl(photos[0], imageLoader);
                    img_1.setTag(mod.getPhoto());
                    img_1.setOnClickListener(listener_img);

                    square_2.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    img_2.setImageUrl(photos[1], imageLoader);
                    img_2.setTag(mod.getPhoto());
                    img_2.setOnClickListener(listener_img);

                    square_3.setVisibility(View.VISIBLE);
                    img_3.setVisibility(View.VISIBLE);
                    img_3.setImageUrl(photos[2], imageLoader);
                    img_3.setTag(mod.getPhoto());
                    img_3.setOnClickListener(listener_img);

                    square_4.setVisibility(View.VISIBLE);
                    img_4.setVisibility(View.VISIBLE);
                    img_4.setImageUrl(photos[3], imageLoader);
                    img_4.setTag(mod.getPhoto());
                    img_4.setOnClickListener(listener_img);

                    square_5.setVisibility(View.VISIBLE);
                    img_5.setVisibility(View.VISIBLE);
                    img_5.setImageUrl(photos[4], imageLoader);
                    img_5.setTag(mod.getPhoto());
                    img_5.setOnClickListener(listener_img);

                    square_6.setVisibility(View.VISIBLE);
                    img_6.setVisibility(View.VISIBLE);
                    img_6.setImageUrl(photos[5], imageLoader);
                    img_6.setTag(mod.getPhoto());
                    img_6.setOnClickListener(listener_img);

                    square_7.setVisibility(View.VISIBLE);
                    img_7.setVisibility(View.VISIBLE);
                    img_7.setImageUrl(photos[6], imageLoader);
                    img_7.setTag(mod.getPhoto());
                    img_7.setOnClickListener(listener_img);

                    square_8.setVisibility(View.VISIBLE);
                    img_8.setVisibility(View.VISIBLE);
                    img_8.setImageUrl(photos[7], imageLoader);
                    img_8.setTag(mod.getPhoto());
                    img_8.setOnClickListener(listener_img);

                    square_9.setVisibility(View.VISIBLE);
                    img_9.setVisibility(View.VISIBLE);
                    img_9.setImageUrl(photos[8], imageLoader);
                    img_9.setTag(mod.getPhoto());
                    img_9.setOnClickListener(listener_img);
                    break;

                // More than nine entries match no case, so no photo is shown at all.
                default:
                    break;
            }
        }

        line_voice.setVisibility(View.GONE);
        rela_voice_paly.setTag(0);
        // The duration label shows the model's Duration value as given; a tap plays the voice as
        // position 0 with the row's icon, so repeated taps stop and restart the same clip through
        // playVoice.
        if (!mod.getVoice().equals("")) {
            line_voice.setVisibility(View.VISIBLE);
            tv_voice.setText(mod.getDuration());

            rela_voice_paly.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    playVoice(mod.getVoice(), 0, img_voice);
                }
            });
        }

        // Clearing the cover URL first keeps a previous load's cover from showing when this record
        // has no video.
        line_video.setVisibility(View.GONE);
        img_video.setImageUrl("", imageLoader);
        if (!mod.getVideo().equals("")) {
            line_video.setVisibility(View.VISIBLE);
            img_video.setImageUrl(mod.getVideoPhoto(), imageLoader);
            // The sizes come from the cover's DetailMod as strings; non-numeric values throw
            // NumberFormatException, which is caught in RequestFinish.
            int width = Integer.parseInt(mod.getVideoPhotoDetailmod().getWidth());
            int height = Integer.parseInt(mod.getVideoPhotoDetailmod().getHeight());

            // Landscape covers fill the screen width less 20dp with their aspect ratio kept.
            // Example: screen width 1080 and a margin of 60 pixels give 1020 wide, and a 1920x1080
            // cover gives 1020 / 1.777… = 573 high after truncation.
            if (width - height > 0) {
                ViewGroup.LayoutParams layoutParams = img_video.getLayoutParams();
                layoutParams.width = PublicUnitls.getScreenWidth(mContext) - PublicUnitls.dip2px(mContext, 20);
                layoutParams.height = (int) ((PublicUnitls.getScreenWidth(mContext) - PublicUnitls.dip2px(mContext, 20)) / (((float) width) / ((float) height)));
                img_video.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = img_video.getLayoutParams();
                // Portrait and square covers ignore their own ratio; the box takes a quarter of
                // the screen width by a quarter of the screen height.
                layoutParams.width = (PublicUnitls.getScreenWidth(mContext) / 4);
                layoutParams.height = (PublicUnitls.getScreenHeight(mContext) / 4);

                img_video.setLayoutParams(layoutParams);
            }

            // Only the play overlay starts the player screen with the video path; the cover image
            // itself gets no listener here.
            img_on_off.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, VideoPlayAT.class);
                    intent.putExtra("videoPath", mod.getVideo());
                    mContext.startActivity(intent);
                }
            });
        }
        // All three file rows start hidden; a record with more than three files shows the section
        // with no rows, as does one with an empty file list.
        line_files.setVisibility(View.GONE);
        rela_file1.setVisibility(View.GONE);
        rela_file2.setVisibility(View.GONE);
        rela_file3.setVisibility(View.GONE);
        if (!mod.getFile().equals("")) {
            List<DetailMod> mods = mod.getDmods();
            line_files.setVisibility(View.VISIBLE);
            // There are separate blocks for one, two and three files, each repeating the same
            // extension-to-icon choice per row, and row n always shows mods.get(n-1).
            if (mods.size() == 1) {
                // The type string is taken from the file's path rather than its display name and
                // is matched against lowercase literals.
                final String fileType = PublicUnitls.getFileTypeStr(mods.get(0).getPath());
                rela_file1.setVisibility(View.VISIBLE);
                rela_file1.setTag(mods.get(0).getPath());
                rela_file1.setOnClickListener(listener_view);
                String filename1 = mods.get(0).getFileName();
                String size1 = mods.get(0).getSizeText();
                // Old and new Office extensions share an icon; any other type gets the generic
                // icon, and name and size are filled the same way in every branch.
                if (fileType.equals("doc") || fileType.equals("docx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_word);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("pdf") || fileType.equals("pdf")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else {
                    img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                }
            }
            if (mods.size() == 2) {
                final String fileType = PublicUnitls.getFileTypeStr(mods.get(0).getPath());
                rela_file1.setVisibility(View.VISIBLE);
                rela_file1.setTag(mods.get(0).getPath());
                rela_file1.setOnClickListener(listener_view);
                String filename1 = mods.get(0).getFileName();
                String size1 = mods.get(0).getSizeText();
                if (fileType.equals("doc") || fileType.equals("docx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_word);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("pdf") || fileType.equals("pdf")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else {
                    img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                }

                final String fileType2 = PublicUnitls.getFileTypeStr(mods.get(1).getPath());
                rela_file2.setVisibility(View.VISIBLE);
                rela_file2.setTag(mods.get(1).getPath());
                rela_file2.setOnClickListener(listener_view);
                String filename2 = mods.get(1).getFileName();
                String size2 = mods.get(1).getSizeText();

                if (fileType2.equals("doc") || fileType2.equals("docx")) {
                    img_file_type2.setImageResource(R.mipmap.index_icon_word);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                } else if (fileType2.equals("xls")
                        || fileType2.equals("xlsx")) {
                    img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                } else if (fileType2.equals("pdf")
                        || fileType2.equals("pdf")) {
                    img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                } else if (fileType2.equals("ppt")
                        || fileType2.equals("pptx")) {
                    img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                } else {
                    img_file_type2
                            .setImageResource(R.mipmap.index_icon_other_record);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                }
            }
            if (mods.size() == 3) {
                final String fileType = PublicUnitls.getFileTypeStr(mods.get(0).getPath());
                rela_file1.setVisibility(View.VISIBLE);
                rela_file1.setTag(mods.get(0).getPath());
                rela_file1.setOnClickListener(listener_view);
                String filename1 = mods.get(0).getFileName();
                String size1 = mods.get(0).getSizeText();
                if (fileType.equals("doc") || fileType.equals("docx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_word);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("pdf") || fileType.equals("pdf")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                    img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                } else {
                    img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                    tv_filename1.setText(filename1);
                    tv_typeandsize1.setText(size1);
                }

                final String fileType2 = PublicUnitls.getFileTypeStr(mods.get(1).getPath());
                rela_file2.setVisibility(View.VISIBLE);
                rela_file2.setTag(mods.get(1).getPath());
                rela_file2.setOnClickListener(listener_view);
                String filename2 = mods.get(1).getFileName();
                String size2 = mods.get(1).getSizeText();

                if (fileType2.equals("doc") || fileType2.equals("docx")) {
                    img_file_type2.setImageResource(R.mipmap.index_icon_word);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                } else if (fileType2.equals("xls")
                        || fileType2.equals("xlsx")) {
                    img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                } else if (fileType2.equals("pdf")
                        || fileType2.equals("pdf")) {
                    img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                } else if (fileType2.equals("ppt")
                        || fileType2.equals("pptx")) {
                    img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                } else {
                    img_file_type2
                            .setImageResource(R.mipmap.index_icon_other_record);
                    tv_filename2.setText(filename2);
                    tv_typeandsize2.setText(size2);
                }

                final String fileType3 = PublicUnitls.getFileTypeStr(mods.get(2).getPath());
                rela_file3.setVisibility(View.VISIBLE);
                rela_file3.setTag(mods.get(2).getPath());
                rela_file3.setOnClickListener(listener_view);
                String size3 = mods.get(2).getSizeText();
                String filename3 = mods.get(2).getFileName();

                if (fileType3.equals("doc") || fileType3.equals("docx")) {
                    img_file_type3.setImageResource(R.mipmap.index_icon_word);
                    tv_filename3.setText(filename3);
                    tv_typeandsize3.setText(size3);
                } else if (fileType3.equals("xls")
                        || fileType3.equals("xlsx")) {
                    img_file_type3.setImageResource(R.mipmap.index_icon_excel);
                    tv_filename3.setText(filename3);
                    tv_typeandsize3.setText(size3);
                } else if (fileType3.equals("pdf")
                        || fileType3.equals("pdf")) {
                    img_file_type3.setImageResource(R.mipmap.index_icon_pdf);
                    tv_filename3.setText(filename3);
                    tv_typeandsize3.setText(size3);
                } else if (fileType3.equals("ppt")
                        || fileType3.equals("pptx")) {
                    img_file_type3.setImageResource(R.mipmap.index_icon_ppt);
                    tv_filename3.setText(filename3);
                    tv_typeandsize3.setText(size3);
                } else {
                    img_file_type3
                            .setImageResource(R.mipmap.index_icon_other_record);
                    tv_filename3.setText(filename3);
                    tv_typeandsize3.setText(size3);
                }
            }
        }

        // The count strings from the server go straight into the labels.
        tv_report.setText(mod.getReportCount());
        // The label and its icon both open the report list, but only while IsReport is 1; the list
        // returns under request code 1, and a result of 1 triggers a reload.
        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mod.getIsReport().equals("1")) {
                    Intent intent = new Intent(mContext, RecordJubaoListAT.class);
                    intent.putExtra("recordid", mod.getID());
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(mContext, "\u8be5\u8bb0\u5f55\u5df2\u5173\u95ed\u4e3e\u62a5", Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mod.getIsReport().equals("1")) {
                    Intent intent = new Intent(mContext, RecordJubaoListAT.class);
                    intent.putExtra("recordid", mod.getID());
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(mContext, "\u8be5\u8bb0\u5f55\u5df2\u5173\u95ed\u4e3e\u62a5", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The comment label and icon open the comment list only while IsComment is 1; it returns
        // under request code 2, and a result of 1 triggers a reload.
        tv_comments.setText(mod.getCommentCount());
        tv_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mod.getIsComment().equals("1")) {
                    Intent intent = new Intent(mContext, RecordPinglunListAT.class);
                    intent.putExtra("recordid", mod.getID());
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(mContext, "\u8be5\u8bb0\u5f55\u5df2\u5173\u95ed\u8bc4\u8bba", Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mod.getIsComment().equals("1")) {
                    Intent intent = new Intent(mContext, RecordPinglunListAT.class);
                    intent.putExtra("recordid", mod.getID());
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(mContext, "\u8be5\u8bb0\u5f55\u5df2\u5173\u95ed\u8bc4\u8bba", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The share count is display-only here; it changes only when a reload follows a reported
        // share.
        tv_share.setText(mod.getShareCount());
        tv_collection.setText(mod.getCollectionCount());
        // IsCollection 1 shows the selected icon and highlight colour; any other value shows the
        // plain ones.
        img_collection.setTag(mod.getIsCollection());
        if (mod.getIsCollection().equals("1")) {
            img_collection.setImageResource(R.mipmap.index_icon_collection_select);
            tv_collection.setTextColor(mContext.getResources().getColor(R.color.color_dz));
        } else {
            img_collection.setImageResource(R.mipmap.index_icon_collection);
            tv_collection.setTextColor(mContext.getResources().getColor(R.color.color_777777));
        }
        img_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The server decides the new collection state, and the local count moves by one in
                // that direction rather than reloading the record.
                dialog.show();
                WebHelper webHelper = new WebHelper(mContext, new IRequestListiner() {
                    @Override
                    public void RequestFinish(String requestName, String responseStr) {

                        try {
                            JSONObject object = new JSONObject(responseStr);
                            // A non-zero code leaves the state and count unchanged, with no
                            // message.
                            if (object.getString("code").equals("0")) {
                                JSONObject object2 = (JSONObject) object.get("data");
                                String isCollection = object2.getString("IsCollection");
                                mod.setIsCollection(isCollection);
                                // Example: a count of 12 with reply 1 becomes 13 and shows the
                                // selected icon; any other reply makes it 11 and shows the plain
                                // icon.
                                if (isCollection.equals("1")) {
                                    Toast.makeText(mContext, "\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
                                    int count = Integer.parseInt(mod.getCollectionCount());
                                    mod.setCollectionCount((count + 1) + "");
                                    tv_collection.setText((count + 1) + "");
                                    img_collection.setImageResource(R.mipmap.index_icon_collection_select);
                                } else {
                                    Toast.makeText(mContext, "\u53d6\u6d88\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
                                    int count = Integer.parseInt(mod.getCollectionCount());
                                    mod.setCollectionCount((count - 1) + "");
                                    tv_collection.setText((count - 1) + "");
                                    img_collection.setImageResource(R.mipmap.index_icon_collection);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Closed whether or not the reply parsed.
                        dialog.dismiss();
                    }

                    @Override
                    public void RequestFailed(String requestName, String responseStr) {
                        // Unlike the follow toggle, failures of this request show a failure toast.
                        Toast.makeText(mContext, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void RequestError(String requestName, String responseStr) {
                        Toast.makeText(mContext, "\u64cd\u4f5c\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                Map<String, String> map = new HashMap<>();
                map.put("Method", "RecordCollection");
                map.put("UserID", AppConfig.getUserid(mContext));
                map.put("RecordID", mod.getID());
                webHelper.RequestPostString("Collection.ashx", map);
            }
        });
        // The origin line joins the show time, a fixed word and the phone value.
        tv_username.setText(mod.getUserName());
        tv_from_msg.setText(mod.getShowTime() + "\u6765\u81ea" + mod.getPhone());
        mod.getGroupName();
        // The avatar loads through the shared loader, like the photos and the cover.
        img_headicon.setImageUrl(mod.getAvatar(), imageLoader);

        // Sharing uses the server-supplied title, link, description and image, plus the record id
        // for the later report.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(mod.getShareTitle(), mod.getShareUrl(), mod.getShareDesc(), mod.getSharePhoto(), mod.getID());
            }
        });
    }

    /**
     * Plays one voice clip at a time. Tapping the same position again stops a running clip or
     * starts it afresh. A different position stops the current clip, resets that clip's icon and
     * plays the new one. Each start builds a new MediaPlayer, since a stopped player cannot start
     * again without being prepared, and releases the player it replaces.
     */
    public void playVoice(String videoPath, final int nowPosition, final ImageView view) {
        // First play: start the icon animation, create and start the player, then remember the
        // position and icon.
        if (nowPalyPostion == -1) {
            view.setImageResource(R.drawable.anim_voice_paly);
            voice_paly_drawable = (AnimationDrawable) view.getDrawable();
            voice_paly_drawable.start();

            // MediaPlayer.create returns an already prepared player, so start can follow directly;
            // it returns null if the source cannot be prepared.
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(videoPath));
            // On completion the animation stops and the icon resource is set again, which resets
            // its frame; the finished player stays in the field, so the next tap on this position
            // takes the restart path.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voice_paly_drawable.stop();
                    view.setImageResource(R.drawable.anim_voice_paly);
                }
            });
            mMediaPlayer.start();

            nowPalyPostion = nowPosition;
            imgview = view;
        } else if (nowPalyPostion == nowPosition) {
            // Same position while playing: stop and reset the icon; the stopped player stays in
            // the field until the next tap releases it.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                voice_paly_drawable.stop();
                view.setImageResource(R.drawable.anim_voice_paly);
            } else {
                // The icon was reset to the animation resource when playback stopped or ended, so
                // the drawable read back below is that animation, ready to start again.
                mMediaPlayer.release();
                mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(videoPath));
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voice_paly_drawable.stop();
                        view.setImageResource(R.drawable.anim_voice_paly);
                    }
                });
                mMediaPlayer.start();
                voice_paly_drawable = (AnimationDrawable) view.getDrawable();
                voice_paly_drawable.start();
            }
        } else {
            // Another position: release the old player, stop and reset the previous icon, then
            // start the new clip and record its position and icon.
            mMediaPlayer.release();
            // The old icon's drawable is read back so that its own animation is the one stopped.
            voice_paly_drawable = (AnimationDrawable) imgview.getDrawable();
            voice_paly_drawable.stop();
            imgview.setImageResource(R.drawable.anim_voice_paly);

            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(videoPath));
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voice_paly_drawable.stop();
                    view.setImageResource(R.drawable.anim_voice_paly);
                }
            });
            mMediaPlayer.start();
            voice_paly_drawable = (AnimationDrawable) view.getDrawable();
            voice_paly_drawable.start();

            // Without these two assignments the next tap would compare against the old position
            // and reset the wrong icon.
            nowPalyPostion = nowPosition;
            imgview = view;
        }
    }

    /**
     * Shared by all three file rows; the path each row stores as its tag in InitData is its only
     * input.
     */
    View.OnClickListener listener_view = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, WebViewAT.class);
            // The tag is URL-encoded as the src parameter of the Office Online viewer, so it must be
            // an absolute URL that service can fetch. Every view using this listener needs its tag
            // set.
            intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(v.getTag().toString()));
            intent.putExtra("title", "\u9884\u89c8");
            mContext.startActivity(intent);
        }
    };

    /**
     * Opens the photo viewer at the tapped image, where urls is the unsplit photo string stored as
     * every cell's tag and nowurl is the URL this cell loaded.
     */
    View.OnClickListener listener_img = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because only the nine NetworkImageView cells use this listener.
            NetworkImageView img_1 = (NetworkImageView) v;
            Intent intent = new Intent(mContext, LookImgAT.class);
            intent.putExtra("nowurl", img_1.getImageURL());
            intent.putExtra("urls", v.getTag().toString());
            mContext.startActivity(intent);
        }
    };

    /**
     * Request codes 1 (report list) and 2 (comment list) reload the record when the child returns
     * result 1; other codes, including 3 from the header, and other results do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == 1) {
            getRecordDetail();
        }
        if (requestCode == 2 && resultCode == 1) {
            getRecordDetail();
        }
    }

    /**
     * Record id of the share in progress, read by shareCal once the share library reports
     * completion.
     */
    String shareRecordID = "";

    /**
     * 一键分享
     */
    public void showShare(String title, String titleUrl,
                          String comment, String imageurl, String recordid) {
        // Stored before the sheet is shown because the completion callback receives only the
        // platform, not the record.
        this.shareRecordID = recordid;
        OnekeyShare oks = new OnekeyShare();
        oks.setCallback(callback);
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);
        // The same link serves as both the title link and the shared url.
        oks.setTitleUrl(titleUrl);

        oks.setText(comment);

        oks.setImageUrl(imageurl);

        oks.setUrl(titleUrl);
        oks.show(mContext);

    }

    /**
     * Callbacks from the share library: an error shows a toast, a cancel does nothing, and
     * completion reports the share to the server.
     */
    PlatformActionListener callback = new PlatformActionListener() {

        @Override
        public void onError(Platform platformObj, int action, Throwable throwable) {
            // A failed share is announced with a toast but not reported to the server.
            Toast.makeText(mContext, "\u5206\u4eab\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Platform platformObj, int action,
                               HashMap<String, Object> result) {
            // Platform names map to share-type codes; a name not listed leaves shareType empty,
            // and the share is still reported with that empty value.
            String platform = platformObj.getName();
            String shareType = "";
            if (platform.equals("SinaWeibo")) {
                shareType = "3";
            }
            if (platform.equals("QQ")) {
                shareType = "4";
            }
            if (platform.equals("QZone")) {
                shareType = "5";
            }
            if (platform.equals("Wechat")) {
                shareType = "1";
            }
            if (platform.equals("WechatMoments")) {
                shareType = "2";
            }
            shareCal(shareType);
        }

        // A cancelled share is neither reported nor announced.
        @Override
        public void onCancel(Platform platformObj, int action) {

        }
    };

    /**
     * Reports the share with shareRecordID and the activity as listener, so the reply arrives in
     * RequestFinish's ShareCallback branch, which reloads on code 0; no dialog is shown for this
     * request.
     */
    public void shareCal(String shareType) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "ShareCallback");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("RecordID", shareRecordID);
        map.put("ShareType", shareType);
        map.put("UserID", AppConfig.getUserid(mContext));
        // Posted to a different endpoint from the detail load, but the reply returns to the same
        // listener.
        webHelper.RequestPostString("Public.ashx", map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The voice clip's player goes with the screen.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }
}
