/*
 * Builds a screen for composing a record: text with inline emoji, one kind of attachment (images,
 * one video, one voice clip or up to three files) and an optional link. Each picker or recorder
 * returns through onActivityResult, which stores the new choice in the choose_* fields, clears the
 * other kinds and shows the matching preview row. Saving runs a chain of server requests whose
 * replies all land in RequestFinish, matched by method name. The chain is a capacity check with
 * the total byte size, then one upload per attachment, then SaveRecord with the returned server
 * paths. The counters and name lists fields carry the upload progress between these replies.
 */
package com.project.myrecord.UIPage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leon.lfilepickerlibrary.LFilePicker;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_Choose_Image;
import com.project.myrecord.adapter.Adapter_emoji1;
import com.project.myrecord.adapter.viewFragmentAdapter;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.EmojiImageUtils;
import com.project.myrecord.unitls.FileSizeUtil;
import com.project.myrecord.unitls.PublicUnitls;
import com.project.myrecord.unitls.VerificationCountDownTimer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overrides BaseActivity's setContentViewId, initiView and bindData hooks and its RequestFinish
 * and RequestError callbacks. mContext and dialog come from the base class. The activity passes
 * itself to every WebHelper it creates, so each request's reply comes back to RequestFinish or
 * RequestError on this instance.
 */
public class AddRecordAT extends BaseActivity {
    /**
     * Opens AddLinkAT. The returned url is kept in linkUrl and line_link is shown.
     */
    Button btn_addlink;
    LinearLayout line_link;
    /**
     * Grid of the chosen images, fed by adapter_choose_image. Its height is set by hand after each
     * pick, from the number of rows.
     */
    GridView gridview_chooseimg;
    /**
     * Record text. AppendEditTextContent inserts emoji text at its cursor, or deletes one
     * character before the cursor.
     */
    EditText edit_content;
    // 所有功能选择的按钮及链接
    RelativeLayout rela_expression, rela_picture, rela_video, rela_voice, rela_add_file;
    RelativeLayout rela_top;
    /**
     * Request codes for startActivityForResult and the pickers. AddLinkAT and AudioRecoderAT
     * finish with their own result codes, not RESULT_OK.
     */
    public static final int KEY_CHOOSE_IMG = 1;
    /**
     * Used for the video picker, which allows one item. Only the first entry of its result is
     * read.
     */
    public static final int KEY_CHOOSE_Vedio = 2;
    public static final int KEY_CHOOSE_Voice = 3;
    public static final int KEY_CHOOSE_FILE = 4;
    public static final int KEY_Addlink = 5;


    // 选择视频
    ImageView img_video, img_on_off, img_close;
    /**
     * Video preview row. It shows the clip's first frame in img_video and holds the play and close
     * icons.
     */
    RelativeLayout line_video;

    // 录音
    TextView tv_voice;
    ImageView img_voice;
    /**
     * Voice row showing the clip length. Tapping it starts or stops playback of choose_voice_path.
     */
    RelativeLayout rela_voice_paly;
    /**
     * Holds three pages of emoji grids built in initiView. rg_toos marks the current page.
     */
    ViewPager emoji_viewpager;
    RadioGroup rg_toos;
    RelativeLayout rela_emoji;
    ImageView img_voice_close;
    ImageView img_link_close;
    /**
     * Frame animation taken from img_voice each time playback starts. It is stopped when the
     * countdown ends or when a playing player is released.
     */
    AnimationDrawable voice_paly_drawable;
    /**
     * Player for the chosen voice clip. It is created when a clip is returned or on the first tap
     * after a release, and released in onDestroy or when a new clip arrives.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Countdown of voiceSecond seconds that only resets the voice animation when it ends. It does
     * not follow the player's real position and does not stop the player.
     */
    VerificationCountDownTimer verificationCountDownTimer;
    /**
     * Clip length in whole seconds, set when the recorder returns. It is used as the countdown
     * length.
     */
    int voiceSecond = 0;

    TextView btn_cancle;
    Button btn_save;

    /**
     * Three fixed rows for up to three picked files. Each close icon's tag holds the path shown in
     * its row, so a tap removes exactly that entry from choose_files.
     */
    RelativeLayout rela_file1, rela_file2, rela_file3;
    ImageView img_file_type1, img_file_type2, img_file_type3, img_close_file1, img_close_file2, img_close_file3;
    TextView tv_filename1, tv_typeandsize1, tv_filename2, tv_typeandsize2, tv_filename3, tv_typeandsize3;

    /**
     * Adapter over the chosen images. getMods supplies the preselection for the next picker launch
     * and is read when the picker is cancelled.
     */
    Adapter_Choose_Image adapter_choose_image;
    // 选择的文件
    List<LocalMedia> choose_imgs_path;
    /**
     * Absolute paths from the file picker's "paths" extra, in pick order. The same order sets the
     * order of server paths in the File parameter.
     */
    List<String> choose_files;
    /**
     * An empty string means no video. Every check uses equals(""), so this field and
     * choose_voice_path must never be set to null.
     */
    String choose_video_path = "";
    String choose_voice_path = "";

    /**
     * Upload progress for files and images. alreadyUploadFileSize counts successful replies and
     * alreadyUploadFileErrorSize counts failed ones. Both are reset in the capacity reply before
     * the uploads start. The record is saved once their sum reaches the number of uploads sent.
     */
    int alreadyUploadFileSize = 0;
    int alreadyUploadFileErrorSize = 0;
    /**
     * Number of non-blank images actually sent for upload. It is the target the image replies are
     * counted against.
     */
    int needUplpadImageSize = 0;
    /**
     * Server paths joined in selection order, each followed by ";". For example, two files give
     * "P1;P2;". These strings are sent as File or Photo.
     */
    String returnfilePath = "";
    String returnImagePath = "";

    /**
     * Sent as Link with every SaveRecord, including saves with no attachment. It is empty when no
     * link is set.
     */
    String linkUrl = "";


    @Override
    protected int setContentViewId() {
        return R.layout.activity_add_record_at;
    }

    /**
     * Looks up every view once, then builds the emoji pager. The listeners in bindData rely on
     * these fields being set first.
     */
    @Override
    protected void initiView() {
        btn_addlink = (Button) findViewById(R.id.btn_addlink);
        line_link = (LinearLayout) findViewById(R.id.line_link);
        img_link_close = (ImageView) findViewById(R.id.img_link_close);
        btn_cancle = (TextView) findViewById(R.id.btn_cancle);
        btn_save = (Button) findViewById(R.id.btn_save);

        rela_top = (RelativeLayout) findViewById(R.id.rela_top);
        gridview_chooseimg = (GridView) findViewById(R.id.gridview_chooseimg);
        edit_content = (EditText) findViewById(R.id.edit_content);


        rela_expression = (RelativeLayout) findViewById(R.id.rela_expression);//表情
        rela_picture = (RelativeLayout) findViewById(R.id.rela_picture);//图片
        rela_video = (RelativeLayout) findViewById(R.id.rela_video);//视频
        rela_voice = (RelativeLayout) findViewById(R.id.rela_voice);//录音
        rela_add_file = (RelativeLayout) findViewById(R.id.rela_add_file);//文件


        img_video = (ImageView) findViewById(R.id.img_video);
        line_video = (RelativeLayout) findViewById(R.id.line_video);
        img_on_off = (ImageView) findViewById(R.id.img_on_off);
        img_close = (ImageView) findViewById(R.id.img_close);

        tv_voice = (TextView) findViewById(R.id.tv_voice);
        img_voice = (ImageView) findViewById(R.id.img_voice);
        rela_voice_paly = (RelativeLayout) findViewById(R.id.rela_voice_paly);
        img_voice_close = (ImageView) findViewById(R.id.img_voice_close);
        // 选择文件
        rela_file1 = (RelativeLayout) findViewById(R.id.rela_file1);
        rela_file2 = (RelativeLayout) findViewById(R.id.rela_file2);
        rela_file3 = (RelativeLayout) findViewById(R.id.rela_file3);
        img_file_type1 = (ImageView) findViewById(R.id.img_file_type1);
        img_file_type2 = (ImageView) findViewById(R.id.img_file_type2);
        img_file_type3 = (ImageView) findViewById(R.id.img_file_type3);
        tv_filename1 = (TextView) findViewById(R.id.tv_filename1);
        tv_filename2 = (TextView) findViewById(R.id.tv_filename2);
        tv_filename3 = (TextView) findViewById(R.id.tv_filename3);
        tv_typeandsize1 = (TextView) findViewById(R.id.tv_typeandsize1);
        tv_typeandsize2 = (TextView) findViewById(R.id.tv_typeandsize2);
        tv_typeandsize3 = (TextView) findViewById(R.id.tv_typeandsize3);
        img_close_file1 = (ImageView) findViewById(R.id.img_close_file1);
        img_close_file2 = (ImageView) findViewById(R.id.img_close_file2);
        img_close_file3 = (ImageView) findViewById(R.id.img_close_file3);

        rela_emoji = (RelativeLayout) findViewById(R.id.rela_emoji);
        emoji_viewpager = (ViewPager) findViewById(R.id.emoji_viewpager);
        rg_toos = (RadioGroup) findViewById(R.id.rg_toos);


        // 表情小图片集合
        List<View> list = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        View v1 = mInflater.inflate(R.layout.emoji_fragment1, null);
        View v2 = mInflater.inflate(R.layout.emoji_fragment1, null);
        View v3 = mInflater.inflate(R.layout.emoji_fragment1, null);
        GridView gv1 = (GridView) v1.findViewById(R.id.gridview_emoji);
        GridView gv2 = (GridView) v2.findViewById(R.id.gridview_emoji);
        GridView gv3 = (GridView) v3.findViewById(R.id.gridview_emoji);

        gv1.setAdapter(new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP1));
        gv2.setAdapter(new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP2));
        gv3.setAdapter(new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP3));

        list.add(v1);
        list.add(v2);
        list.add(v3);
        // Page indexes 0 to 2 follow the order the views are added. onPageSelected relies on this
        // order to check rb_toos_page1 to rb_toos_page3.
        viewFragmentAdapter vf = new viewFragmentAdapter(list);
        emoji_viewpager.setAdapter(vf);
    }

    /**
     * Creates the attachment lists before any listener can read them, then wires every control.
     * The adapter starts on the same list instance as choose_imgs_path.
     */
    @Override
    protected void bindData() {
        choose_files = new ArrayList<>();
        choose_imgs_path = new ArrayList<>();
        adapter_choose_image = new Adapter_Choose_Image(mContext, choose_imgs_path);
        gridview_chooseimg.setAdapter(adapter_choose_image);

        btn_addlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddLinkAT.class);
                // The reply is accepted only with AddLinkAT's own result code, as checked in
                // onActivityResult.
                startActivityForResult(intent, KEY_Addlink);
            }
        });

        // Hides the link row and empties linkUrl, so the next SaveRecord sends an empty Link.
        img_link_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                line_link.setVisibility(View.GONE);
                linkUrl = "";
            }
        });


        // Ends the screen without setResult, so the caller gets no success code.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Decides the first request of the save chain. With no attachment at all, SaveRecord is
        // sent at once with empty paths and "0" for Duration and Capacity. Otherwise only the
        // first non-empty kind, in the order video, voice, files, images, is measured and sent to
        // CheckUserCapacity. The upload starts in the reply. The same priority order is repeated
        // in RequestFinish.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示进度条
                dialog.setTxtTitle("正在上传");
                dialog.show();
                // The name lists pair the server's file names with its new paths. Clearing them
                // stops entries from an earlier attempt being matched by this save.
                uoldFileNames.clear();
                unewFileNames.clear();
                if (choose_video_path.equals("") && choose_voice_path.equals("") && choose_files.size() == 0 && choose_imgs_path.size() == 0) {
                    upLoadRecord("", "", "", "", "0", "0");
                } else {
                    // getfileLeng returns 0 for a path that is missing or a directory, so such a
                    // file adds nothing. For example, two files of 300 and 700 bytes send Capacity
                    // "1000".
                    Long getfileLeng = 0L;
                    if (!choose_video_path.equals("")) {
                        getfileLeng = AddRecordAT.getfileLeng(choose_video_path);
                        CheckUserCapacity("" + getfileLeng);
                    } else if (!choose_voice_path.equals("")) {
                        getfileLeng = AddRecordAT.getfileLeng(choose_voice_path);
                        CheckUserCapacity("" + getfileLeng);
                    } else {
                        if (choose_files.size() > 0) {
                            for (String str : choose_files) {
                                getfileLeng += AddRecordAT.getfileLeng(str);
                            }
                            CheckUserCapacity("" + getfileLeng);
                        } else {
                            if (choose_imgs_path.size() > 0) {
                                // If the first image has a null path (only the blank trailing
                                // cell), no capacity check is sent and nothing is uploaded: the
                                // record is saved as one with no attachment.
                                if (choose_imgs_path.get(0).getPath() != null) {
                                    for (LocalMedia str : choose_imgs_path) {
                                        if (str.getPath()!=null) {
                                            // Sizes come from the compressed copy, since the
                                            // picker was opened with compress(true). The same
                                            // compressed path is uploaded later. The original path
                                            // is only tested for null to skip the blank cell.
                                            getfileLeng += AddRecordAT.getfileLeng(str.getCompressPath());
                                        }
                                    }
                                    CheckUserCapacity("" + getfileLeng);
                                } else {
                                    upLoadRecord("", "", "", "", "0", "0");
                                }
                            }
                        }
                    }

                    // Logs the four attachment fields once the first request is sent, for tracing
                    // which branch was taken.
                    LogHelper.w("choose_video_path=" + choose_video_path + "choose_voice_path=" + choose_voice_path + "choose_files.size()=" + choose_files.size() + "choose_imgs_path.size()=" + choose_imgs_path.size());
                }
            }
        });


        // 选择表情点击事件 如果没有展开就展开，如果已经展开就合上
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

        // Tapping the text field hides the emoji panel. The emoji toggle opens it again.
        edit_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rela_emoji.setVisibility(View.GONE);
            }
        });


        // Keeps the radio indicator in step with swipes. Positions other than 0, 1 and 2 leave the
        // indicator as it is.
        emoji_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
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
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens the image gallery with compression on. The adapter's current list is passed as the
        // preselection, so an earlier choice stays marked. The result arrives as KEY_CHOOSE_IMG.
        rela_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<LocalMedia> mods = adapter_choose_image.getMods();

                PictureSelector.create(((Activity) mContext)).openGallery(PictureMimeType.ofImage()).compress(true).selectionMedia(mods).forResult(KEY_CHOOSE_IMG);
            }
        });


        // Asks PackageManager whether RECORD_AUDIO is granted to the package named here. The
        // recorder screen is opened only when it is. Otherwise a toast asks the user to enable the
        // permission in settings.
        rela_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.RECORD_AUDIO", "com.project.myrecord"));
                if (permission) {
                    Intent intent = new Intent(mContext, AudioRecoderAT.class);
                    startActivityForResult(intent, KEY_CHOOSE_Voice);
                } else {
                    Toast.makeText(mContext, "没有录音权限，请在设置中开启", Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Hides the voice row and empties the path, so a save skips the voice clip. The player
        // itself is kept until the next clip or onDestroy.
        img_voice_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rela_voice_paly.setVisibility(View.GONE);
                choose_voice_path = "";
            }
        });

        rela_voice_paly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An existing player is toggled: released if it is playing (a stopped player cannot
                // start again without being prepared, so the next tap builds a new one below),
                // otherwise started again along with the animation.
                if (mMediaPlayer != null) {

                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        voice_paly_drawable.stop();
                    } else {
                        mMediaPlayer.start();
                        // Setting the resource again before reading getDrawable gives an
                        // AnimationDrawable at its first frame. start then begins the animation.
                        img_voice.setImageResource(R.drawable.anim_voice_paly);
                        // 获取AnimationDrawable
                        voice_paly_drawable = (AnimationDrawable) img_voice.getDrawable();
                        voice_paly_drawable.start();
                        // 倒计时函数
                        verificationCountDownTimer = new VerificationCountDownTimer(voiceSecond * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                voice_paly_drawable.stop();
                                img_voice.setImageResource(R.drawable.anim_voice_paly);
                            }
                        };
                        verificationCountDownTimer.start();
                    }

                } else {
                    // Reached on the first tap after a clip arrives with no player, or after a
                    // playing player was released. A fresh player is built from the saved path and
                    // started.
                    mMediaPlayer = mMediaPlayer.create(mContext, Uri.parse(choose_voice_path));
                    mMediaPlayer.start();
                    img_voice.setImageResource(R.drawable.anim_voice_paly);
                    // 获取AnimationDrawable
                    voice_paly_drawable = (AnimationDrawable) img_voice.getDrawable();
                    voice_paly_drawable.start();
                    // 倒计时函数
                    verificationCountDownTimer = new VerificationCountDownTimer(voiceSecond * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {

                            voice_paly_drawable.stop();
                            img_voice.setImageResource(R.drawable.anim_voice_paly);
                        }
                    };
                    verificationCountDownTimer.start();
                }
            }
        });

        // 点击选择视频
        rela_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelector.create(((Activity) mContext))
                        .openGallery(PictureMimeType.ofVideo())
                        .compress(true).maxSelectNum(1)
                        .videoMaxSecond(15)//显示多少秒以内的视频or音频
                        .recordVideoSecond(15)//显示多少秒以内的视频或音频
                        .forResult(KEY_CHOOSE_Vedio);
            }
        });

        // Passes the chosen path to VideoPlayAT as the "videoPath" extra. Playback happens there,
        // not on this screen.
        img_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, VideoPlayAT.class);
                intent.putExtra("videoPath", choose_video_path);
                startActivity(intent);
            }
        });

        // Empties the video path, so a save moves on to the next kind, and hides the preview.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose_video_path = "";
                line_video.setVisibility(View.GONE);
            }
        });

        // Opens the file picker for up to three files, starting in the Download folder, with a 2
        // MB size setting. The paths come back under the "paths" extra with KEY_CHOOSE_FILE.
        rela_add_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new LFilePicker()
                        .withActivity(AddRecordAT.this)
                        .withRequestCode(KEY_CHOOSE_FILE)
                        .withStartPath("/storage/emulated/0/Download")//指定初始显示路径
                        .withIsGreater(false)//过滤文件大小 小于指定大小的文件
                        .withMaxNum(3)
                        .withIsGreater(false)
                        .withFileSize(2 * 1024 * 1024)//指定文件大小为2M
                        .start();
            }
        });

        // getTag returns an Object, so this call is List.remove(Object). It removes the first
        // entry equal to the stored path, not an entry at an index. The row is only hidden and is
        // refilled on the next pick.
        img_close_file1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rela_file1.setVisibility(View.GONE);
                choose_files.remove(img_close_file1.getTag());
            }
        });

        img_close_file2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rela_file2.setVisibility(View.GONE);
                choose_files.remove(img_close_file2.getTag());
            }
        });

        img_close_file3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rela_file3.setVisibility(View.GONE);
                choose_files.remove(img_close_file3.getTag());
            }
        });

        // 控制键盘的显示
        edit_content.setFocusable(true);
        edit_content.requestFocus();
        edit_content.setFocusableInTouchMode(true);
        edit_content.requestFocusFromTouch();

    }


    /**
     * The link and voice results are checked first by their own result codes. Then picker results
     * are handled under RESULT_OK and a cancelled image pick under RESULT_CANCELED. The checks are
     * separate ifs, not else-ifs, but each result code meets at most one of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The link screen returns result code KEY_Addlink_result together with the "url" extra.
        // Closing the link row clears linkUrl, so an empty "Link" is sent.
        if (requestCode == KEY_Addlink && resultCode == AddLinkAT.KEY_Addlink_result) {
            line_link.setVisibility(View.VISIBLE);
            // The "url" extra is stored as returned. Any earlier link is overwritten.
            linkUrl = data.getStringExtra("url");
        }


        // The recorder returns result code KEY_CHOOSE_Voice_result here. That code is neither
        // RESULT_OK nor RESULT_CANCELED, so the two switches further down never run for this
        // result.
        if (requestCode == KEY_CHOOSE_Voice && resultCode == AudioRecoderAT.KEY_CHOOSE_Voice_result) {
            // 选择录音
            try {
                // The path is stored before the duration is read. If setDataSource or prepare then
                // throws, only the stack trace is printed: choose_voice_path keeps the new path,
                // but the other attachments and the rows are left as they were.
                choose_voice_path = data.getStringExtra("filePath");
                // The duration comes from a second, locally prepared player. getDuration is in
                // milliseconds and is truncated to whole seconds below. For example, 4700 ms shows
                // as 4″ and sets voiceSecond to 4. The player of an earlier clip is released first.
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = mMediaPlayer.create(mContext, Uri.parse(choose_voice_path));
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(choose_voice_path);
                player.prepare();
                player.getDuration();
                long second = player.getDuration();

                // 重置所有文件
                choose_imgs_path = new ArrayList<>();
                choose_files = new ArrayList<>();
                choose_video_path = "";
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                }

                tv_voice.setText((int) (second / 1000) + "″");
                voiceSecond = (int) (second / 1000);
                rela_file1.setVisibility(View.GONE);
                rela_file2.setVisibility(View.GONE);
                rela_file3.setVisibility(View.GONE);
                line_video.setVisibility(View.GONE);
                // Only the voice row stays visible. The file rows, video preview, image grid and
                // emoji panel are hidden to match the cleared fields.
                rela_voice_paly.setVisibility(View.VISIBLE);
                gridview_chooseimg.setVisibility(View.GONE);
                rela_emoji.setVisibility(View.GONE);


            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case KEY_CHOOSE_IMG:
                    // The picker's result replaces both choose_imgs_path and the adapter's list.
                    // Any blank cell from an earlier cancel is dropped here.
                    List<LocalMedia> selectImages = PictureSelector.obtainMultipleResult(data);
                    choose_imgs_path = selectImages;
                    choose_video_path = "";
                    choose_voice_path = "";
                    choose_files = new ArrayList<>();
                    // Playback of the dropped voice clip is stopped; the player is not released
                    // here.
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                    adapter_choose_image.setMods(selectImages);
                    adapter_choose_image.notifyDataSetChanged();
                    // Rows of three images, rounded up. For example, 4 images give ceil(4 / 3.0) =
                    // 2 rows and 3 images give 1 row.
                    int imgSize = (int) Math.ceil((double) selectImages.size() / 3);

                    ViewGroup.LayoutParams lp = gridview_chooseimg.getLayoutParams();
                    // Cell width is the screen width minus 30 dp, split in three. For example,
                    // with a width of 1080 and dip2px(30) at 90, ItmeW is 330. Two rows then give
                    // 660 + 5 + dip2px(10). "+ +5" is a unary plus and just adds 5.
                    int ItmeW = (PublicUnitls.getScreenWidth(mContext) - PublicUnitls.dip2px(mContext, 30)) / 3;
                    lp.height = ItmeW * imgSize + +5 + PublicUnitls.dip2px(mContext, (5 * imgSize));
                    // The cast expects the grid's parent to use margin-capable layout params. The
                    // 10-pixel margins are set on the same object that is then applied.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(10, 10, 10, 10);
                    gridview_chooseimg.setLayoutParams(lp);
                    rela_file1.setVisibility(View.GONE);
                    rela_file2.setVisibility(View.GONE);
                    rela_file3.setVisibility(View.GONE);
                    line_video.setVisibility(View.GONE);
                    rela_voice_paly.setVisibility(View.GONE);
                    rela_emoji.setVisibility(View.GONE);

                    gridview_chooseimg.setVisibility(View.VISIBLE);
                    break;

                case KEY_CHOOSE_Vedio:
                    List<LocalMedia> selectVedio = PictureSelector.obtainMultipleResult(data);
                    choose_imgs_path = new ArrayList<>();
                    choose_voice_path = "";
                    choose_files = new ArrayList<>();
                    // Only the first selected item is used, matching maxSelectNum(1).
                    choose_video_path = selectVedio.get(0).getPath();

                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                    // Reads the frame at time 0 for the preview thumbnail. The clip itself plays
                    // only in VideoPlayAT.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(choose_video_path);
                    Bitmap frameAtTime = media.getFrameAtTime(0);
                    img_video.setImageBitmap(frameAtTime);
                    rela_file1.setVisibility(View.GONE);
                    rela_file2.setVisibility(View.GONE);
                    rela_file3.setVisibility(View.GONE);
                    line_video.setVisibility(View.VISIBLE);
                    rela_voice_paly.setVisibility(View.GONE);
                    gridview_chooseimg.setVisibility(View.GONE);
                    break;
                // The picker's list replaces choose_files outright. Only counts of 1, 2 and 3
                // refill the rows. Any other count changes no file row, though the video, voice,
                // grid and emoji views are still hidden below.
                case KEY_CHOOSE_FILE:

                    List<String> list = data.getStringArrayListExtra("paths");
                    choose_imgs_path = new ArrayList<>();
                    choose_voice_path = "";
                    choose_video_path = "";
                    choose_files = list;

                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                    // Size text: the value in MB is labelled MB. If it is below 1, the value in KB
                    // is shown as KB instead. The type label and icon depend only on
                    // the extension. Anything other than doc/docx, xls/xlsx, ppt/pptx or pdf is
                    // shown as "其它".
                    if (list.size() == 1) {//文件名：tv_filename，文件大小和类型tv_typeandsize，图标img_file_type
                        String path = list.get(0);
                        // The row's close icon gets this path as its tag, so removing the row
                        // removes this exact entry.
                        img_close_file1.setTag(path);
                        String filename = PublicUnitls.getFileName(path);
                        double v = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB);
                        String size = "";
                        size = v + "MB";
                        if (v < 1) {
                            double v1 = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_KB);
                            size = v1 + "KB";
                        }
                        String tstr = "其它";
                        String fileTypeStr = PublicUnitls.getFileTypeStr(path);
                        if (fileTypeStr.equals("doc") || fileTypeStr.equals("docx")) {
                            tstr = "word";
                            img_file_type1.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileTypeStr.equals("xls") || fileTypeStr.equals("xlsx")) {
                            tstr = "excel";
                            img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileTypeStr.equals("ppt") || fileTypeStr.equals("pptx")) {
                            tstr = "ppt";
                            img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileTypeStr.equals("pdf")) {
                            tstr = "pdf";
                            img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            tstr = "其它";
                            img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename1.setText(filename);
                        tv_typeandsize1.setText(tstr + " " + size);
                        rela_file1.setVisibility(View.VISIBLE);
                        rela_file2.setVisibility(View.GONE);
                        rela_file3.setVisibility(View.GONE);
                    }
                    // Two files: rows 1 and 2 are filled with the same size and type rules, each
                    // from its own path, icon view and text views, and row 3 is hidden.
                    if (list.size() == 2) {
                        String path = list.get(0);
                        img_close_file1.setTag(path);
                        String filename = PublicUnitls.getFileName(path);
                        double v = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB);
                        String size = "";
                        size = v + "MB";
                        if (v < 1) {
                            double v1 = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_KB);
                            size = v1 + "KB";
                        }
                        String tstr = "其它";
                        String fileTypeStr = PublicUnitls.getFileTypeStr(path);
                        if (fileTypeStr.equals("doc") || fileTypeStr.equals("docx")) {
                            tstr = "word";
                            img_file_type1.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileTypeStr.equals("xls") || fileTypeStr.equals("xlsx")) {
                            tstr = "excel";
                            img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileTypeStr.equals("ppt") || fileTypeStr.equals("pptx")) {
                            tstr = "ppt";
                            img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileTypeStr.equals("pdf")) {
                            tstr = "pdf";
                            img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            tstr = "其它";
                            img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                        }

                        tv_filename1.setText(filename);
                        tv_typeandsize1.setText(tstr + " " + size);
                        String path2 = list.get(1);
                        img_close_file2.setTag(path2);
                        String filename2 = PublicUnitls.getFileName(path2);
                        double v2 = FileSizeUtil.getFileOrFilesSize(path2, FileSizeUtil.SIZETYPE_MB);
                        String size2 = "";
                        size2 = v2 + "MB";
                        if (v2 < 1) {
                            double v21 = FileSizeUtil.getFileOrFilesSize(path2, FileSizeUtil.SIZETYPE_KB);
                            size2 = v21 + "KB";
                        }
                        String tstr2 = "其它";
                        String fileTypeStr2 = PublicUnitls.getFileTypeStr(path2);
                        if (fileTypeStr2.equals("doc") || fileTypeStr2.equals("docx")) {
                            tstr2 = "word";
                            img_file_type2.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileTypeStr2.equals("xls") || fileTypeStr2.equals("xlsx")) {
                            tstr2 = "excel";
                            img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileTypeStr2.equals("ppt") || fileTypeStr2.equals("pptx")) {
                            tstr2 = "ppt";
                            img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileTypeStr2.equals("pdf")) {
                            tstr2 = "pdf";
                            img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            tstr2 = "其它";
                            img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename2.setText(filename2);
                        tv_typeandsize2.setText(tstr2 + " " + size2);
                        rela_file1.setVisibility(View.VISIBLE);
                        rela_file2.setVisibility(View.VISIBLE);
                        rela_file3.setVisibility(View.GONE);
                    }
                    // Three files: all three rows are filled with the same rules and shown.
                    // withMaxNum(3) on the picker keeps the list from needing a fourth row.
                    if (list.size() == 3) {
                        String path = list.get(0);
                        img_close_file1.setTag(path);
                        String filename = PublicUnitls.getFileName(path);
                        double v = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_MB);
                        String size = "";
                        size = v + "MB";
                        if (v < 1) {
                            double v1 = FileSizeUtil.getFileOrFilesSize(path, FileSizeUtil.SIZETYPE_KB);
                            size = v1 + "KB";
                        }
                        String tstr = "其它";
                        String fileTypeStr = PublicUnitls.getFileTypeStr(path);
                        if (fileTypeStr.equals("doc") || fileTypeStr.equals("docx")) {
                            tstr = "word";
                            img_file_type1.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileTypeStr.equals("xls") || fileTypeStr.equals("xlsx")) {
                            tstr = "excel";
                            img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileTypeStr.equals("ppt") || fileTypeStr.equals("pptx")) {
                            tstr = "ppt";
                            img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileTypeStr.equals("pdf")) {
                            tstr = "pdf";
                            img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            tstr = "其它";
                            img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                        }

                        tv_filename1.setText(filename);
                        tv_typeandsize1.setText(tstr + " " + size);


                        String path2 = list.get(1);
                        img_close_file2.setTag(path2);
                        String filename2 = PublicUnitls.getFileName(path2);
                        double v2 = FileSizeUtil.getFileOrFilesSize(path2, FileSizeUtil.SIZETYPE_MB);
                        String size2 = "";
                        size2 = v2 + "MB";
                        if (v2 < 1) {
                            double v21 = FileSizeUtil.getFileOrFilesSize(path2, FileSizeUtil.SIZETYPE_KB);
                            size2 = v21 + "KB";
                        }
                        String tstr2 = "其它";
                        String fileTypeStr2 = PublicUnitls.getFileTypeStr(path2);
                        if (fileTypeStr2.equals("doc") || fileTypeStr2.equals("docx")) {
                            tstr2 = "word";
                            img_file_type2.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileTypeStr2.equals("xls") || fileTypeStr2.equals("xlsx")) {
                            tstr2 = "excel";
                            img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileTypeStr2.equals("ppt") || fileTypeStr2.equals("pptx")) {
                            tstr2 = "ppt";
                            img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileTypeStr2.equals("pdf")) {
                            tstr2 = "pdf";
                            img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            tstr2 = "其它";
                            img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename2.setText(filename2);
                        tv_typeandsize2.setText(tstr2 + " " + size2);

                        String path3 = list.get(2);
                        img_close_file3.setTag(path3);
                        String filename3 = PublicUnitls.getFileName(path3);
                        double v3 = FileSizeUtil.getFileOrFilesSize(path3, FileSizeUtil.SIZETYPE_MB);
                        String size3 = "";
                        size3 = v3 + "MB";
                        if (v3 < 1) {
                            double v31 = FileSizeUtil.getFileOrFilesSize(path3, FileSizeUtil.SIZETYPE_KB);
                            size3 = v31 + "KB";
                        }
                        String tstr3 = "其它";
                        String fileTypeStr3 = PublicUnitls.getFileTypeStr(path3);
                        if (fileTypeStr3.equals("doc") || fileTypeStr3.equals("docx")) {
                            tstr3 = "word";
                            img_file_type3.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileTypeStr3.equals("xls") || fileTypeStr3.equals("xlsx")) {
                            tstr3 = "excel";
                            img_file_type3.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileTypeStr3.equals("ppt") || fileTypeStr3.equals("pptx")) {
                            tstr3 = "ppt";
                            img_file_type3.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileTypeStr3.equals("pdf")) {
                            tstr3 = "pdf";
                            img_file_type3.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            tstr3 = "其它";
                            img_file_type3.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename3.setText(filename3);
                        tv_typeandsize3.setText(tstr3 + " " + size3);
                        rela_file1.setVisibility(View.VISIBLE);
                        rela_file2.setVisibility(View.VISIBLE);
                        rela_file3.setVisibility(View.VISIBLE);
                    }

                    line_video.setVisibility(View.GONE);
                    rela_voice_paly.setVisibility(View.GONE);
                    gridview_chooseimg.setVisibility(View.GONE);
                    rela_emoji.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        // A cancelled image pick appends one blank LocalMedia when the last item has a path. This
        // is the null-path cell that saving and uploading skip. If the last item is already blank,
        // nothing is added, so repeated cancels add at most one.
        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case KEY_CHOOSE_IMG:
                    List<LocalMedia> mods = adapter_choose_image.getMods();
                    if (mods.size() > 0) {
                        if (mods.get(mods.size() - 1).getPath() != null) {
                            mods.add(new LocalMedia());
                            adapter_choose_image.setMods(mods);
                            adapter_choose_image.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * A token of "[返回]" deletes the character before the cursor. Any other text is inserted at the
     * selection start. For example, with "ab" and the cursor at 2, "[返回]" leaves "a". At position
     * 0 nothing is deleted.
     */
    public void AppendEditTextContent(String emoketxt) {

        LogHelper.w(emoketxt);
        if (emoketxt.equals("[返回]")) {
            int edidIndex = edit_content.getSelectionStart();
            Editable editable = edit_content.getText();
            // 删除光标前的一个字符
            if (edidIndex > 0) {
                editable.delete(edidIndex - 1, edidIndex);
            }
        } else {
            int edidIndex = edit_content.getSelectionStart(); // 获取光标所在位置
            Editable editable = edit_content.getText(); // 获取EditText的文字
            editable.insert(edidIndex, emoketxt);
        }

    }

    /**
     * Size in bytes of a regular file. A missing path or a directory returns 0, so the totals sent
     * as Capacity just leave such entries out.
     */
    public static long getfileLeng(String filePath) {

        File f = new File(filePath);
        if (f.exists() && f.isFile()) {
            return f.length();
        } else {
            return 0;
        }
    }

    // 保存文件 接口
    public void upLoadRecord(String photo, String video, String voice, String filelink, String Duration, String Capacity) {
        WebHelper v = new WebHelper(mContext, this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Method", "SaveRecord");
        params.put("SaveType", "1");
        params.put("UserID", AppConfig.getUserid(mContext));
        params.put("Content", edit_content.getText().toString());
        params.put("Photo", photo);
        params.put("Video", video);
        params.put("Voice", voice);
        params.put("File", filelink);
        params.put("Link", linkUrl);
        params.put("Duration", Duration);
        params.put("Capacity", Capacity);
        v.RequestPostString("Record.ashx", params);
    }


    // 检查空间
    public void CheckUserCapacity(String Capacity) {
        WebHelper v = new WebHelper(mContext, this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Method", "CheckUserCapacity");
        params.put("UserID", AppConfig.getUserid(mContext));
        params.put("CheckType", "1");
        params.put("Capacity", Capacity);
        v.RequestPostString("Record.ashx", params);
    }


    // 上传文件 统一接口
    // type: image  video  voice    file
    public void UploadFiles(String path, String type) {

        WebHelper v = new WebHelper(mContext, this);
        Map<String, File> filekeys = new HashMap<String, File>();
        File file = new File(path.replace("file://", ""));
        filekeys.put("", file);
        v.UpdateFile("UploadAllFile.ashx", type, filekeys, file.getName());
    }

    /**
     * Parallel lists. Index i holds the FileName the server reported and the Path it returned for
     * that upload. Results are matched back to the local selection by name, so the order of
     * replies does not matter.
     */
    ArrayList<String> uoldFileNames = new ArrayList<>();
    ArrayList<String> unewFileNames = new ArrayList<>();

    /**
     * Steps the save chain on by request name. A capacity reply starts the uploads, and each
     * upload reply either saves the record at once (video, voice) or counts toward the batch
     * (files, images). A SaveRecord reply ends the screen on success. Parse errors are caught and
     * ignored in every branch.
     */
    @Override
    public void RequestFinish(String Method, String result) {

        // 添加工作记录
        if (Method.equals("SaveRecord")) {
            try {
                JSONObject backJson = new JSONObject(result);
                // Code 0 sets result code 1 for the caller and finishes. Any other code shows the
                // server's msg. The dialog is dismissed after the try, so this also happens when
                // parsing fails.
                if (backJson.getInt("code") == 0) {
                    setResult(1);
                    Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mContext, backJson.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
            dialog.dismiss();
        }


        if (Method.equals("CheckUserCapacity")) {
            try {
                JSONObject backJson = new JSONObject(result);
                if (backJson.getInt("code") == 0) {
                    JSONObject backdataJson = (JSONObject) backJson.get("data");
                    String CheckState = backdataJson.getString("CheckState");
                    if (CheckState.equals("0")) {
                        // 上传文件
                        if (!choose_video_path.equals("")) {
                            UploadFiles(choose_video_path, "video");
                        } else if (!choose_voice_path.equals("")) {
                            UploadFiles(choose_voice_path, "voice");
                        } else if (choose_files.size() > 0) {
                            // Counters and returnfilePath are reset before the requests go out,
                            // because every "file" reply adds to them. One upload request is sent
                            // per entry in choose_files.
                            alreadyUploadFileSize = 0;
                            alreadyUploadFileErrorSize = 0;
                            returnfilePath = "";
                            for (int i = 0; i < choose_files.size(); i++) {
                                String del_path = choose_files.get(i);
                                UploadFiles(del_path, "file");
                            }
                        } else if (choose_imgs_path.size() > 0) {
                            if (choose_imgs_path.get(0).getPath() != null) {
                                alreadyUploadFileSize = 0;
                                alreadyUploadFileErrorSize = 0;
                                // Only non-blank images are counted and sent. For example, [a, b,
                                // blank] sends two uploads and sets needUplpadImageSize to 2,
                                // which is the target for the image replies.
                                needUplpadImageSize=0;
                                returnImagePath = "";
                                for (int i = 0; i < choose_imgs_path.size(); i++) {
                                    if (choose_imgs_path.get(i).getPath() != null) {
                                        needUplpadImageSize=needUplpadImageSize+1;
                                        String del_path = choose_imgs_path.get(i).getCompressPath();
                                        UploadFiles(del_path, "image");
                                    }

                                }
                            }
                        }

                    } else {
                        // 空间不足 提示。
                        Toast.makeText(mContext, "空间不足", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(mContext, backJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        // 上传文件 //
        if (Method.equals("video")) {
            try {
                JSONObject backJson = new JSONObject(result);
                if (backJson.getInt("code") == 0) {
                    JSONObject backdataJson = (JSONObject) backJson.get("data");
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(choose_video_path);
                    player.prepare();
                    int seconds = player.getDuration() / 1000;
                    String str = backdataJson.getString("Path");
                    Long getfileLeng = 0L;
                    getfileLeng = AddRecordAT.getfileLeng(choose_video_path);
                    upLoadRecord("", str, "", "", "" + seconds, getfileLeng + "");
                } else {
                    Toast.makeText(mContext, backJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
        // Same as the video branch, but the Path and duration go out as the Voice field. For
        // example, a 4700 ms clip sends Duration "4".
        if (Method.equals("voice")) {
            try {
                JSONObject backJson = new JSONObject(result);
                if (backJson.getInt("code") == 0) {
                    JSONObject backdataJson = (JSONObject) backJson.get("data");
                    // 录音秒
                    MediaPlayer player = new MediaPlayer();
                    player.setDataSource(choose_voice_path);
                    player.prepare();
                    int seconds = player.getDuration() / 1000;
                    String str = backdataJson.getString("Path");
                    Long getfileLeng = 0L;
                    getfileLeng = AddRecordAT.getfileLeng(choose_voice_path);
                    upLoadRecord("", "", str, "", "" + seconds, getfileLeng + "");
                } else {
                    Toast.makeText(mContext, backJson.getString("msg"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        // 上传文件 // 多个 // 此处需要循环上传 ，上传完成后一并保存数据
        if (Method.equals("file")) {
            try {

                JSONObject backJson = new JSONObject(result);
                if (backJson.getInt("code") == 0) {

                    alreadyUploadFileSize = alreadyUploadFileSize + 1;
                    JSONObject backdataJson = (JSONObject) backJson.get("data");
                    String newName = backdataJson.getString("Path");
                    String oldFileName = backdataJson.getString("FileName");
                    uoldFileNames.add(oldFileName);
                    unewFileNames.add(newName);

                } else {
                    alreadyUploadFileErrorSize = alreadyUploadFileErrorSize + 1;
                }


                // When every file has replied, the server paths are joined in choose_files order,
                // matched by file name. Files without a successful reply are left out. For
                // example, with a.pdf and b.doc returned as P1 and P2 in any order, the result is
                // "P1;P2;". Capacity is the byte total again and Duration is empty.
                if (choose_files.size() == (alreadyUploadFileSize + alreadyUploadFileErrorSize)) {
                    Long getfileLeng = 0L;
                    for (String str : choose_files
                    ) {
                        getfileLeng += AddRecordAT.getfileLeng(str);
                    }

                    for (int index = 0; index < choose_files.size(); index++) {
                        String del_path = choose_files.get(index);
                        String del_name = new File(del_path).getName();

                        if (uoldFileNames.contains(del_name)) {
                            int indexdFlag = uoldFileNames.indexOf(del_name);
                            returnfilePath += unewFileNames.get(indexdFlag) + ";";

                        }

                    }
                    upLoadRecord("", "", "", returnfilePath, "", getfileLeng + "");
                }
            } catch (Exception e) {
            }
        }

        // Same counting as files. The batch is complete at needUplpadImageSize replies. Names are
        // matched against the compressed file names, because the compressed copies are what was
        // uploaded. The joined paths go out as Photo.
        if (Method.equals("image")) {
            try {
                JSONObject backJson = new JSONObject(result);
                if (backJson.getInt("code") == 0) {
                    alreadyUploadFileSize = alreadyUploadFileSize + 1;
                    JSONObject backdataJson = (JSONObject) backJson.get("data");
                    String newName = backdataJson.getString("Path");
                    String oldFileName = backdataJson.getString("FileName");
                    uoldFileNames.add(oldFileName);
                    unewFileNames.add(newName);
                } else {
                    alreadyUploadFileErrorSize = alreadyUploadFileErrorSize + 1;
                }
                if (needUplpadImageSize == (alreadyUploadFileSize + alreadyUploadFileErrorSize)) {
                    Long getfileLeng = 0L;
                    for (LocalMedia str : choose_imgs_path
                    ) {
                        if (str.getPath() != null) {
                            getfileLeng += AddRecordAT.getfileLeng(str.getCompressPath());
                        }
                    }

                    // Blank cells are skipped, so the Photo order follows the non-blank selection
                    // order.
                    for (int index = 0; index < choose_imgs_path.size(); index++) {
                        if (choose_imgs_path.get(index).getPath() == null) {
                            continue;
                        }
                        String del_path = choose_imgs_path.get(index).getCompressPath();
                        String del_name = new File(del_path).getName();

                        if (uoldFileNames.contains(del_name)) {
                            int indexdFlag = uoldFileNames.indexOf(del_name);
                            returnImagePath += unewFileNames.get(indexdFlag) + ";";
                        }
                    }
                    upLoadRecord(returnImagePath, "", "", "", "", getfileLeng + "");

                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the dialog is dismissed. Counters and name lists are reset by the next save and its
     * capacity reply, so tapping save again starts the chain over.
     */
    @Override
    public void RequestError(String Method, String result) {
        dialog.dismiss();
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
