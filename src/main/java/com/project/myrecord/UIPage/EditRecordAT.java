/*
 * Edits an existing record passed in as the "mod" extra. It fills in the text, the link and the
 * saved attachments from that record, lets the user replace them with newly picked images, one
 * video, one voice clip or up to three files, and saves the result to the server. Each successful
 * pick clears the other choose_ fields, so only one new attachment kind is kept, while the
 * return…Path fields hold the record's saved server paths as ';'-joined strings. Saving is a chain
 * of posts whose answers all come back to RequestFinish keyed by method name: CheckUserCapacity
 * first, then one UploadFiles post per file, then SaveRecord once every upload has answered.
 * initiView must find the views before bindData wires them, and bindData creates the image adapter
 * before it calls initData, which uses it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.project.myrecord.ClassMod.RecordMod;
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
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Keeps two kinds of attachment state side by side: choose_ fields for local picks not yet
 * uploaded, and return…Path fields, declared further down, for server paths. Save uses the local
 * picks when any is set and falls back to the server paths otherwise.
 */
public class EditRecordAT extends BaseActivity {

    TextView btn_cancle;
    Button btn_save;
    RelativeLayout rela_top, rela_expression, rela_picture, rela_video, rela_voice, rela_add_file;
    GridView gridview_chooseimg;
    EditText edit_content;
    ImageView img_video, img_close, img_on_off, img_voice_close, img_voice;
    TextView tv_voice;
    RelativeLayout line_video, rela_voice_paly;
    Adapter_Choose_Image adapter_choose_image;
    /**
     * Images picked in this session. After initData this list is empty even when the record has
     * saved photos, because those photos go to the adapter as a separate list and are tracked
     * through returnImagePath.
     */
    List<LocalMedia> choose_imgs_path;
    /**
     * Local paths of up to three picked files, in the picker's order. That order decides the order
     * of the server paths later joined into returnfilePath.
     */
    List<String> choose_files;
    /**
     * Player for the voice clip only; video is played in VideoPlayAT. It is released and set to
     * null when a playing clip is tapped, released before a new recording replaces it, and
     * released in onDestroy.
     */
    MediaPlayer mMediaPlayer;
    /**
     * The record being edited. Its ID goes with every SaveRecord, and its Duration and Capacity
     * are sent again when no new attachment has been picked.
     */
    RecordMod mod;


    /**
     * Three fixed file rows: row n shows the nth path, and the close icon of each row carries that
     * path as its tag.
     */
    RelativeLayout rela_file1, rela_file2, rela_file3;
    TextView tv_filename1, tv_filename2, tv_filename3;
    TextView tv_typeandsize1, tv_typeandsize2, tv_typeandsize3;
    ImageView img_file_type1, img_file_type2, img_file_type3, img_close_file1, img_close_file2, img_close_file3;
    /**
     * Runs for the clip length so the playing animation can be stopped when the clip should have
     * ended.
     */
    VerificationCountDownTimer verificationCountDownTimer;
    AnimationDrawable voice_paly_drawable;


    /**
     * Emoji panel, toggled by rela_expression and hidden by most of the pick results.
     */
    RelativeLayout rela_emoji;
    ViewPager emoji_viewpager;
    RadioGroup rg_toos;

    LinearLayout line_link;
    Button btn_addlink;
    ImageView img_link_close;


    /**
     * Request codes for startActivityForResult and the picture selector. They must stay distinct,
     * because onActivityResult tells the results apart only by these codes.
     */
    public static final int KEY_CHOOSE_IMG = 1;
    public static final int KEY_CHOOSE_Vedio = 2;
    public static final int KEY_CHOOSE_Voice = 3;
    public static final int KEY_CHOOSE_FILE = 4;
    public static final int KEY_Addlink = 5;
    /**
     * Voice length in whole seconds, set from the new recording or from the record's Duration, and
     * used as the playback timer length; for example, 12500 ms gives 12.
     */
    int voiceSecond = 0;
    /**
     * Local path of the newly picked video. An empty string means none, and every check in this
     * class compares against that empty string.
     */
    String choose_video_path = "";

    String choose_voice_path = "";

    @Override
    protected void initiView() {
        // Can be null when no extra is given, in which case initData returns at once and fills
        // nothing in.
        mod = (RecordMod) getIntent().getSerializableExtra("mod");
        btn_addlink = (Button) findViewById(R.id.btn_addlink);
        line_link = (LinearLayout) findViewById(R.id.line_link);
        img_link_close = (ImageView) findViewById(R.id.img_link_close);
        btn_cancle = (TextView) findViewById(R.id.btn_cancle);
        btn_save = (Button) findViewById(R.id.btn_save);
        rela_top = (RelativeLayout) findViewById(R.id.rela_top);
        gridview_chooseimg = (GridView) findViewById(R.id.gridview_chooseimg);
        edit_content = (EditText) findViewById(R.id.edit_content);


        rela_expression = (RelativeLayout) findViewById(R.id.rela_expression);
        rela_picture = (RelativeLayout) findViewById(R.id.rela_picture);
        rela_video = (RelativeLayout) findViewById(R.id.rela_video);
        rela_voice = (RelativeLayout) findViewById(R.id.rela_voice);
        rela_add_file = (RelativeLayout) findViewById(R.id.rela_add_file);


        img_video = (ImageView) findViewById(R.id.img_video);
        line_video = (RelativeLayout) findViewById(R.id.line_video);
        img_on_off = (ImageView) findViewById(R.id.img_on_off);
        img_close = (ImageView) findViewById(R.id.img_close);


        tv_voice = (TextView) findViewById(R.id.tv_voice);
        img_voice = (ImageView) findViewById(R.id.img_voice);
        rela_voice_paly = (RelativeLayout) findViewById(R.id.rela_voice_paly);
        img_voice_close = (ImageView) findViewById(R.id.img_voice_close);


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


        // 表情控件
        rela_emoji = (RelativeLayout) findViewById(R.id.rela_emoji);
        emoji_viewpager = (ViewPager) findViewById(R.id.emoji_viewpager);
        rg_toos = (RadioGroup) findViewById(R.id.rg_toos);


        // 初始化viewPager
        //用来存放GridView
        List<View> gvs = new ArrayList<View>();

        LayoutInflater inflater = getLayoutInflater();


        View layoutView1 = inflater.inflate(R.layout.emoji_fragment1, null);
        View layoutView2 = inflater.inflate(R.layout.emoji_fragment1, null);
        View layoutView3 = inflater.inflate(R.layout.emoji_fragment1, null);


        GridView gridView_Emoji1 = (GridView) layoutView1.findViewById(R.id.gridview_emoji);
        GridView gridView_Emoji2 = (GridView) layoutView2.findViewById(R.id.gridview_emoji);
        GridView gridView_Emoji3 = (GridView) layoutView3.findViewById(R.id.gridview_emoji);


        // Each adapter is built from a different one of the three emoji maps, so the pages show
        // the map contents in page order.
        Adapter_emoji1 emoji1 = new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP1);
        Adapter_emoji1 emoji2 = new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP2);
        Adapter_emoji1 emoji3 = new Adapter_emoji1(mContext, EmojiImageUtils.EMOTION_CLASSIC_MAP3);


        gridView_Emoji1.setAdapter(emoji1);
        gridView_Emoji2.setAdapter(emoji2);
        gridView_Emoji3.setAdapter(emoji3);


        gvs.add(layoutView1);
        gvs.add(layoutView2);
        gvs.add(layoutView3);



        // The order of gvs is the order the ViewPager shows its pages, and the page listener in
        // bindData maps positions 0 to 2 onto the three radio buttons.
        viewFragmentAdapter adapter = new viewFragmentAdapter(gvs);
        emoji_viewpager.setAdapter(adapter);



    }

    @Override
    protected void bindData() {

        // These lists are created here because the adapter needs a list when it is constructed.
        // initData, called at the end of this method, relies on adapter_choose_image already
        // existing.
        choose_files = new ArrayList<>();
        choose_imgs_path = new ArrayList<>();
        adapter_choose_image = new Adapter_Choose_Image(mContext, choose_imgs_path);
        gridview_chooseimg.setAdapter(adapter_choose_image);


        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the screen without setting a result and without sending anything.
                finish();
            }
        });
        btn_addlink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddLinkAT.class);
                // AddLinkAT answers with its own result code, which onActivityResult checks before
                // it reads the "url" extra.
                startActivityForResult(intent, KEY_Addlink);
            }
        });
        img_link_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing linkUrl makes the next save send an empty Link.
                line_link.setVisibility(View.GONE);
                linkUrl = "";
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name lists are cleared so that names from an earlier save attempt cannot be
                // matched to this attempt's files. The dialog shown next is dismissed later, by
                // RequestFinish or RequestError.
                uoldFileNames.clear();
                unewFileNames.clear();
                dialog.setTxtTitle("正在上传");
                dialog.show();
                // No new local attachment: the record is saved again with its saved server paths,
                // checked in the order photo, video, voice, file, together with the record's own
                // Duration and Capacity. When nothing is saved either, duration and capacity go as
                // "0". This path makes no capacity check.
                if (choose_video_path.equals("") && choose_voice_path.equals("") && choose_files.size() == 0 && choose_imgs_path.size() == 0) {
                    if (!returnImagePath.equals("")) {
                        upLoadRecord(returnImagePath, "", "", "", mod.getDuration(), mod.getCapacity());
                    } else if (!returnVideoPath.equals("")) {
                        upLoadRecord("", returnVideoPath, "", "", mod.getDuration(), mod.getCapacity());
                    } else if (!returnVoicePath.equals("")) {
                        upLoadRecord("", "", returnVoicePath, "", mod.getDuration(), mod.getCapacity());
                    } else if (!returnfilePath.equals("")) {
                        upLoadRecord("", "", "", returnfilePath, mod.getDuration(), mod.getCapacity());
                    } else {
                        upLoadRecord("", "", "", "", "0", "0");
                    }
                } else {
                    // A new attachment exists, so its total size in bytes goes to
                    // CheckUserCapacity, and the upload itself starts only from that call's answer
                    // in RequestFinish. Only the first non-empty kind, in the order video, voice,
                    // files, images, is measured.
                    if (!choose_video_path.equals("")) {
                        long videoLeng = getfileLeng(choose_video_path);
                        CheckUserCapacity(videoLeng + "");
                    } else if (!choose_voice_path.equals("")) {
                        long voiceleng = getfileLeng(choose_voice_path);
                        CheckUserCapacity(voiceleng + "");
                    } else if (choose_files.size() > 0) {

                        // The sizes of all picked files are summed, and a path that no longer
                        // exists adds 0. For example, files of 1572864 and 307200 bytes send
                        // "1880064".
                        long fileleng = 0;
                        for (String fileitem : choose_files) {
                            fileleng += getfileLeng(fileitem);
                        }
                        CheckUserCapacity(fileleng + "");


                    } else {
                        if (choose_imgs_path.size() > 0) {
                            // Images are measured by their compressed copy, because that copy is
                            // what gets uploaded, and items without a path are skipped. If the
                            // first item has no path, no capacity check is sent.
                            if (choose_imgs_path.get(0).getPath() != null) {
                                long imgleng = 0;
                                for (LocalMedia item : choose_imgs_path) {
                                    if (item.getPath() != null)
                                        imgleng += getfileLeng(item.getCompressPath());
                                }
                                CheckUserCapacity(imgleng + "");
                            }
                        }
                    }
                    LogHelper.w("choose_video_path=" + choose_video_path + "choose_voice_path=" + choose_voice_path + "choose_files.size()=" + choose_files.size() + "choose_imgs_path.size()=" + choose_imgs_path.size());
                }
            }
        });


        rela_expression.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emoji panel toggles between shown and gone on each tap.
                if (rela_emoji.getVisibility() == View.GONE) {
                    rela_emoji.setVisibility(View.VISIBLE);
                } else {
                    rela_emoji.setVisibility(View.GONE);
                }
            }
        });

        edit_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping into the text hides the emoji panel so it does not cover the keyboard
                // area.
                rela_emoji.setVisibility(View.GONE);
            }
        });


        //viewpager改变监听，设置radiogroup选中状态
        emoji_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pageSelected) {
                // Positions outside 0 to 2 leave the radio group as it is, which matches the three
                // pages built in initiView.
                switch (pageSelected) {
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
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


        rela_picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                List<LocalMedia> mods = adapter_choose_image.getMods();
                // The loop walks from the end so that removing an item does not shift the items
                // still to be visited. For example, [http-a, local-b, http-c] loses index 2 and
                // then index 0, leaving [local-b]. Only local images are then passed to the
                // selector as its current selection.
                for (int i = mods.size(); i > 0; i--) {
                    LocalMedia item = mods.get(i - 1);
                    if (isHttp(item.getPath())) {
                        mods.remove(i - 1);
                    }
                }


                // With compress(true), the code later reads each item's compressed path, both for
                // the size check and for the upload.
                PictureSelector.create((Activity) mContext)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .selectionMedia(mods)
                        .forResult(KEY_CHOOSE_IMG);
            }
        });

        rela_voice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the record-audio permission for the package named in the call and stops
                // with a message when it is not granted. The recording is made in AudioRecoderAT,
                // which answers through onActivityResult with its own result code.
                PackageManager pm = getPackageManager();
                boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.RECORD_AUDIO", "com.project.myrecord"));
                if (!permission) {
                    Toast.makeText(mContext, "没有录音权限，请在设置中开启", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(mContext, AudioRecoderAT.class);
                startActivityForResult(intent, KEY_CHOOSE_Voice);
            }
        });


        img_voice_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears both the new and the saved voice path, so the next save sends no voice.
                rela_voice_paly.setVisibility(View.GONE);
                choose_voice_path = "";
                returnVoicePath = "";
            }
        });

        // Tapping the voice row toggles playback. A playing clip is stopped, an existing player
        // that is not playing is started again, and with no player one is created from the new
        // recording if there is one, otherwise from the saved voice path.
        rela_voice_paly.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // A playing clip is released rather than only stopped: a stopped player cannot
                // start again without being prepared, so the next tap builds a new one below.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                        voice_paly_drawable.stop();
                    } else {
                        mMediaPlayer.start();
                        img_voice.setImageResource(R.drawable.anim_voice_paly);
                        voice_paly_drawable = (AnimationDrawable) img_voice.getDrawable();
                        voice_paly_drawable.start();
                        // The timer runs for voiceSecond seconds with one-second ticks that do
                        // nothing; only onFinish matters, because it ends the animation. With
                        // voiceSecond 12 it fires after 12000 ms.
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
                    // A new recording takes precedence over the saved one. The saved voice is a
                    // server path, which is parsed into a Uri as it stands.
                    String voiceurl = choose_voice_path.equals("") ? returnVoicePath : choose_voice_path;
                    mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(voiceurl));
                    mMediaPlayer.start();
                    img_voice.setImageResource(R.drawable.anim_voice_paly);
                    voice_paly_drawable = (AnimationDrawable) img_voice.getDrawable();
                    voice_paly_drawable.start();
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

        rela_video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one video of up to 15 seconds can be picked or recorded, and the result
                // comes back under KEY_CHOOSE_Vedio.
                PictureSelector.create((Activity) mContext)
                        .openGallery(PictureMimeType.ofVideo())
                        .compress(true)
                        .maxSelectNum(1)
                        .videoMaxSecond(15)
                        .recordVideoSecond(15)
                        .forResult(KEY_CHOOSE_Vedio);
            }
        });


        img_on_off.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the newly picked video if there is one, otherwise the record's saved video.
                Intent intent = new Intent(mContext, VideoPlayAT.class);
                // The new pick takes precedence, as it does for voice playback.
                intent.putExtra("videoPath", choose_video_path.equals("") ? returnVideoPath : choose_video_path);
                startActivity(intent);
            }
        });

        img_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the new and the saved video, so the next save sends no video.
                choose_video_path = "";
                returnVideoPath = "";
                line_video.setVisibility(View.GONE);
            }
        });

        rela_add_file.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                // Up to three files can be chosen, matching the three fixed rows; the size passed
                // is 2 * 1024 * 1024 = 2097152 bytes. Results come back under KEY_CHOOSE_FILE as a
                // "paths" list.
                new LFilePicker()
                        .withActivity(EditRecordAT.this)
                        .withRequestCode(KEY_CHOOSE_FILE)
                        .withStartPath("/storage/emulated/0/Download")//指定初始显示路径
                        .withIsGreater(false)//过滤文件大小 小于指定大小的文件
                        .withMaxNum(3)
                        .withIsGreater(false)
                        .withFileSize(2 * 1024 * 1024)//指定文件大小为2M
                        .start();

            }
        });


        img_close_file1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's tag holds the path shown in it. Removing that path from choose_files
                // drops it from a new upload, and cutting the same text out of returnfilePath
                // drops it from a save with the saved files.
                rela_file1.setVisibility(View.GONE);
                choose_files.remove(img_close_file1.getTag());
                returnfilePath = returnfilePath.replace(img_close_file1.getTag() + "", "");
            }
        });
        // Same as the first row, for the second path.
        img_close_file2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                rela_file2.setVisibility(View.GONE);
                choose_files.remove(img_close_file2.getTag());
                returnfilePath = returnfilePath.replace(img_close_file2.getTag() + "", "");
            }
        });
        // Same as the first row, for the third path.
        img_close_file3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                rela_file3.setVisibility(View.GONE);
                choose_files.remove(img_close_file3.getTag());
                returnfilePath = returnfilePath.replace(img_close_file3.getTag() + "", "");
            }
        });
        // initData runs last because it needs the adapter and lists created above, and the rows
        // and views found in initiView.
        initData();
        // Gives the text box focus as the screen opens, so typing can start at once.
        edit_content.setFocusable(true);
        edit_content.requestFocus();
        edit_content.setFocusableInTouchMode(true);
        edit_content.requestFocusFromTouch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The link and voice screens answer with their own result codes, not RESULT_OK, so these
        // two branches sit outside the switch below.
        if (requestCode == KEY_Addlink && resultCode == AddLinkAT.KEY_Addlink_result) {
            line_link.setVisibility(View.VISIBLE);
            // linkUrl is read only when a save is built, so setting it here changes nothing on the
            // server until then.
            linkUrl = data.getStringExtra("url");
        }
        if (requestCode == KEY_CHOOSE_Voice && resultCode == AudioRecoderAT.KEY_CHOOSE_Voice_result) {

            try {
                choose_voice_path = data.getStringExtra("filePath");
                // mMediaPlayer is kept for playback, and the player of the earlier voice is released
                // first. The separate player mp is prepared only to read the length in milliseconds.
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(choose_voice_path));
                // prepare() blocks until the file is read and throws IOException on failure, which
                // skips the rest of this block.
                MediaPlayer mp = new MediaPlayer();
                mp.setDataSource(choose_voice_path);
                mp.prepare();
                mp.getDuration();
                long d = mp.getDuration();
                // A new voice replaces any picked images, files and video, so on save only the
                // voice is measured and uploaded.
                choose_imgs_path = new ArrayList<>();
                choose_files = new ArrayList<>();
                choose_video_path = "";
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                // The length is shown in whole seconds, cut down: 12500 ms gives "12″" and a
                // voiceSecond of 12.
                tv_voice.setText((d / 1000) + "″");
                voiceSecond = (int) (d / 1000);
                rela_file1.setVisibility(View.GONE);
                rela_file2.setVisibility(View.GONE);
                rela_file3.setVisibility(View.GONE);
                line_video.setVisibility(View.GONE);
                rela_voice_paly.setVisibility(View.VISIBLE);
                gridview_chooseimg.setVisibility(View.GONE);
                rela_emoji.setVisibility(View.GONE);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A cancelled pick does not return RESULT_OK, so it leaves all state as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case KEY_CHOOSE_IMG:


                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // The selection becomes both the upload list and the adapter's list, so the
                    // grid shows only these images.
                    choose_imgs_path = selectList;
                    choose_video_path = "";
                    choose_voice_path = "";
                    choose_files = new ArrayList<>();
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                    //刷新数据
                    adapter_choose_image.setMods(choose_imgs_path);  //为适配器传入当前加载的数据
                    adapter_choose_image.notifyDataSetChanged();
                    // The height fits the rows: rownum = ceil(n/3), each cell is a third of the
                    // screen width less 30dp, and 5dp per row plus 5px are added. For example, 4
                    // images give 2 rows; on a 1080px screen where 30dp is 90px and 10dp is 30px,
                    // a cell is 330px and the height is 660 + 30 + 5 = 695px.
                    int rownum = (int) Math.ceil(selectList.size() / 3.0);
                    ViewGroup.LayoutParams params = gridview_chooseimg.getLayoutParams();
                    int cellheight = (PublicUnitls.getScreenWidth(mContext) - PublicUnitls.dip2px(mContext, 30)) / 3;
                    params.height = cellheight * rownum +
                            PublicUnitls.dip2px(mContext, rownum * 5) +
                            5;
                    ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
                    gridview_chooseimg.setLayoutParams(params);

                    //隐藏其他
                    rela_file1.setVisibility(View.GONE);
                    rela_file2.setVisibility(View.GONE);
                    rela_file3.setVisibility(View.GONE);
                    line_video.setVisibility(View.GONE);
                    rela_voice_paly.setVisibility(View.GONE);
                    rela_emoji.setVisibility(View.GONE);
                    gridview_chooseimg.setVisibility(View.VISIBLE);
                    break;
                case KEY_CHOOSE_Vedio: //返回视频地址
                    // 视频选择结果回调
                    List<LocalMedia> videoselectList = PictureSelector.obtainMultipleResult(data);
                    // Only one video can be picked, so the first entry is the pick.
                    LocalMedia media = videoselectList.get(0);
                    choose_imgs_path = new ArrayList<>(); //数据清空
                    choose_voice_path = "";
                    choose_files = new ArrayList<>(); //数据清空
                    choose_video_path = media.getPath();   //赋值视频地址
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    //根据视频的url获取第一帧图片
                    retriever.setDataSource(choose_video_path);
                    //获得第一帧图片
                    Bitmap bitmap = retriever.getFrameAtTime(0);
                    // The first frame of the local file becomes the thumbnail in the video row.
                    img_video.setImageBitmap(bitmap);
                    //隐藏其他
                    rela_file1.setVisibility(View.GONE);
                    rela_file2.setVisibility(View.GONE);
                    rela_file3.setVisibility(View.GONE);
                    line_video.setVisibility(View.VISIBLE);
                    rela_voice_paly.setVisibility(View.GONE);
                    gridview_chooseimg.setVisibility(View.GONE);
                    break;
                case KEY_CHOOSE_FILE: //返回文件地址
                    // The picker's list of chosen paths, at most three, becomes choose_files as it
                    // is.
                    List<String> paths = data.getStringArrayListExtra("paths");
                    choose_imgs_path = new ArrayList<>(); //数据清空
                    choose_voice_path = "";  //数据清空
                    choose_video_path = "";  //数据清空
                    choose_files = paths; //数据赋值
                    //停止播放语音
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                    }
                    // Rows are filled by count: 1, 2 or 3 paths fill that many rows and hide the
                    // rest. Any other count, such as 0, leaves the rows as they were.
                    if (paths.size() == 1) {
                        String sn = paths.get(0);
                        img_close_file1.setTag(sn);
                        String fileNmae = PublicUnitls.getFileName(sn);
                        // The size is read in MB and, when below 1, read again in KB. For example,
                        // a file under 1 MB is shown with a KB suffix, and a larger one with its
                        // MB value followed by MB.
                        double fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_MB);
                        String sizeStr = fileSize + "MB";
                        if (fileSize < 1) {
                            fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_KB);
                            sizeStr = fileSize + "KB";
                        }
                        String fileType = PublicUnitls.getFileTypeStr(sn);
                        String typeStr = "其它";
                        // The type text and icon come from the extension: doc and docx show as
                        // word, xls and xlsx as excel, ppt and pptx as ppt, and pdf as pdf.
                        // Anything else keeps the default text and the generic icon.
                        if (fileType.equals("doc") || fileType.equals("docx")) {
                            typeStr = "word";
                            img_file_type1.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                            typeStr = "excel";
                            img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                            typeStr = "ppt";
                            img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileType.equals("pdf")) {
                            typeStr = "pdf";
                            img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename1.setText(fileNmae);
                        tv_typeandsize1.setText(typeStr + " " + sizeStr);
                        rela_file1.setVisibility(View.VISIBLE);
                        rela_file2.setVisibility(View.GONE);
                        rela_file3.setVisibility(View.GONE);
                    }
                    // Two paths: the first row is filled as in the single case, then the second
                    // row is filled the same way from the second path.
                    if (paths.size() == 2) {
                        String sn = paths.get(0);
                        img_close_file1.setTag(sn);
                        String fileNmae = PublicUnitls.getFileName(sn);
                        double fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_MB);
                        String sizeStr = fileSize + "MB";
                        if (fileSize < 1) {
                            fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_KB);
                            sizeStr = fileSize + "KB";
                        }
                        String fileType = PublicUnitls.getFileTypeStr(sn);
                        String typeStr = "其它";
                        if (fileType.equals("doc") || fileType.equals("docx")) {
                            typeStr = "word";
                            img_file_type1.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                            typeStr = "excel";
                            img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                            typeStr = "ppt";
                            img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileType.equals("pdf")) {
                            typeStr = "pdf";
                            img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename1.setText(fileNmae);
                        tv_typeandsize1.setText(typeStr + " " + sizeStr);


                        String sn2 = paths.get(1);
                        img_close_file2.setTag(sn2);
                        String fileNmae2 = PublicUnitls.getFileName(sn2);
                        double fileSize2 = FileSizeUtil.getFileOrFilesSize(sn2, FileSizeUtil.SIZETYPE_MB);
                        String sizeStr2 = fileSize2 + "MB";
                        if (fileSize2 < 1) {
                            fileSize2 = FileSizeUtil.getFileOrFilesSize(sn2, FileSizeUtil.SIZETYPE_KB);
                            sizeStr2 = fileSize2 + "KB";
                        }
                        String fileType2 = PublicUnitls.getFileTypeStr(sn2);
                        String typeStr2 = "其它";
                        if (fileType2.equals("doc") || fileType2.equals("docx")) {
                            typeStr2 = "word";
                            img_file_type2.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileType2.equals("xls") || fileType2.equals("xlsx")) {
                            typeStr2 = "excel";
                            img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileType2.equals("ppt") || fileType2.equals("pptx")) {
                            typeStr2 = "ppt";
                            img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileType2.equals("pdf")) {
                            typeStr2 = "pdf";
                            img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename2.setText(fileNmae2);
                        tv_typeandsize2.setText(typeStr2 + " " + sizeStr2);


                        rela_file1.setVisibility(View.VISIBLE);
                        rela_file2.setVisibility(View.VISIBLE);
                        rela_file3.setVisibility(View.GONE);
                    }
                    // Three paths: all three rows are filled the same way, each from its own path
                    // and with its own views.
                    if (paths.size() == 3) {
                        String sn = paths.get(0);
                        img_close_file1.setTag(sn);
                        String fileNmae = PublicUnitls.getFileName(sn);
                        double fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_MB);
                        String sizeStr = fileSize + "MB";
                        if (fileSize < 1) {
                            fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_KB);
                            sizeStr = fileSize + "KB";
                        }
                        String fileType = PublicUnitls.getFileTypeStr(sn);
                        String typeStr = "其它";
                        if (fileType.equals("doc") || fileType.equals("docx")) {
                            typeStr = "word";
                            img_file_type1.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                            typeStr = "excel";
                            img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                            typeStr = "ppt";
                            img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileType.equals("pdf")) {
                            typeStr = "pdf";
                            img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename1.setText(fileNmae);
                        tv_typeandsize1.setText(typeStr + " " + sizeStr);


                        String sn2 = paths.get(1);
                        img_close_file2.setTag(sn2);
                        String fileNmae2 = PublicUnitls.getFileName(sn2);
                        double fileSize2 = FileSizeUtil.getFileOrFilesSize(sn2, FileSizeUtil.SIZETYPE_MB);
                        String sizeStr2 = fileSize2 + "MB";
                        if (fileSize2 < 1) {
                            fileSize2 = FileSizeUtil.getFileOrFilesSize(sn2, FileSizeUtil.SIZETYPE_KB);
                            sizeStr2 = fileSize2 + "KB";
                        }
                        String fileType2 = PublicUnitls.getFileTypeStr(sn2);
                        String typeStr2 = "其它";
                        if (fileType2.equals("doc") || fileType2.equals("docx")) {
                            typeStr2 = "word";
                            img_file_type2.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileType2.equals("xls") || fileType2.equals("xlsx")) {
                            typeStr2 = "excel";
                            img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileType2.equals("ppt") || fileType2.equals("pptx")) {
                            typeStr2 = "ppt";
                            img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileType2.equals("pdf")) {
                            typeStr2 = "pdf";
                            img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename2.setText(fileNmae2);
                        tv_typeandsize2.setText(typeStr2 + " " + sizeStr2);


                        String sn3 = paths.get(2);
                        img_close_file3.setTag(sn3);
                        String fileNmae3 = PublicUnitls.getFileName(sn3);
                        double fileSize3 = FileSizeUtil.getFileOrFilesSize(sn3, FileSizeUtil.SIZETYPE_MB);
                        String sizeStr3 = fileSize3 + "MB";
                        if (fileSize3 < 1) {
                            fileSize3 = FileSizeUtil.getFileOrFilesSize(sn3, FileSizeUtil.SIZETYPE_KB);
                            sizeStr3 = fileSize3 + "KB";
                        }
                        String fileType3 = PublicUnitls.getFileTypeStr(sn3);
                        String typeStr3 = "其它";
                        if (fileType3.equals("doc") || fileType3.equals("docx")) {
                            typeStr3 = "word";
                            img_file_type3.setImageResource(R.mipmap.index_icon_word);
                        } else if (fileType3.equals("xls") || fileType3.equals("xlsx")) {
                            typeStr3 = "excel";
                            img_file_type3.setImageResource(R.mipmap.index_icon_excel);
                        } else if (fileType3.equals("ppt") || fileType3.equals("pptx")) {
                            typeStr3 = "ppt";
                            img_file_type3.setImageResource(R.mipmap.index_icon_ppt);
                        } else if (fileType3.equals("pdf")) {
                            typeStr3 = "pdf";
                            img_file_type3.setImageResource(R.mipmap.index_icon_pdf);
                        } else {
                            img_file_type3.setImageResource(R.mipmap.index_icon_other_record);
                        }
                        tv_filename3.setText(fileNmae3);
                        tv_typeandsize3.setText(typeStr3 + " " + sizeStr3);


                        rela_file1.setVisibility(View.VISIBLE);
                        rela_file2.setVisibility(View.VISIBLE);
                        rela_file3.setVisibility(View.VISIBLE);
                    }

                    // A file pick hides the video, the voice row, the emoji panel and the image
                    // grid.
                    line_video.setVisibility(View.GONE);
                    rela_voice_paly.setVisibility(View.GONE);
                    gridview_chooseimg.setVisibility(View.GONE);
                    rela_emoji.setVisibility(View.GONE);


                    break;

            }
        }
    }

    /**
     * Edits the text at the cursor. The special token deletes the character before the cursor when
     * there is one, and any other content is inserted at the cursor. For example, "ab" with the
     * cursor at 2 becomes "a" for the token, or "abX" for "X".
     */
    public void AppendEditTextContent(String content) {
        LogHelper.w(content);
        if (content.equals("[返回]")) {
            // 删除光标前的一个字符
            int index = edit_content.getSelectionStart();
            if (index > 0) {
                edit_content.getText().delete(index - 1, index);
            }
        } else {
            int index = edit_content.getSelectionStart();
            edit_content.getText().insert(index, content);
        }
    }

    /**
     * Removes one saved path from the ';'-joined string and collapses the doubled separator this
     * leaves. For example, "a;b;c;" without "b" becomes "a;;c;" and then "a;c;".
     */
    public void removeReturnImagePath(String path) {
        LogHelper.w(path);
        returnImagePath = returnImagePath.replace(path, "");
        returnImagePath = returnImagePath.replace(";;", ";");
    }

    @Override
    protected int setContentViewId() {
        // Layout used as the content view of this screen.
        return R.layout.activity_add_record_at;
    }

    /**
     * Counts the answers in the current multi-file or multi-image upload. Successes and failures
     * together are compared with the expected count to tell when the last answer has arrived, and
     * both are reset before each batch.
     */
    int alreadyUploadFileSize = 0;
    int alreadyUploadFileErrorSize = 0;
    /**
     * Number of images actually sent, which can be less than choose_imgs_path.size() because items
     * without a path are skipped.
     */
    int needUplpadImageSize = 0;
    /**
     * Server paths with a ';' after each entry, for example "p1;p2;". They are filled from the
     * record in initData and rebuilt from upload answers before SaveRecord.
     */
    String returnfilePath = "";
    String returnImagePath = "";
    String returnVideoPath = "";
    String returnVoicePath = "";
    String linkUrl = "";
    /**
     * Parallel lists: entry i of uoldFileNames is the file name the server reported for one
     * upload, and entry i of unewFileNames is the server path it returned. They are matched back
     * to the local files by name.
     */
    ArrayList<String> uoldFileNames = new ArrayList<>();
    ArrayList<String> unewFileNames = new ArrayList<>();

    /**
     * Posts SaveRecord with the text, the link and the one set of attachment paths given, with the
     * other three passed as empty strings. Duration and capacity travel as strings, for example
     * "12" seconds and a byte count. The answer arrives in RequestFinish under "SaveRecord".
     */
    public void upLoadRecord(String photepath, String vedioPath, String voicePath, String filePath, String duration,
                             String capacity) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "SaveRecord");
        map.put("SaveType", "2");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("Content", edit_content.getText().toString());
        map.put("Photo", photepath);
        map.put("Video", vedioPath);
        map.put("Voice", voicePath);
        map.put("File", filePath);
        map.put("Link", linkUrl);
        map.put("Duration", duration);
        map.put("Capacity", capacity);
        map.put("RecordID", mod.getID());
        webHelper.RequestPostString("Record.ashx", map);
    }

    /**
     * Returns the byte length of a regular file, or 0 when the path is missing or is a directory,
     * so a vanished pick adds nothing to a size total.
     */
    public static long getfileLeng(String filePath) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Sends the size about to be uploaded, as a byte count in text. The answer arrives in
     * RequestFinish under "CheckUserCapacity" and decides whether any upload starts.
     */
    public void CheckUserCapacity(String capacity) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "CheckUserCapacity");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("CheckType", "1");
        map.put("Capacity", capacity);
        webHelper.RequestPostString("Record.ashx", map);
    }

    public void UploadFiles(String filepath, String method) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, File> map = new HashMap<>();
        File myfile = new File(filepath.replace("file://", ""));
        map.put("", myfile);
        webHelper.UpdateFile("UploadAllFile.ashx", method, map, myfile.getName());
    }

    @Override
    public void RequestFinish(String method, String content) {

        if (method.equals("SaveRecord")) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.getInt("code") != 0) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } else {
                    // setResult is called before finish() so that the result goes back with the
                    // closing screen.
                    setResult(1);
                    Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
            }
            dialog.dismiss();
        }

        if (method.equals("CheckUserCapacity")) {
            try {
//                        {"data": {"CheckState": "0"},"code": 0}
                JSONObject json = new JSONObject(content);
                if (json.getInt("code") != 0) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    JSONObject data = (JSONObject) json.get("data");
                    // A CheckState of "0" lets the upload start, and any other value shows a
                    // no-space message. The kind uploaded follows the same order as the size
                    // check: video, voice, files, images.
                    if (data.getString("CheckState").equals("0")) {

                        if (!choose_video_path.equals("")) {
                            UploadFiles(choose_video_path, "video");
                        } else if (!choose_voice_path.equals("")) {
                            UploadFiles(choose_voice_path, "voice");
                        } else if (choose_files.size() > 0) {
                            // The counters and returnfilePath are reset before the batch, so only
                            // this save's answers are counted and joined.
                            alreadyUploadFileSize = 0;
                            alreadyUploadFileErrorSize = 0;
                            returnfilePath = "";
                            for (int i = 0; i < choose_files.size(); i++) {
                                // The uploads start together and their answers can arrive in any
                                // order, which is why the paths are rebuilt later by file name
                                // rather than by arrival.
                                UploadFiles(choose_files.get(i), "file");
                            }
                        } else if (choose_imgs_path.size() > 0) {
                            if (choose_imgs_path.get(0).getPath() != null) {
                                alreadyUploadFileSize = 0;
                                alreadyUploadFileErrorSize = 0;
                                needUplpadImageSize = 0;
                                returnImagePath = "";
                                for (int i = 0; i < choose_imgs_path.size(); i++) {
                                    if (choose_imgs_path.get(i).getPath() != null) {
                                        // Counts only items that are actually sent, so the image
                                        // branch waits for exactly these answers.
                                        needUplpadImageSize++;
                                        UploadFiles(choose_imgs_path.get(i).getCompressPath(), "image");
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(mContext, "空间不足", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }
        }
        if (method.equals("video")) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.getInt("code") != 0) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    JSONObject data = (JSONObject) json.get("data");
                    //获取视频时长
                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(choose_video_path);
                    mp.prepare();
                    // The duration is read from the local file and cut to whole seconds, for
                    // example 14800 ms gives 14; the size sent is the local byte length.
                    int d = mp.getDuration();
                    int sec = d / 1000;
                    //上传视频地址
                    String returnPath = data.getString("Path");
                    long videoLeng = getfileLeng(choose_video_path);
                    upLoadRecord("", returnPath, "", "", sec + "", videoLeng + "");
                }
            } catch (Exception e) {
            }
        }
        if (method.equals("voice")) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.getInt("code") != 0) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {

                    JSONObject data = (JSONObject) json.get("data");
                    //获取时长
                    MediaPlayer mp = new MediaPlayer();
                    mp.setDataSource(choose_voice_path);
                    mp.prepare();
                    // As with video: whole seconds come from the local recording, the byte length
                    // from the local file, and the server path from the answer.
                    int d = mp.getDuration();
                    int sec = d / 1000;
                    long voiceleng = getfileLeng(choose_voice_path);
                    String returnPath = data.getString("Path");
                    upLoadRecord("", "", returnPath, "", sec + "", voiceleng + "");
                }
            } catch (Exception e) {
            }
        }
        if (method.equals("file")) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.getInt("code") != 0) {
                    // Each answer counts as one success or one failure. SaveRecord goes out once
                    // the two counts add up to the number of files, for example after the third
                    // answer for three files even if one of them failed.
                    alreadyUploadFileErrorSize++;
                } else {
                    alreadyUploadFileSize++;
                    JSONObject data = (JSONObject) json.get("data");
                    String returnPath = data.getString("Path");
                    uoldFileNames.add(data.getString("FileName"));
                    unewFileNames.add(returnPath);
                }
                if (choose_files.size() == alreadyUploadFileSize + alreadyUploadFileErrorSize) {
                    long fileLeng = 0;
                    for (String fileitem : choose_files) {
                        fileLeng += getfileLeng(fileitem);
                    }
                    // Server paths are joined in choose_files order by finding each local file
                    // name among the names the server reported. A file whose upload failed, or
                    // whose reported name differs, adds nothing. For example, a.pdf and b.doc both
                    // succeeding give "pa;pb;".
                    for (int i = 0; i < choose_files.size(); i++) {
                        String fileitem = choose_files.get(i);
                        File file = new File(fileitem);
                        String fileName = file.getName();
                        if (uoldFileNames.contains(fileName)) {
                            int index = uoldFileNames.indexOf(fileName);
                            returnfilePath += unewFileNames.get(index) + ";";
                        }
                    }
                    // Duration is sent empty for files, and the capacity is the summed local size.
                    upLoadRecord("", "", "", returnfilePath, "", fileLeng + "");

                }
            } catch (Exception e) {
            }
        }
        if (method.equals("image")) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.getInt("code") != 0) {
                    // Same counting as for files, but checked against needUplpadImageSize instead
                    // of the list size.
                    alreadyUploadFileErrorSize++;
                } else {
                    alreadyUploadFileSize++;
                    JSONObject data = (JSONObject) json.get("data");
                    String returnPath = data.getString("Path");
                    uoldFileNames.add(data.getString("FileName"));
                    unewFileNames.add(returnPath);
                }
                if (needUplpadImageSize == alreadyUploadFileSize + alreadyUploadFileErrorSize) {

                    long imgleng = 0;
                    for (LocalMedia item : choose_imgs_path) {
                        if (item.getPath() != null)
                            imgleng += getfileLeng(item.getCompressPath());
                    }
                    // Each image is looked up by the name of its compressed file. returnImagePath
                    // was reset before the batch, so it holds only this save's paths.
                    for (int i = 0; i < choose_imgs_path.size(); i++) {
                        String fileitem = choose_imgs_path.get(i).getCompressPath();
                        File file = new File(fileitem);
                        String fileName = file.getName();
                        if (uoldFileNames.contains(fileName)) {
                            int index = uoldFileNames.indexOf(fileName);
                            returnImagePath += unewFileNames.get(index) + ";";
                        }
                    }
                    // Duration is sent empty for images, and the capacity is the summed size of
                    // the compressed copies.
                    upLoadRecord(returnImagePath, "", "", "", "", imgleng + "");

                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void RequestError(String method, String content) {
        // Any failed request, whatever its method, closes the progress dialog and leaves all picks
        // as they are.
        dialog.dismiss();
    }

    boolean isHttp(String http) {
        Pattern pattern = Pattern.compile("(http|https):\\/\\/([\\w.]+\\/?)\\S*");  //设置正则表达式
        return pattern.matcher(http).find();
    }


    /**
     * Fills the screen from mod: the text, the link and each saved attachment kind whose field is
     * not empty. Saved paths go into the return…Path fields rather than the choose_ fields, so a
     * save with no new pick sends them again unchanged.
     */
    public void initData() {

        if (mod == null)
            return;

        edit_content.setText(mod.getContent());
        if (!mod.getLink().equals("")) {
            linkUrl = mod.getLink();
            line_link.setVisibility(View.VISIBLE);
        }
        if (!mod.getPhoto().equals("")) {
            // Saved photos are ';'-separated, and the empty pieces a trailing ';' leaves are
            // skipped. Each piece becomes a LocalMedia whose path and compressed path are both the
            // saved path, so the grid can show it.
            String[] imgs = mod.getPhoto().split(";");
            List<LocalMedia> imgArr = new ArrayList<>();
            for (String imgitem : imgs) {
                if (!imgitem.equals("")) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(imgitem);
                    media.setCompressPath(imgitem);
                    imgArr.add(media);
                }

            }
            returnImagePath = mod.getPhoto();
            // choose_imgs_path is cleared, not filled, so on save the saved photos count as saved
            // and not as new picks.
            choose_imgs_path.clear();
            choose_video_path = "";
            choose_voice_path = "";
            choose_files = new ArrayList<>();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
            //刷新数据
            adapter_choose_image.setMods(imgArr);  //为适配器传入当前加载的数据
            adapter_choose_image.notifyDataSetChanged();
            // Same grid sizing as after an image pick, based on the number of saved photos.
            int rownum = (int) Math.ceil(imgArr.size() / 3.0);
            ViewGroup.LayoutParams params = gridview_chooseimg.getLayoutParams();
            int cellheight = (PublicUnitls.getScreenWidth(mContext) - PublicUnitls.dip2px(mContext, 30)) / 3;
            params.height = cellheight * rownum +
                    PublicUnitls.dip2px(mContext, rownum * 5) +
                    5;
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
            gridview_chooseimg.setLayoutParams(params);


            gridview_chooseimg.setVisibility(View.VISIBLE);
        }
        if (!mod.getVoice().equals("")) {
            // Duration must be a string of whole seconds; a non-integer string makes
            // Integer.parseInt throw NumberFormatException here.
            int sec = Integer.parseInt(mod.getDuration());
            tv_voice.setText(mod.getDuration() + "″");
            voiceSecond = sec;
            returnVoicePath = mod.getVoice();
            rela_voice_paly.setVisibility(View.VISIBLE);
        }
        if (!mod.getVideo().equals("")) {
            returnVideoPath = mod.getVideo();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
            // The saved video path is passed with an empty header map, the form
            // MediaMetadataRetriever takes for a URL, and its first frame becomes the thumbnail.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            //根据视频的url获取第一帧图片
            retriever.setDataSource(returnVideoPath, new HashMap());
            //获得第一帧图片
            Bitmap bitmap = retriever.getFrameAtTime(0);
            img_video.setImageBitmap(bitmap);
            line_video.setVisibility(View.VISIBLE);
        }
        if (!mod.getFile().equals("")) {
            // Saved files are split on ';' as photos are, and the rows are filled by count exactly
            // as after a file pick. choose_files stays empty, so a save with no new pick sends
            // returnfilePath as it is.
            returnfilePath = mod.getFile();
            List<String> filePaths = new ArrayList<>();
            String[] filePathArr = mod.getFile().split(";");
            for (String item : filePathArr) {
                if (!item.equals(""))
                filePaths.add(item);
            }
            // One, two or three saved paths fill that many rows, and any other count leaves all
            // three rows as they were.
            List<String> paths = filePaths;
            if (paths.size() == 1) {
                String sn = paths.get(0);
                img_close_file1.setTag(sn);
                String fileNmae = PublicUnitls.getFileName(sn);
                double fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_MB);
                String sizeStr = fileSize + "MB";
                if (fileSize < 1) {
                    fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_KB);
                    sizeStr = fileSize + "KB";
                }
                String fileType = PublicUnitls.getFileTypeStr(sn);
                String typeStr = "其它";
                if (fileType.equals("doc") || fileType.equals("docx")) {
                    typeStr = "word";
                    img_file_type1.setImageResource(R.mipmap.index_icon_word);
                } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                    typeStr = "excel";
                    img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                    typeStr = "ppt";
                    img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                } else if (fileType.equals("pdf")) {
                    typeStr = "pdf";
                    img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                } else {
                    img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                }
                tv_filename1.setText(fileNmae);
                tv_typeandsize1.setText(typeStr + " " + sizeStr);
                rela_file1.setVisibility(View.VISIBLE);
                rela_file2.setVisibility(View.GONE);
                rela_file3.setVisibility(View.GONE);
            }
            if (paths.size() == 2) {
                String sn = paths.get(0);
                img_close_file1.setTag(sn);
                String fileNmae = PublicUnitls.getFileName(sn);
                double fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_MB);
                String sizeStr = fileSize + "MB";
                if (fileSize < 1) {
                    fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_KB);
                    sizeStr = fileSize + "KB";
                }
                String fileType = PublicUnitls.getFileTypeStr(sn);
                String typeStr = "其它";
                if (fileType.equals("doc") || fileType.equals("docx")) {
                    typeStr = "word";
                    img_file_type1.setImageResource(R.mipmap.index_icon_word);
                } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                    typeStr = "excel";
                    img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                    typeStr = "ppt";
                    img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                } else if (fileType.equals("pdf")) {
                    typeStr = "pdf";
                    img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                } else {
                    img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                }
                tv_filename1.setText(fileNmae);
                tv_typeandsize1.setText(typeStr + " " + sizeStr);


                String sn2 = paths.get(1);
                img_close_file2.setTag(sn2);
                String fileNmae2 = PublicUnitls.getFileName(sn2);
                double fileSize2 = FileSizeUtil.getFileOrFilesSize(sn2, FileSizeUtil.SIZETYPE_MB);
                String sizeStr2 = fileSize2 + "MB";
                if (fileSize2 < 1) {
                    fileSize2 = FileSizeUtil.getFileOrFilesSize(sn2, FileSizeUtil.SIZETYPE_KB);
                    sizeStr2 = fileSize2 + "KB";
                }
                String fileType2 = PublicUnitls.getFileTypeStr(sn2);
                String typeStr2 = "其它";
                if (fileType2.equals("doc") || fileType2.equals("docx")) {
                    typeStr2 = "word";
                    img_file_type2.setImageResource(R.mipmap.index_icon_word);
                } else if (fileType2.equals("xls") || fileType2.equals("xlsx")) {
                    typeStr2 = "excel";
                    img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                } else if (fileType2.equals("ppt") || fileType2.equals("pptx")) {
                    typeStr2 = "ppt";
                    img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                } else if (fileType2.equals("pdf")) {
                    typeStr2 = "pdf";
                    img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                } else {
                    img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
                }
                tv_filename2.setText(fileNmae2);
                tv_typeandsize2.setText(typeStr2 + " " + sizeStr2);


                rela_file1.setVisibility(View.VISIBLE);
                rela_file2.setVisibility(View.VISIBLE);
                rela_file3.setVisibility(View.GONE);
            }
            if (paths.size() == 3) {

                String sn = paths.get(0);
                img_close_file1.setTag(sn);
                String fileNmae = PublicUnitls.getFileName(sn);
                double fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_MB);
                String sizeStr = fileSize + "MB";
                if (fileSize < 1) {
                    fileSize = FileSizeUtil.getFileOrFilesSize(sn, FileSizeUtil.SIZETYPE_KB);
                    sizeStr = fileSize + "KB";
                }
                String fileType = PublicUnitls.getFileTypeStr(sn);
                String typeStr = "其它";
                if (fileType.equals("doc") || fileType.equals("docx")) {
                    typeStr = "word";
                    img_file_type1.setImageResource(R.mipmap.index_icon_word);
                } else if (fileType.equals("xls") || fileType.equals("xlsx")) {
                    typeStr = "excel";
                    img_file_type1.setImageResource(R.mipmap.index_icon_excel);
                } else if (fileType.equals("ppt") || fileType.equals("pptx")) {
                    typeStr = "ppt";
                    img_file_type1.setImageResource(R.mipmap.index_icon_ppt);
                } else if (fileType.equals("pdf")) {
                    typeStr = "pdf";
                    img_file_type1.setImageResource(R.mipmap.index_icon_pdf);
                } else {
                    img_file_type1.setImageResource(R.mipmap.index_icon_other_record);
                }
                tv_filename1.setText(fileNmae);
                tv_typeandsize1.setText(typeStr + " " + sizeStr);


                String sn2 = paths.get(1);
                img_close_file2.setTag(sn2);
                String fileNmae2 = PublicUnitls.getFileName(sn2);
                double fileSize2 = FileSizeUtil.getFileOrFilesSize(sn2, FileSizeUtil.SIZETYPE_MB);
                String sizeStr2 = fileSize2 + "MB";
                if (fileSize2 < 1) {
                    fileSize2 = FileSizeUtil.getFileOrFilesSize(sn2, FileSizeUtil.SIZETYPE_KB);
                    sizeStr2 = fileSize2 + "KB";
                }
                String fileType2 = PublicUnitls.getFileTypeStr(sn2);
                String typeStr2 = "其它";
                if (fileType2.equals("doc") || fileType2.equals("docx")) {
                    typeStr2 = "word";
                    img_file_type2.setImageResource(R.mipmap.index_icon_word);
                } else if (fileType2.equals("xls") || fileType2.equals("xlsx")) {
                    typeStr2 = "excel";
                    img_file_type2.setImageResource(R.mipmap.index_icon_excel);
                } else if (fileType2.equals("ppt") || fileType2.equals("pptx")) {
                    typeStr2 = "ppt";
                    img_file_type2.setImageResource(R.mipmap.index_icon_ppt);
                } else if (fileType2.equals("pdf")) {
                    typeStr2 = "pdf";
                    img_file_type2.setImageResource(R.mipmap.index_icon_pdf);
                } else {
                    img_file_type2.setImageResource(R.mipmap.index_icon_other_record);
                }
                tv_filename2.setText(fileNmae2);
                tv_typeandsize2.setText(typeStr2 + " " + sizeStr2);


                String sn3 = paths.get(2);
                img_close_file3.setTag(sn3);
                String fileNmae3 = PublicUnitls.getFileName(sn3);
                double fileSize3 = FileSizeUtil.getFileOrFilesSize(sn3, FileSizeUtil.SIZETYPE_MB);
                String sizeStr3 = fileSize3 + "MB";
                if (fileSize3 < 1) {
                    fileSize3 = FileSizeUtil.getFileOrFilesSize(sn3, FileSizeUtil.SIZETYPE_KB);
                    sizeStr3 = fileSize3 + "KB";
                }
                String fileType3 = PublicUnitls.getFileTypeStr(sn3);
                String typeStr3 = "其它";
                if (fileType3.equals("doc") || fileType3.equals("docx")) {
                    typeStr3 = "word";
                    img_file_type3.setImageResource(R.mipmap.index_icon_word);
                } else if (fileType3.equals("xls") || fileType3.equals("xlsx")) {
                    typeStr3 = "excel";
                    img_file_type3.setImageResource(R.mipmap.index_icon_excel);
                } else if (fileType3.equals("ppt") || fileType3.equals("pptx")) {
                    typeStr3 = "ppt";
                    img_file_type3.setImageResource(R.mipmap.index_icon_ppt);
                } else if (fileType3.equals("pdf")) {
                    typeStr3 = "pdf";
                    img_file_type3.setImageResource(R.mipmap.index_icon_pdf);
                } else {
                    img_file_type3.setImageResource(R.mipmap.index_icon_other_record);
                }
                tv_filename3.setText(fileNmae3);
                tv_typeandsize3.setText(typeStr3 + " " + sizeStr3);


                rela_file1.setVisibility(View.VISIBLE);
                rela_file2.setVisibility(View.VISIBLE);
                rela_file3.setVisibility(View.VISIBLE);
            }


        }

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
