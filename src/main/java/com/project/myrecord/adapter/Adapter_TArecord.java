/*
 * Binds a list of user record posts to a reusable row layout, filling the author header, a follow
 * button, foldable text with inline emoji images, up to nine photo thumbnails, an optional voice
 * clip, a video cover, up to three file attachments and report, comment, share and collection
 * counters. getView looks up child views once into a ViewHolder kept as the row's tag, then
 * rebinds the fields and click listeners for the row's position, because a recycled row keeps
 * whatever the previous record left on it. Follow and collection clicks post to the server through
 * WebHelper, write the reply back into the shared RecordMod list and call notifyDataSetChanged.
 * That call also swaps in an empty fold-state array, so every row's text is measured again on its
 * next bind. Voice playback, sharing and the report and comment screens are handed to the hosting
 * UserCenterRecordListAT.
 */
package com.project.myrecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.project.myrecord.ClassMod.DetailMod;
import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.LookImgAT;
import com.project.myrecord.UIPage.RecordJubaoListAT;
import com.project.myrecord.UIPage.RecordPinglunListAT;
import com.project.myrecord.UIPage.UserCenterRecordListAT;
import com.project.myrecord.UIPage.VideoPlayAT;
import com.project.myrecord.UIPage.WebViewAT;
import com.project.myrecord.UIPage.WebViewTitleAT;
import com.project.myrecord.UIPage.chat.ChatActivity;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.CommWidget.CommDialog;
import com.project.myrecord.frame.CommWidget.PopBottomMenu;
import com.project.myrecord.frame.CommWidget.RoundImageView;
import com.project.myrecord.frame.CommWidget.SquareLayout;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.EmojiImageUtils;
import com.project.myrecord.unitls.PublicUnitls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录
 */
public class Adapter_TArecord extends BaseAdapter {

    /**
     * Five lines is both the threshold that decides whether a record's text overflows and the
     * height it is cut to when collapsed. A text that lays out to 6 lines is folded to 5 with the
     * toggle shown, while one that lays out to exactly 5 stays fully visible with no toggle.
     */
    private final int MAX_LINE_COUNT = 5;// 最大显示行数
    /**
     * Passed as the default to mTextStateList.get, so a position with no entry reads as unknown,
     * which tells getView the text has not been measured since the last refresh and must be laid
     * out before a fold decision is made.
     */
    private final int STATE_UNKNOW = -1;// 未知状态
    private final int STATE_NOT_OVERFLOW = 1;// 文本行数未超过最大显示行数
    /**
     * Collapsed and expanded are the only two states the toggle click flips between; a position
     * that is in the not-overflow or unknown state ignores clicks on the toggle.
     */
    private final int STATE_COLLAPSED = 2;// 折叠
    private final int STATE_EXPANDED = 3;// 展开

    /**
     * Keyed by list position, not by record, so a stored state belongs to whichever record sits at
     * that index. notifyDataSetChanged replaces this array with an empty one, so after any refresh
     * all rows return to the unknown state.
     */
    private SparseArray<Integer> mTextStateList;// 保存TextVIew的展开、折叠状态
    Context mContext;
    /**
     * The adapter keeps the list it is handed rather than a copy, so the follow and collection
     * callbacks edit the same RecordMod objects the caller holds, and addMods appends into that
     * same list object.
     */
    List<RecordMod> mods;
    private LayoutInflater mInflater;
    /**
     * Taken from the application singleton when the adapter is built; getView fetches it again
     * while it is still null, since every NetworkImageView binding below needs a loader.
     */
    ImageLoader imageLoader = APP.getInstance().getImageLoader();

    /**
     * Host screen that receives voice playback and share requests and launches the report and
     * comment lists through startActivityForResult, so their results return to it under request
     * codes 1 and 2.
     */
    UserCenterRecordListAT fragment;
    /**
     * One progress dialog shared by all rows; the follow and collection clicks show it before
     * posting, and each of their request callbacks dismisses it.
     */
    protected CommDialog dialog;


    /**
     * Builds the inflater, the empty fold-state array and the shared progress dialog up front; the
     * dialog title is set once here and reused for every network action the rows trigger.
     */
    public Adapter_TArecord(Context context, List<RecordMod> mods, UserCenterRecordListAT fragment) {
        mContext = context;
        this.mods = mods;
        mInflater = LayoutInflater.from(context);
        this.fragment = fragment;
        mTextStateList = new SparseArray<Integer>();
        dialog = new CommDialog(context);
        dialog.setTxtTitle("正在操作");
    }

    @Override
    public int getCount() {
        // The row count follows the current list size, so a change to the list shows only after
        // notifyDataSetChanged, which setMods and addMods both call.
        return mods.size();
    }

    @Override
    public Object getItem(int arg0) {
        // No item object is handed out: a caller asking for any position gets null, so code that
        // needs the record reads it from the list directly.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so rows cannot be told apart by their id.
        return 0;
    }

    /**
     * Builds or recycles a row, then binds the record at position section by section: header and
     * follow state, text with its fold state and emoji, photo grid, voice, video, attachments,
     * counters and share. Most sections first reset their views to hidden or empty and only then
     * show what the record has, because a recycled row still carries the previous record's
     * visibility, images and listeners. The click listeners capture position and read
     * mods.get(position) when clicked.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The loader can still be null if the application had none ready when the field was
        // initialised; fetching it again here gives the image bindings below a loader to work
        // with.
        if (imageLoader == null) {
            imageLoader = APP.getInstance().getImageLoader();
        }
        final ViewHolder viewHolder;
        // Inflated without a parent, so the layout root's own layout params are not applied. Each
        // child is looked up once here and kept in the holder, so later binds of a recycled row
        // reuse the lookups instead of searching the tree again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_index_record, null);

            viewHolder = new ViewHolder();

            viewHolder.line_link = (LinearLayout) convertView.findViewById(R.id.line_link);
            viewHolder.line_text = (LinearLayout) convertView.findViewById(R.id.line_text);
            viewHolder.img_headicon = (RoundImageView) convertView.findViewById(R.id.img_headicon);
            viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.tv_group = (TextView) convertView.findViewById(R.id.tv_group);
            viewHolder.tv_from_msg = (TextView) convertView.findViewById(R.id.tv_from_msg);
            viewHolder.btn_sendmsg = (Button) convertView.findViewById(R.id.btn_sendmsg);
            viewHolder.btn_follow = (Button) convertView.findViewById(R.id.btn_follow);
            viewHolder.tv_record_text = (TextView) convertView.findViewById(R.id.tv_record_text);
            viewHolder.tv_record_all = (TextView) convertView.findViewById(R.id.tv_record_all);
            viewHolder.line_voice = (LinearLayout) convertView.findViewById(R.id.line_voice);
            viewHolder.rela_voice_paly = (RelativeLayout) convertView.findViewById(R.id.rela_voice_paly);
            viewHolder.img_voice = (ImageView) convertView.findViewById(R.id.img_voice);
            viewHolder.tv_voice = (TextView) convertView.findViewById(R.id.tv_voice);

            // The video cover is a NetworkImageView, so it loads by URL through the same shared
            // loader as the photos; the overlay image above it is the play button.
            viewHolder.line_video = (RelativeLayout) convertView.findViewById(R.id.line_video);
            viewHolder.img_video = (NetworkImageView) convertView.findViewById(R.id.img_video);
            viewHolder.img_on_off = (ImageView) convertView.findViewById(R.id.img_on_off);

            // The attachment container holds three fixed rows, each with its own icon, name and
            // size views; the binding code fills at most these three.
            viewHolder.line_files = (LinearLayout) convertView.findViewById(R.id.line_files);

            viewHolder.rela_file1 = (RelativeLayout) convertView.findViewById(R.id.rela_file1);
            viewHolder.rela_file2 = (RelativeLayout) convertView.findViewById(R.id.rela_file2);
            viewHolder.rela_file3 = (RelativeLayout) convertView.findViewById(R.id.rela_file3);


            viewHolder.img_file_type1 = (ImageView) convertView.findViewById(R.id.img_file_type1);
            viewHolder.tv_filename1 = (TextView) convertView.findViewById(R.id.tv_filename1);
            viewHolder.tv_typeandsize1 = (TextView) convertView.findViewById(R.id.tv_typeandsize1);

            viewHolder.img_file_type2 = (ImageView) convertView.findViewById(R.id.img_file_type2);
            viewHolder.tv_filename2 = (TextView) convertView.findViewById(R.id.tv_filename2);
            viewHolder.tv_typeandsize2 = (TextView) convertView.findViewById(R.id.tv_typeandsize2);

            viewHolder.img_file_type3 = (ImageView) convertView.findViewById(R.id.img_file_type3);
            viewHolder.tv_filename3 = (TextView) convertView.findViewById(R.id.tv_filename3);
            viewHolder.tv_typeandsize3 = (TextView) convertView.findViewById(R.id.tv_typeandsize3);


            // Nine photo cells, each a SquareLayout wrapping a NetworkImageView; cell n shows the
            // n-th URL of the record's photo string.
            viewHolder.square_1 = (SquareLayout) convertView.findViewById(R.id.square_1);
            viewHolder.img_1 = (NetworkImageView) convertView.findViewById(R.id.img_1);
            viewHolder.square_2 = (SquareLayout) convertView.findViewById(R.id.square_2);
            viewHolder.img_2 = (NetworkImageView) convertView.findViewById(R.id.img_2);
            viewHolder.square_3 = (SquareLayout) convertView.findViewById(R.id.square_3);
            viewHolder.img_3 = (NetworkImageView) convertView.findViewById(R.id.img_3);
            viewHolder.square_4 = (SquareLayout) convertView.findViewById(R.id.square_4);
            viewHolder.img_4 = (NetworkImageView) convertView.findViewById(R.id.img_4);
            viewHolder.square_5 = (SquareLayout) convertView.findViewById(R.id.square_5);
            viewHolder.img_5 = (NetworkImageView) convertView.findViewById(R.id.img_5);
            viewHolder.square_6 = (SquareLayout) convertView.findViewById(R.id.square_6);
            viewHolder.img_6 = (NetworkImageView) convertView.findViewById(R.id.img_6);
            viewHolder.square_7 = (SquareLayout) convertView.findViewById(R.id.square_7);
            viewHolder.img_7 = (NetworkImageView) convertView.findViewById(R.id.img_7);
            viewHolder.square_8 = (SquareLayout) convertView.findViewById(R.id.square_8);
            viewHolder.img_8 = (NetworkImageView) convertView.findViewById(R.id.img_8);
            viewHolder.square_9 = (SquareLayout) convertView.findViewById(R.id.square_9);
            viewHolder.img_9 = (NetworkImageView) convertView.findViewById(R.id.img_9);

            // Counter labels and the tappable cells around them for report, comments, share and
            // collection.
            viewHolder.tv_report = (TextView) convertView.findViewById(R.id.tv_report);
            viewHolder.tv_comments = (TextView) convertView.findViewById(R.id.tv_comments);
            viewHolder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            viewHolder.tv_collection = (TextView) convertView.findViewById(R.id.tv_collection);

            viewHolder.img_collection = (ImageView) convertView.findViewById(R.id.img_collection);
            viewHolder.img_share = (ImageView) convertView.findViewById(R.id.img_share);
            viewHolder.img_comments = (ImageView) convertView.findViewById(R.id.img_comments);
            viewHolder.img_report = (ImageView) convertView.findViewById(R.id.img_report);

            viewHolder.rela_collection = (RelativeLayout) convertView.findViewById(R.id.rela_collection);
            viewHolder.rela_share = (RelativeLayout) convertView.findViewById(R.id.rela_share);
            viewHolder.rela_comments = (RelativeLayout) convertView.findViewById(R.id.rela_comments);
            viewHolder.rela_report = (RelativeLayout) convertView.findViewById(R.id.rela_report);

            // The holder rides on the row as its tag; the else branch depends on every recycled
            // row having been built by this branch, so the cast always finds a ViewHolder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reassigned on every bind so the chat opens for the record now at this position, passing
        // its user id, name and avatar to ChatActivity.
        viewHolder.btn_sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.startC2CChat(mContext, mods.get(position).getUserID(), mods.get(position).getUserName(), mods.get(position).getAvatar());
            }
        });

        // All nine photo cells start as GONE; the photo switch below turns on only the cells the
        // record needs, so a record with no photos, or with more than nine, shows none.
        viewHolder.square_1.setVisibility(View.GONE);
        viewHolder.square_2.setVisibility(View.GONE);
        viewHolder.square_3.setVisibility(View.GONE);
        viewHolder.square_4.setVisibility(View.GONE);
        viewHolder.square_5.setVisibility(View.GONE);
        viewHolder.square_6.setVisibility(View.GONE);
        viewHolder.square_7.setVisibility(View.GONE);
        viewHolder.square_8.setVisibility(View.GONE);
        viewHolder.square_9.setVisibility(View.GONE);

        // A null or empty link hides the link bar; clearing its listener stops a recycled row from
        // opening the previous record's link.
        if (mods.get(position).getLink() != null && !mods.get(position).getLink().equals("")) {
            viewHolder.line_link.setVisibility(View.VISIBLE);
            viewHolder.line_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebViewTitleAT.class);
                    intent.putExtra("url", mods.get(position).getLink());
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolder.line_link.setVisibility(View.GONE);
            viewHolder.line_link.setOnClickListener(null);
        }

        String strbtnfollow = "";
        if (mods.get(position).getFollowState().equals("1")) {
            strbtnfollow = "关注";
        } else if (mods.get(position).getFollowState().equals("2")) {
            strbtnfollow = "我关注";
        } else if (mods.get(position).getFollowState().equals("3")) {
            strbtnfollow = "关注我";
        } else if (mods.get(position).getFollowState().equals("4")) {
            strbtnfollow = "互关注";
        }
        viewHolder.btn_follow.setText(strbtnfollow);
        // Shows the shared dialog, then posts a UserFollow request for the signed-in user and this
        // row's author; the dialog closes in whichever callback WebHelper invokes.
        viewHolder.btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.show();

                final WebHelper helper = new WebHelper(mContext, new IRequestListiner() {
                    @Override
                    public void RequestFinish(String tag, String result) {
                        try {
                            JSONObject dataJson = new JSONObject(result);
                            // Success is a code of "0"; the new FollowState is then read from the
                            // data object, and any other code shows the server's msg text as a
                            // toast instead.
                            if (dataJson.getString("code").equals("0")) {
                                JSONObject dataJson2 = (JSONObject) dataJson.get("data");
                                String followState = dataJson2.getString("FollowState");

                                // Every record in the list by the same author gets the new state,
                                // so two posts by one user change their button labels together,
                                // e.g. following from row 3 also relabels row 7 when both rows
                                // carry the same user id.
                                String UserID = mods.get(position).getUserID();
                                for (RecordMod mod : mods) {
                                    if (mod.getUserID().equals(UserID)) {
                                        mod.setFollowState(followState);
                                    }
                                }
                                Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();
                            } else {
                                String msg = dataJson.getString("msg");
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                            // Runs for success and for a server-reported failure alike, refreshing
                            // the labels and also resetting all text fold states. A JSONException
                            // skips it, but the dialog is still dismissed after the catch.
                            Adapter_TArecord.this.notifyDataSetChanged();
                        } catch (JSONException e) {
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void RequestFailed(String tag, String result) {
                        dialog.dismiss();
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void RequestError(String tag, String result) {
                        dialog.dismiss();
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                });
                // Form fields for the POST: UserID is the signed-in user from AppConfig and
                // FollowUserID is the row's author.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Method", "UserFollow");
                params.put("UserID", AppConfig.getUserid(mContext));
                params.put("FollowUserID", mods.get(position).getUserID());
                // WebHelper posts the fields to the User.ashx endpoint; the reply comes back
                // through the listener built above.
                helper.RequestPostString("User.ashx", params);
            }
        });

        // Text reset: plain content first and the toggle hidden, so a recycled row never shows the
        // last record's text or toggle while this record's fold state is still being resolved.
        viewHolder.line_text.setVisibility(View.VISIBLE);
        viewHolder.tv_record_text.setText(mods.get(position).getContent());
        viewHolder.tv_record_all.setVisibility(View.GONE);

        // A position with no stored entry falls back to STATE_UNKNOW, meaning this record's text
        // has not been measured since the last refresh.
        int mTextState = mTextStateList.get(position, STATE_UNKNOW);
        if (mTextState == STATE_UNKNOW) {
            // The line count is only known after layout, so the fold decision waits for the first
            // pre-draw pass of this TextView.
            viewHolder.tv_record_text.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so it fires once per bind; left attached, it would run
                            // before every later draw and keep re-folding the text.
                            viewHolder.tv_record_text.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Example: content that lays out to 8 lines is cut to 5, shows the 全文
                            // (full text) toggle and stores STATE_COLLAPSED; content of 3 lines
                            // stores STATE_NOT_OVERFLOW and keeps the toggle hidden.
                            if (viewHolder.tv_record_text.getLineCount() > MAX_LINE_COUNT) {
                                //超过最大显示行数时折叠
                                viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
                                viewHolder.tv_record_all.setVisibility(View.VISIBLE);
                                viewHolder.tv_record_all.setText("全文");
                                // Stored by position so a later bind of this row skips measuring
                                // and reapplies the fold directly through the switch below.
                                mTextStateList.put(position, STATE_COLLAPSED);
                            } else {
                                viewHolder.tv_record_all.setVisibility(View.GONE);
                                mTextStateList.put(position, STATE_NOT_OVERFLOW);
                            }

                            // The emoji pass runs after measuring, so the stored fold state is
                            // based on the plain text layout rather than the spanned one.
                            String str = mods.get(position).getContent();
                            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                            //正则表达式，用来判断消息内是否有表情
                            String regex = "\\[([\u4e00-\u9fa5\\w])+\\]";
                            // The pattern matches a bracketed run of one or more CJK ideographs or
                            // word characters, e.g. a token like [ab1]; a bracketed token
                            // containing spaces or other punctuation stays as plain text.
                            Pattern patten = Pattern.compile(regex);
                            Matcher matcher = patten.matcher(str);
                            while (matcher.find()) {
                                String reg = str.substring(matcher.start(), matcher.end());

                                //通过上面匹配得到的字符串来生成图片资源id
                                if (EmojiImageUtils.getValue(reg) != 0) {
                                    // A nonzero value from EmojiImageUtils.getValue is used as a
                                    // drawable resource id; tokens for which it returns 0 are left
                                    // as text.
                                    Drawable drawable = mContext.getResources().getDrawable(EmojiImageUtils.getValue(reg));
                                    // The image is sized 15dp square and its bounds are moved down
                                    // by 5 pixels; at density 3 that gives bounds from (0, 5) to
                                    // (45, 50).
                                    drawable.setBounds(0, 0 + 5, PublicUnitls.dip2px(mContext, 15), PublicUnitls.dip2px(mContext, 15) + 5);
                                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                                    int start = matcher.start();
                                    int end = matcher.end();
                                    // SPAN_EXCLUSIVE_EXCLUSIVE covers exactly the token's
                                    // characters, so the bracketed token is drawn as the image
                                    // while the underlying string still holds the token.
                                    ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            // Replaces the plain text set earlier with the spanned version; the
                            // line limit chosen above stays in effect.
                            viewHolder.tv_record_text.setText(ssb);

                            // Returning true lets the pending draw go ahead with the new spans and
                            // line limit.
                            return true;
                        }
                    });

            // Runs right after the listener is attached and before that draw, lifting any
            // five-line limit a recycled row still carries, so the line count read in onPreDraw is
            // the text's full count.
            viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
        } else {
            // Known states reapply their stored fold without measuring again; STATE_NOT_OVERFLOW
            // needs no line limit because its text already fits in five lines.
            switch (mTextState) {
                case STATE_NOT_OVERFLOW:
                    viewHolder.tv_record_all.setVisibility(View.GONE);
                    break;
                case STATE_COLLAPSED:
                    viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
                    viewHolder.tv_record_all.setVisibility(View.VISIBLE);
                    viewHolder.tv_record_all.setText("全文");
                    break;
                case STATE_EXPANDED:
                    viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
                    viewHolder.tv_record_all.setVisibility(View.VISIBLE);
                    viewHolder.tv_record_all.setText("收起");
                    break;
            }

            // Same emoji pass as in the pre-draw listener, done at once here because no
            // measurement is pending for this position.
            String str = mods.get(position).getContent();
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            //正则表达式，用来判断消息内是否有表情
            String regex = "\\[([\u4e00-\u9fa5\\w])+\\]";
            Pattern patten = Pattern.compile(regex);
            Matcher matcher = patten.matcher(str);
            while (matcher.find()) {
                String reg = str.substring(matcher.start(), matcher.end());

                //通过上面匹配得到的字符串来生成图片资源id
                if (EmojiImageUtils.getValue(reg) != 0) {
                    Drawable drawable = mContext.getResources().getDrawable(EmojiImageUtils.getValue(reg));
                    drawable.setBounds(0, 0 + 5, PublicUnitls.dip2px(mContext, 15), PublicUnitls.dip2px(mContext, 15) + 5);
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                    int start = matcher.start();
                    int end = matcher.end();
                    ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            viewHolder.tv_record_text.setText(ssb);
        }

        // The toggle flips between collapsed (five lines, label 全文) and expanded (no limit, label
        // 收起) and stores the new state. It does not refresh the adapter, so the choice holds until
        // the next notifyDataSetChanged.
        viewHolder.tv_record_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int mTextState = mTextStateList.get(position, STATE_UNKNOW);
                // The state is read at click time, so a reset made since this row was bound leaves
                // it unknown and the click does nothing.
                if (mTextState == STATE_COLLAPSED) {
                    viewHolder.tv_record_text.setMaxLines(Integer.MAX_VALUE);
                    viewHolder.tv_record_all.setText("收起");
                    mTextStateList.put(position, STATE_EXPANDED);
                } else if (mTextState == STATE_EXPANDED) {
                    viewHolder.tv_record_text.setMaxLines(MAX_LINE_COUNT);
                    viewHolder.tv_record_all.setText("全文");
                    mTextStateList.put(position, STATE_COLLAPSED);
                }
            }
        });


        //动态添加图片
        if (!mods.get(position).getPhoto().equals("")) {
            // Photos come as one string split on semicolons; "a.jpg;b.jpg;" gives 2 entries,
            // because split drops trailing empty strings, and selects case 2.
            String[] images = mods.get(position).getPhoto().split(";");
            // Each case makes cells 1 to n visible with their URLs. The cells set INVISIBLE rather
            // than GONE still take up their space in the layout: cells 2 and 3 for one photo, 3
            // for two, 5 and 6 for four, 6 for five, 8 and 9 for seven, 9 for eight. Setting an
            // empty URL on them drops any image a recycled cell was showing.
            switch (images.length) {
                case 1:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    // setImageUrl starts the fetch through the shared loader and replaces whatever
                    // image the recycled cell held.
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    // Every visible cell is tagged with the full photo string, so listener_img can
                    // pass the whole set along with the tapped image's URL.
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.INVISIBLE);
                    viewHolder.img_2.setVisibility(View.INVISIBLE);
                    viewHolder.img_2.setImageUrl("", imageLoader);
                    viewHolder.square_3.setVisibility(View.INVISIBLE);
                    viewHolder.img_3.setVisibility(View.INVISIBLE);
                    viewHolder.img_3.setImageUrl("", imageLoader);
                    break;
                case 2:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setImageUrl(images[1], imageLoader);
                    viewHolder.img_2.setTag(mods.get(position).getPhoto());
                    viewHolder.img_2.setOnClickListener(listener_img);
                    viewHolder.square_3.setVisibility(View.INVISIBLE);
                    viewHolder.img_3.setImageUrl("", imageLoader);
                    viewHolder.img_3.setVisibility(View.INVISIBLE);
                    break;
                // With three photos no placeholder cells are set; cells 4 to 9 stay GONE from the
                // reset above.
                case 3:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setImageUrl(images[1], imageLoader);
                    viewHolder.img_2.setTag(mods.get(position).getPhoto());
                    viewHolder.img_2.setOnClickListener(listener_img);
                    viewHolder.square_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setImageUrl(images[2], imageLoader);
                    viewHolder.img_3.setTag(mods.get(position).getPhoto());
                    viewHolder.img_3.setOnClickListener(listener_img);
                    break;
                // Four photos fill cells 1 to 4 with 5 and 6 as placeholders; cells 7 to 9 stay
                // GONE.
                case 4:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setImageUrl(images[1], imageLoader);
                    viewHolder.img_2.setTag(mods.get(position).getPhoto());
                    viewHolder.img_2.setOnClickListener(listener_img);
                    viewHolder.square_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setImageUrl(images[2], imageLoader);
                    viewHolder.img_3.setTag(mods.get(position).getPhoto());
                    viewHolder.img_3.setOnClickListener(listener_img);
                    viewHolder.square_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setImageUrl(images[3], imageLoader);
                    viewHolder.img_4.setTag(mods.get(position).getPhoto());
                    viewHolder.img_4.setOnClickListener(listener_img);

                    viewHolder.square_5.setVisibility(View.INVISIBLE);
                    viewHolder.img_5.setVisibility(View.INVISIBLE);
                    viewHolder.img_5.setImageUrl("", imageLoader);

                    viewHolder.square_6.setVisibility(View.INVISIBLE);
                    viewHolder.img_6.setVisibility(View.INVISIBLE);
                    viewHolder.img_6.setImageUrl("", imageLoader);
                    break;
                case 5:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setImageUrl(images[1], imageLoader);
                    viewHolder.img_2.setTag(mods.get(position).getPhoto());
                    viewHolder.img_2.setOnClickListener(listener_img);
                    viewHolder.square_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setImageUrl(images[2], imageLoader);
                    viewHolder.img_3.setTag(mods.get(position).getPhoto());
                    viewHolder.img_3.setOnClickListener(listener_img);
                    viewHolder.square_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setImageUrl(images[3], imageLoader);
                    viewHolder.img_4.setTag(mods.get(position).getPhoto());
                    viewHolder.img_4.setOnClickListener(listener_img);
                    viewHolder.square_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setImageUrl(images[4], imageLoader);
                    viewHolder.img_5.setTag(mods.get(position).getPhoto());
                    viewHolder.img_5.setOnClickListener(listener_img);
                    viewHolder.square_6.setVisibility(View.INVISIBLE);
                    viewHolder.img_6.setVisibility(View.INVISIBLE);
                    viewHolder.img_6.setImageUrl("", imageLoader);
                    break;
                // Six photos fill cells 1 to 6 with no placeholders; cells 7 to 9 stay GONE.
                case 6:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setImageUrl(images[1], imageLoader);
                    viewHolder.img_2.setTag(mods.get(position).getPhoto());
                    viewHolder.img_2.setOnClickListener(listener_img);
                    viewHolder.square_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setImageUrl(images[2], imageLoader);
                    viewHolder.img_3.setTag(mods.get(position).getPhoto());
                    viewHolder.img_3.setOnClickListener(listener_img);
                    viewHolder.square_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setImageUrl(images[3], imageLoader);
                    viewHolder.img_4.setTag(mods.get(position).getPhoto());
                    viewHolder.img_4.setOnClickListener(listener_img);
                    viewHolder.square_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setImageUrl(images[4], imageLoader);
                    viewHolder.img_5.setTag(mods.get(position).getPhoto());
                    viewHolder.img_5.setOnClickListener(listener_img);
                    viewHolder.square_6.setVisibility(View.VISIBLE);
                    viewHolder.img_6.setVisibility(View.VISIBLE);
                    viewHolder.img_6.setImageUrl(images[5], imageLoader);
                    viewHolder.img_6.setTag(mods.get(position).getPhoto());
                    viewHolder.img_6.setOnClickListener(listener_img);
                    break;
                // Seven photos fill cells 1 to 7 with 8 and 9 as invisible placeholders.
                case 7:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setImageUrl(images[1], imageLoader);
                    viewHolder.img_2.setTag(mods.get(position).getPhoto());
                    viewHolder.img_2.setOnClickListener(listener_img);
                    viewHolder.square_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setImageUrl(images[2], imageLoader);
                    viewHolder.img_3.setTag(mods.get(position).getPhoto());
                    viewHolder.img_3.setOnClickListener(listener_img);
                    viewHolder.square_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setImageUrl(images[3], imageLoader);
                    viewHolder.img_4.setTag(mods.get(position).getPhoto());
                    viewHolder.img_4.setOnClickListener(listener_img);
                    viewHolder.square_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setImageUrl(images[4], imageLoader);
                    viewHolder.img_5.setTag(mods.get(position).getPhoto());
                    viewHolder.img_5.setOnClickListener(listener_img);
                    viewHolder.square_6.setVisibility(View.VISIBLE);
                    viewHolder.img_6.setVisibility(View.VISIBLE);
                    viewHolder.img_6.setImageUrl(images[5], imageLoader);
                    viewHolder.img_6.setTag(mods.get(position).getPhoto());
                    viewHolder.img_6.setOnClickListener(listener_img);
                    viewHolder.square_7.setVisibility(View.VISIBLE);
                    viewHolder.img_7.setVisibility(View.VISIBLE);
                    viewHolder.img_7.setImageUrl(images[6], imageLoader);
                    viewHolder.img_7.setTag(mods.get(position).getPhoto());
                    viewHolder.img_7.setOnClickListener(listener_img);

                    viewHolder.square_8.setVisibility(View.INVISIBLE);
                    viewHolder.img_8.setVisibility(View.INVISIBLE);
                    viewHolder.img_8.setImageUrl("", imageLoader);

                    viewHolder.square_9.setVisibility(View.INVISIBLE);
                    viewHolder.img_9.setVisibility(View.INVISIBLE);
                    viewHolder.img_9.setImageUrl("", imageLoader);
                    break;
                case 8:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setImageUrl(images[1], imageLoader);
                    viewHolder.img_2.setTag(mods.get(position).getPhoto());
                    viewHolder.img_2.setOnClickListener(listener_img);
                    viewHolder.square_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setImageUrl(images[2], imageLoader);
                    viewHolder.img_3.setTag(mods.get(position).getPhoto());
                    viewHolder.img_3.setOnClickListener(listener_img);
                    viewHolder.square_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setImageUrl(images[3], imageLoader);
                    viewHolder.img_4.setTag(mods.get(position).getPhoto());
                    viewHolder.img_4.setOnClickListener(listener_img);
                    viewHolder.square_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setImageUrl(images[4], imageLoader);
                    viewHolder.img_5.setTag(mods.get(position).getPhoto());
                    viewHolder.img_5.setOnClickListener(listener_img);
                    viewHolder.square_6.setVisibility(View.VISIBLE);
                    viewHolder.img_6.setVisibility(View.VISIBLE);
                    viewHolder.img_6.setImageUrl(images[5], imageLoader);
                    viewHolder.img_6.setTag(mods.get(position).getPhoto());
                    viewHolder.img_6.setOnClickListener(listener_img);
                    viewHolder.square_7.setVisibility(View.VISIBLE);
                    viewHolder.img_7.setVisibility(View.VISIBLE);
                    viewHolder.img_7.setImageUrl(images[6], imageLoader);
                    viewHolder.img_7.setTag(mods.get(position).getPhoto());
                    viewHolder.img_7.setOnClickListener(listener_img);
                    viewHolder.square_8.setVisibility(View.VISIBLE);
                    viewHolder.img_8.setVisibility(View.VISIBLE);
                    viewHolder.img_8.setImageUrl(images[7], imageLoader);
                    viewHolder.img_8.setTag(mods.get(position).getPhoto());
                    viewHolder.img_8.setOnClickListener(listener_img);

                    viewHolder.square_9.setVisibility(View.INVISIBLE);
                    viewHolder.img_9.setVisibility(View.INVISIBLE);
                    viewHolder.img_9.setImageUrl("", imageLoader);
                    break;
                // Nine photos fill every cell; ten or more URLs match no case, so the whole grid
                // stays hidden.
                case 9:
                    viewHolder.square_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setVisibility(View.VISIBLE);
                    viewHolder.img_1.setImageUrl(images[0], imageLoader);
                    viewHolder.img_1.setTag(mods.get(position).getPhoto());
                    viewHolder.img_1.setOnClickListener(listener_img);
                    viewHolder.square_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setVisibility(View.VISIBLE);
                    viewHolder.img_2.setImageUrl(images[1], imageLoader);
                    viewHolder.img_2.setTag(mods.get(position).getPhoto());
                    viewHolder.img_2.setOnClickListener(listener_img);
                    viewHolder.square_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setVisibility(View.VISIBLE);
                    viewHolder.img_3.setImageUrl(images[2], imageLoader);
                    viewHolder.img_3.setTag(mods.get(position).getPhoto());
                    viewHolder.img_3.setOnClickListener(listener_img);
                    viewHolder.square_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setVisibility(View.VISIBLE);
                    viewHolder.img_4.setImageUrl(images[3], imageLoader);
                    viewHolder.img_4.setTag(mods.get(position).getPhoto());
                    viewHolder.img_4.setOnClickListener(listener_img);
                    viewHolder.square_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setVisibility(View.VISIBLE);
                    viewHolder.img_5.setImageUrl(images[4], imageLoader);
                    viewHolder.img_5.setTag(mods.get(position).getPhoto());
                    viewHolder.img_5.setOnClickListener(listener_img);
                    viewHolder.square_6.setVisibility(View.VISIBLE);
                    viewHolder.img_6.setVisibility(View.VISIBLE);
                    viewHolder.img_6.setImageUrl(images[5], imageLoader);
                    viewHolder.img_6.setTag(mods.get(position).getPhoto());
                    viewHolder.img_6.setOnClickListener(listener_img);
                    viewHolder.square_7.setVisibility(View.VISIBLE);
                    viewHolder.img_7.setVisibility(View.VISIBLE);
                    viewHolder.img_7.setImageUrl(images[6], imageLoader);
                    viewHolder.img_7.setTag(mods.get(position).getPhoto());
                    viewHolder.img_7.setOnClickListener(listener_img);
                    viewHolder.square_8.setVisibility(View.VISIBLE);
                    viewHolder.img_8.setVisibility(View.VISIBLE);
                    viewHolder.img_8.setImageUrl(images[7], imageLoader);
                    viewHolder.img_8.setTag(mods.get(position).getPhoto());
                    viewHolder.img_8.setOnClickListener(listener_img);
                    viewHolder.square_9.setVisibility(View.VISIBLE);
                    viewHolder.img_9.setVisibility(View.VISIBLE);
                    viewHolder.img_9.setImageUrl(images[8], imageLoader);
                    viewHolder.img_9.setTag(mods.get(position).getPhoto());
                    viewHolder.img_9.setOnClickListener(listener_img);

                    break;
            }
        }

        // The voice bar starts hidden and the play cell is tagged with the position on every bind,
        // whether or not the record has a voice clip.
        viewHolder.line_voice.setVisibility(View.GONE);
        viewHolder.rela_voice_paly.setTag(position);
        // A nonempty voice URL shows the bar with the record's duration string as its label; a
        // click hands the URL, the position and the voice icon view to the host's playVoice.
        if (!mods.get(position).getVoice().equals("")) {
            viewHolder.line_voice.setVisibility(View.VISIBLE);
            viewHolder.tv_voice.setText(mods.get(position).getDuration());
            viewHolder.rela_voice_paly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.playVoice(mods.get(position).getVoice(), position, viewHolder.img_voice);
                }
            });
        }

        // Clearing the cover URL stops a recycled row from showing another record's video frame
        // while this one loads.
        viewHolder.line_video.setVisibility(View.GONE);
        viewHolder.img_video.setImageUrl("", imageLoader);
        if (!mods.get(position).getVideo().equals("")) {
            viewHolder.line_video.setVisibility(View.VISIBLE);
            viewHolder.img_video.setImageUrl(mods.get(position).getVideoPhoto(), imageLoader);

            // Width and height come as strings from the cover's DetailMod and go through parseInt,
            // which throws NumberFormatException for anything that is not a plain integer.
            int videoWidth = Integer.parseInt(mods.get(position).getVideoPhotoDetailmod().getWidth());
            int videoHeight = Integer.parseInt(mods.get(position).getVideoPhotoDetailmod().getHeight());

            // Wider than tall counts as landscape; equal sides take the portrait branch, where the
            // cover gets a fixed quarter of the screen's width and height whatever its own ratio,
            // e.g. 270 by 480 on a 1080 by 1920 screen.
            if (videoWidth - videoHeight > 0) {  //横版

                ViewGroup.LayoutParams linearParams = viewHolder.img_video.getLayoutParams();
                // Landscape covers span the screen width minus 20dp and keep the cover's aspect
                // ratio. Example: a 1080px screen at density 3 gives 1080 - 60 = 1020 wide; a 1920
                // by 1080 cover has ratio 1.777..., so the height is 1020 / 1.777... = 573 after
                // the int cast.
                linearParams.width = PublicUnitls.getScreenWidth(mContext) - PublicUnitls.dip2px(mContext, 20);
                linearParams.height = (int) ((PublicUnitls.getScreenWidth(mContext) - PublicUnitls.dip2px(mContext, 20)) / (videoWidth / (float) videoHeight));
                viewHolder.img_video.setLayoutParams(linearParams);
            } else {   //竖版
                ViewGroup.LayoutParams linearParams = viewHolder.img_video.getLayoutParams(); //取控件当前的布局参数
                linearParams.width = PublicUnitls.getScreenWidth(mContext) / 4;// 宽设为屏幕宽度的1/4
                linearParams.height = PublicUnitls.getScreenHeight(mContext) / 4;// 高设为屏幕高度的1/4
                viewHolder.img_video.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
            }

            // The play button opens VideoPlayAT with the video path under "videoPath"; this
            // listener is only attached when the record has a video.
            viewHolder.img_on_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, VideoPlayAT.class);
                    intent.putExtra("videoPath", mods.get(position).getVideo());
                    mContext.startActivity(intent);
                }
            });
        }

        // Attachment rows all start as GONE. A nonempty file field shows the container, and the
        // size of getDmods decides how many rows are filled; a list of 0 or more than 3 entries
        // leaves the container visible with no rows.
        viewHolder.line_files.setVisibility(View.GONE);

        viewHolder.rela_file1.setVisibility(View.GONE);
        viewHolder.rela_file2.setVisibility(View.GONE);
        viewHolder.rela_file3.setVisibility(View.GONE);

        if (!mods.get(position).getFile().equals("")) {
            viewHolder.line_files.setVisibility(View.VISIBLE);

            // Names, paths and size labels come from these DetailMod entries, not from the file
            // string itself, which only decides whether the container shows.
            List<DetailMod> dmods = mods.get(position).getDmods();
            if (dmods.size() == 1) {

                // The icon follows the extension getFileTypeStr returns for the path: doc or docx
                // gets the word icon, xls or xlsx excel, pdf the pdf icon, ppt or pptx the ppt
                // icon, and anything else the generic record icon. The checks use equals, so the
                // returned string must match exactly, case included.
                String fileTypeStr1 = PublicUnitls.getFileTypeStr(dmods.get(0).getPath());

                viewHolder.rela_file1.setVisibility(View.VISIBLE);
                String title1 = dmods.get(0).getFileName();

                // The path rides on the row as its tag, which listener_view reads when the row is
                // tapped to build the preview address.
                viewHolder.rela_file1.setTag(dmods.get(0).getPath());
                viewHolder.rela_file1.setOnClickListener(listener_view);

                String size1 = dmods.get(0).getSizeText();
                if (fileTypeStr1.equals("doc") || fileTypeStr1.equals("docx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("xls") || fileTypeStr1.equals("xlsx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("pdf") || fileTypeStr1.equals("pdf")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("ppt") || fileTypeStr1.equals("pptx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                }

            }

            // Two attachments fill rows 1 and 2 with the same extension-to-icon mapping; row 3
            // stays GONE from the reset.
            if (dmods.size() == 2) {

                String fileTypeStr1 = PublicUnitls.getFileTypeStr(dmods.get(0).getPath());

                viewHolder.rela_file1.setVisibility(View.VISIBLE);
                String title1 = dmods.get(0).getFileName();
                String size1 = dmods.get(0).getSizeText();

                viewHolder.rela_file1.setTag(dmods.get(0).getPath());
                viewHolder.rela_file1.setOnClickListener(listener_view);

                if (fileTypeStr1.equals("doc") || fileTypeStr1.equals("docx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("xls") || fileTypeStr1.equals("xlsx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("pdf") || fileTypeStr1.equals("pdf")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("ppt") || fileTypeStr1.equals("pptx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                }

                String fileTypeStr2 = PublicUnitls.getFileTypeStr(dmods.get(1).getPath());

                viewHolder.rela_file2.setVisibility(View.VISIBLE);
                String title2 = dmods.get(1).getFileName();
                String size2 = dmods.get(1).getSizeText();

                viewHolder.rela_file2.setTag(dmods.get(1).getPath());
                viewHolder.rela_file2.setOnClickListener(listener_view);
                if (fileTypeStr2.equals("doc") || fileTypeStr2.equals("docx")) {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_word);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                } else if (fileTypeStr2.equals("xls") || fileTypeStr2.equals("xlsx")) {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                } else if (fileTypeStr2.equals("pdf") || fileTypeStr2.equals("pdf")) {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                } else if (fileTypeStr2.equals("ppt") || fileTypeStr2.equals("pptx")) {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                } else {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                }

            }

            // Three attachments fill all three rows, each with the same extension-to-icon mapping
            // and its own path tag.
            if (dmods.size() == 3) {

                final String path1 = dmods.get(0).getPath();
                String fileTypeStr1 = PublicUnitls.getFileTypeStr(path1);

                viewHolder.rela_file1.setVisibility(View.VISIBLE);
                String title1 = dmods.get(0).getFileName();
                String size1 = dmods.get(0).getSizeText();

                viewHolder.rela_file1.setTag(dmods.get(0).getPath());
                viewHolder.rela_file1.setOnClickListener(listener_view);

                if (fileTypeStr1.equals("doc") || fileTypeStr1.equals("docx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_word);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("xls") || fileTypeStr1.equals("xlsx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("pdf") || fileTypeStr1.equals("pdf")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else if (fileTypeStr1.equals("ppt") || fileTypeStr1.equals("pptx")) {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                } else {
                    viewHolder.img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                    viewHolder.tv_filename1.setText(title1);
                    viewHolder.tv_typeandsize1.setText(size1);
                }

                final String path2 = dmods.get(1).getPath();
                String fileTypeStr2 = PublicUnitls.getFileTypeStr(path2);

                viewHolder.rela_file2.setVisibility(View.VISIBLE);
                String title2 = dmods.get(1).getFileName();
                String size2 = dmods.get(1).getSizeText();

                viewHolder.rela_file2.setTag(dmods.get(1).getPath());
                viewHolder.rela_file2.setOnClickListener(listener_view);

                if (fileTypeStr2.equals("doc") || fileTypeStr2.equals("docx")) {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_word);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                } else if (fileTypeStr2.equals("xls") || fileTypeStr2.equals("xlsx")) {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                } else if (fileTypeStr2.equals("pdf") || fileTypeStr2.equals("pdf")) {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                } else if (fileTypeStr2.equals("ppt") || fileTypeStr2.equals("pptx")) {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                } else {
                    viewHolder.img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
                    viewHolder.tv_filename2.setText(title2);
                    viewHolder.tv_typeandsize2.setText(size2);
                }

                final String path3 = dmods.get(2).getPath();
                String fileTypeStr3 = PublicUnitls.getFileTypeStr(path3);

                viewHolder.rela_file3.setVisibility(View.VISIBLE);
                String size3 = dmods.get(2).getSizeText();
                String title3 = dmods.get(2).getFileName();

                viewHolder.rela_file3.setTag(dmods.get(2).getPath());
                viewHolder.rela_file3.setOnClickListener(listener_view);

                if (fileTypeStr3.equals("doc") || fileTypeStr3.equals("docx")) {
                    viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_word);
                    viewHolder.tv_filename3.setText(title3);
                    viewHolder.tv_typeandsize3.setText(size3);
                } else if (fileTypeStr3.equals("xls") || fileTypeStr3.equals("xlsx")) {
                    viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_excel);
                    viewHolder.tv_filename3.setText(title3);
                    viewHolder.tv_typeandsize3.setText(size3);
                } else if (fileTypeStr3.equals("pdf") || fileTypeStr3.equals("pdf")) {
                    viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_pdf);
                    viewHolder.tv_filename3.setText(title3);
                    viewHolder.tv_typeandsize3.setText(size3);
                } else if (fileTypeStr3.equals("ppt") || fileTypeStr3.equals("pptx")) {
                    viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_ppt);
                    viewHolder.tv_filename3.setText(title3);
                    viewHolder.tv_typeandsize3.setText(size3);
                } else {
                    viewHolder.img_file_type3.setImageResource(R.mipmap.index_icon_other_record);
                    viewHolder.tv_filename3.setText(title3);
                    viewHolder.tv_typeandsize3.setText(size3);
                }

            }
        }

        // Counters come from the record as strings and are shown as they are, with no formatting.
        viewHolder.tv_report.setText(mods.get(position).getReportCount());
        viewHolder.rela_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report list opens only when IsReport is "1"; it starts through the host with
                // request code 1, so its result goes back to the host. Any other value shows a
                // toast that reporting is closed for this record.
                if (mods.get(position).getIsReport().equals("1")) {
                    Intent intent = new Intent(mContext, RecordJubaoListAT.class);
                    intent.putExtra("recordid", mods.get(position).getID());
                    fragment.startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(mContext, "该记录已关闭举报", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewHolder.tv_comments.setText(mods.get(position).getCommentCount());
        viewHolder.rela_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern for comments: IsComment must be "1", the list starts through the
                // host with request code 2, and otherwise a toast says comments are closed.
                if (mods.get(position).getIsComment().equals("1")) {
                    Intent intent = new Intent(mContext, RecordPinglunListAT.class);
                    intent.putExtra("recordid", mods.get(position).getID());
                    fragment.startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(mContext, "该记录已关闭评论", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only the share count is set here; the share cell's click listener is attached near the
        // end of getView.
        viewHolder.tv_share.setText(mods.get(position).getShareCount());

        viewHolder.tv_collection.setText(mods.get(position).getCollectionCount());
        // The collection cell carries the current flag as its tag; "1" selects the highlighted
        // icon and color_dz text, any other value the plain icon and grey text.
        viewHolder.rela_collection.setTag(mods.get(position).getIsCollection());
        if (mods.get(position).getIsCollection().equals("1")) {
            viewHolder.img_collection.setImageResource(R.mipmap.index_icon_collection_select);
            viewHolder.tv_collection.setTextColor(mContext.getResources().getColor(R.color.color_dz));
        } else {
            viewHolder.img_collection.setImageResource(R.mipmap.index_icon_collection);
            viewHolder.tv_collection.setTextColor(mContext.getResources().getColor(R.color.color_777777));
        }
        // Toggles collection on the server. The reply's IsCollection replaces the local flag and
        // the count moves by one locally instead of being fetched again, e.g. a count of "7"
        // becomes "8" when the new flag is "1" and "6" otherwise.
        viewHolder.rela_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.show();

                // Same three callbacks as the follow flow: finish parses the reply, while failed
                // and error only close the dialog and show a failure toast.
                IRequestListiner listiner = new IRequestListiner() {

                    @Override
                    public void RequestFinish(String method, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A code other than "0" closes the dialog without a toast and without
                            // changing the record.
                            if (jsonObject.getString("code").equals("0")) {
                                JSONObject dataJSON = (JSONObject) jsonObject.get("data");
                                String isCollection = dataJSON.getString("IsCollection");
                                mods.get(position).setIsCollection(isCollection);
                                if (isCollection.equals("1")) {
                                    // The stored count is parsed as an int, so it must be a plain
                                    // integer string for the local adjustment to work.
                                    int cc = Integer.parseInt(mods.get(position).getCollectionCount());
                                    String collectionCountstr = "" + (cc + 1);
                                    mods.get(position).setCollectionCount(collectionCountstr);
                                } else {
                                    int cc = Integer.parseInt(mods.get(position).getCollectionCount());
                                    String collectionCountstr = "" + (cc - 1);
                                    mods.get(position).setCollectionCount(collectionCountstr);
                                }
                                // The refresh redraws the icon and the count and also resets all
                                // text fold states.
                                Adapter_TArecord.this.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Dismissed after the try block, so a JSON parse error still closes the
                        // dialog.
                        dialog.dismiss();
                    }

                    @Override
                    public void RequestFailed(String method, String error) {
                        dialog.dismiss();
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void RequestError(String method, String error) {
                        dialog.dismiss();
                        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                };
                WebHelper helper = new WebHelper(mContext, listiner);
                Map<String, String> params = new HashMap<String, String>();
                // Form fields: RecordCollection for the signed-in user and this record's id,
                // posted to the Collection.ashx endpoint.
                params.put("Method", "RecordCollection");
                params.put("UserID", AppConfig.getUserid(mContext));
                params.put("RecordID", mods.get(position).getID());
                helper.RequestPostString("Collection.ashx", params);
            }
        });

        viewHolder.tv_username.setText(mods.get(position).getUserName());
        viewHolder.tv_group.setVisibility(View.GONE);
        // The info line joins the record's display time, the 来自 (from) label and the record's
        // phone field.
        viewHolder.tv_from_msg.setText(mods.get(position).getShowTime() + "来自" + mods.get(position).getPhone());
        mods.get(position).getGroupName();
        // The avatar loads by URL through the same shared Volley loader as the photos.
        viewHolder.img_headicon.setImageUrl(mods.get(position).getAvatar(), imageLoader);


        // Sharing is handed to the host with the record's share title, URL, description, photo and
        // id.
        viewHolder.rela_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.showShare(mods.get(position).getShareTitle(), mods.get(position).getShareUrl(), mods.get(position).getShareDesc(), mods.get(position).getSharePhoto(), mods.get(position).getID());
            }
        });

        return convertView;
    }

    /**
     * Shared by all attachment rows; it depends on the tapped row's tag holding the file path set
     * during binding, and opens WebViewAT with that encoded path and the title 预览 (preview).
     */
    View.OnClickListener listener_view = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, WebViewAT.class);
            // The file path is URL-encoded onto the end of a fixed viewer address.
            intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(view.getTag().toString()));
            intent.putExtra("title", "预览");
            mContext.startActivity(intent);
        }
    };

    /**
     * Shared by all nine photo cells; it sends the tapped cell's current URL as "nowurl" and the
     * whole semicolon-joined photo string from the tag as "urls" to LookImgAT.
     */
    View.OnClickListener listener_img = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped view is cast to NetworkImageView, so this listener works only on the
            // photo cells, which are the only views it is attached to.
            NetworkImageView networkImageView = (NetworkImageView) view;

            Intent intent = new Intent(mContext, LookImgAT.class);
            intent.putExtra("nowurl", networkImageView.getImageURL());
            intent.putExtra("urls", view.getTag().toString());
            mContext.startActivity(intent);
        }
    };

    /**
     * Its selectOptype body is empty, so a selection reported through this callback has no effect.
     */
    private PopBottomMenu.SelectOptype selectOptype = new PopBottomMenu.SelectOptype() {
        @Override
        public void selectOptype(String objectID, String Type, RecordMod item) {

        }
    };

    /**
     * Holds the row's child views found once at inflate time; a field added here must also be
     * looked up in getView's inflate branch, or it stays null on every row.
     */
    private final class ViewHolder {
        RoundImageView img_headicon;

        LinearLayout line_link;
        LinearLayout line_text;

        TextView tv_username;
        TextView tv_group;
        TextView tv_from_msg;
        Button btn_sendmsg;
        Button btn_follow;
        TextView tv_record_text;
        TextView tv_record_all;

        ImageView img_voice;
        RelativeLayout rela_voice_paly;

        TextView tv_voice;


        LinearLayout line_voice;

        RelativeLayout line_video;
        NetworkImageView img_video;
        ImageView img_on_off;

        LinearLayout line_files;

        RelativeLayout rela_file1;
        RelativeLayout rela_file2;
        RelativeLayout rela_file3;

        ImageView img_file_type1;
        TextView tv_filename1;
        TextView tv_typeandsize1;

        ImageView img_file_type2;
        TextView tv_filename2;
        TextView tv_typeandsize2;

        ImageView img_file_type3;
        TextView tv_filename3;
        TextView tv_typeandsize3;

        SquareLayout square_1;
        NetworkImageView img_1;
        SquareLayout square_2;
        NetworkImageView img_2;
        SquareLayout square_3;
        NetworkImageView img_3;
        SquareLayout square_4;
        NetworkImageView img_4;
        SquareLayout square_5;
        NetworkImageView img_5;
        SquareLayout square_6;
        NetworkImageView img_6;
        SquareLayout square_7;
        NetworkImageView img_7;
        SquareLayout square_8;
        NetworkImageView img_8;
        SquareLayout square_9;
        NetworkImageView img_9;

        TextView tv_report;
        TextView tv_comments;
        TextView tv_share;
        TextView tv_collection;
        ImageView img_collection;
        ImageView img_share;
        ImageView img_comments;
        ImageView img_report;

        RelativeLayout rela_collection;
        RelativeLayout rela_share;
        RelativeLayout rela_comments;
        RelativeLayout rela_report;

        MediaPlayer mMediaPlayer;
    }

    /**
     * Clears the fold states only when the old list is empty, then swaps in the new list; the
     * notifyDataSetChanged call that follows resets the fold states in every case.
     */
    public void setMods(List<RecordMod> mods) {
        if (this.mods.size() == 0) {
            mTextStateList.clear();
        }
        this.mods = mods;
        notifyDataSetChanged();
    }

    /**
     * Appends the new records, in order, to the list object the adapter holds, so the caller's
     * list grows too when it is that same object; the refresh then resets all fold states.
     */
    public void addMods(List<RecordMod> lmods) {
        if (this.mods.size() == 0) {
            mTextStateList.clear();
        }
        for (RecordMod mod : lmods) {
            mods.add(mod);
        }
        notifyDataSetChanged();
    }


    /**
     * Replacing the state array before the base refresh means each redraw after a data change
     * measures every row's text again, so expand or collapse choices made with the toggle do not
     * survive it.
     */
    @Override
    public void notifyDataSetChanged() {
        mTextStateList = new SparseArray<Integer>();
        super.notifyDataSetChanged();
    }

}
