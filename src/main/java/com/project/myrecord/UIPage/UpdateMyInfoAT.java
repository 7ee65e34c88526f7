/*
 * Lets the user change their avatar and sex and saves both to the server. initiView fills the
 * screen from the cached profile JSON in AppConfig. The avatar row opens PictureSelector for one
 * compressed image, and onActivityResult stores its path in headLocalPath and previews it. Save
 * runs two steps when a new image was picked (upload it, then send UpdateMyInfo with the returned
 * path) and otherwise sends UpdateMyInfo with the old avatar path. A successful update writes the
 * new values into the cached profile, sets result 1 and closes the screen. The sex choice comes
 * from a bottom popup that dims the window while shown.
 */
package com.project.myrecord.UIPage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.project.myrecord.R;
import com.project.myrecord.frame.APP;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.CommWidget.RoundImageView2;
import com.project.myrecord.frame.Volley.WebHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpdateMyInfoAT extends BaseActivity {

    RelativeLayout rala_update_headicon;
    RoundImageView2 img_headicon;
    RelativeLayout rala_update_sex;
    TextView tv_sex;
    Button btn_save;

    /**
     * 头像弹框
     */
    private TranslateAnimation animation;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Request codes for the camera and album flows, kept apart from request code 1 used by the
     * gallery picker.
     */
    private static final int TAKE_PHOTO = 11;
    private static final int CROP_PHOTO = 12;
    private static final int LOCAL_CROP = 13;
    private Uri imageUri;
    /**
     * Name of the camera output file at the external storage root.
     */
    String fileName = "caijian.jpg";

    /**
     * 性别弹框
     */
    private PopupWindow popupWindow_sex;
    private View popupView_sex;


    ImageLoader imageLoader = APP.getInstance().getImageLoader();

    /**
     * Empty means no new avatar was picked; the save button chooses between its one-step and
     * two-step paths on this.
     */
    String headLocalPath = "";
    /**
     * Starts as the cached avatar path and becomes the uploaded path after a successful upload. It
     * is the value sent as Avatar and written back into the cache.
     */
    String oldHeadPath = "";

    @Override
    protected void initiView() {
        rala_update_headicon = findViewById(R.id.rala_update_headicon);
        img_headicon = findViewById(R.id.img_headicon);
        rala_update_sex = findViewById(R.id.rala_update_sex);
        tv_sex = findViewById(R.id.tv_sex);
        btn_save = findViewById(R.id.btn_save);

        titleBar = new TitleBar(mContext);
        titleBar.setTitle("个人信息");

        // The cached profile keeps its fields under "data"; if parsing fails, the empty catch
        // leaves the widgets with their layout text.
        String str = AppConfig.getMyinfoKey(mContext);
        try {
            JSONObject object = new JSONObject(str);
            JSONObject data = (JSONObject) object.get("data");

            oldHeadPath = data.getString("Avatar");

            // "1" shows as 男 and any other value as 女; saving maps 男 back to "1" and everything
            // else to "2".
            String Sex = "女";
            if (data.getString("Sex").equals("1"))
                Sex = "男";

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(oldHeadPath, img_headicon);

            tv_sex.setText(Sex);
        } catch (Exception ex) {

        }
    }

    @Override
    protected int setContentViewId() {
        return R.layout.activity_update_my_info_at;
    }

    @Override
    protected void bindData() {
        rala_update_headicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the image gallery for a single compressed image, answered in
                // onActivityResult under request code 1.
                PictureSelector.create((Activity) mContext)
                        .openGallery(PictureMimeType.ofImage())
                        .compress(true)
                        .maxSelectNum(1)
                        .compress(true)
                        .forResult(1);

            }
        });

        rala_update_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup's dismiss listener restores the brightness that lightoff lowers here.
                changeSex();
                lightoff();
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
                if (!headLocalPath.equals("")) {
                    WebHelper helper = new WebHelper(mContext, UpdateMyInfoAT.this);
                    File file = new File(headLocalPath.replace("file://", ""));

                    Map<String, File> map = new HashMap<>();
                    map.put("", file);

                    // RequestFinish handles a response tagged "image" as this upload's result and
                    // sends the profile update from there.
                    helper.UpdateFile("UploadAllFile.ashx", "image", map, file.getName());
                } else {
                    WebHelper helper = new WebHelper(mContext, UpdateMyInfoAT.this);
                    Map<String, String> map = new HashMap<>();
                    map.put("Method", "UpdateMyInfo");
                    map.put("UserID", AppConfig.getUserid(mContext));
                    // Without a new image, the existing avatar path is resent so the server keeps
                    // it.
                    map.put("Sex", tv_sex.getText().toString().equals("男") ? "1" : "2");
                    map.put("Avatar", oldHeadPath);

                    helper.RequestPostString("My.ashx", map);
                }
            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public void RequestFinish(String tag, String result) {
        // On code 0 the upload response carries data.Path, which becomes the Avatar of the
        // follow-up UpdateMyInfo request.
        if (tag.equals("image")) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("code") == 0) {
                    obj = (JSONObject) obj.get("data");
                    String path = obj.getString("Path");
                    // The cached avatar is replaced only once the profile update below succeeds.
                    oldHeadPath = path;

                    WebHelper helper = new WebHelper(mContext, this);
                    Map<String, String> map = new HashMap<>();
                    map.put("Method", "UpdateMyInfo");
                    map.put("UserID", AppConfig.getUserid(mContext));
                    map.put("Sex", tv_sex.getText().toString().equals("男") ? "1" : "2");
                    map.put("Avatar", path);

                    helper.RequestPostString("My.ashx", map);
                }
            } catch (Exception ex) {

            }
        }

        // Profile update response: on code 0 the cache is updated and the screen closes.
        if (tag.equals("UpdateMyInfo")) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getInt("code") == 0) {
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();

                    // Merges the saved sex and avatar into the cached profile JSON, so the next
                    // read of getMyinfoKey, such as initiView here, shows them.
                    String str = AppConfig.getMyinfoKey(mContext);
                    JSONObject object = new JSONObject(str);
                    JSONObject data = (JSONObject) object.get("data");
                    data.put("Sex", tv_sex.getText().toString().equals("男") ? "1" : "2");
                    data.put("Avatar", oldHeadPath);
                    object.put("data", data);

                    AppConfig.setMyinfoKey(mContext, object.toString());
                    // Result code 1 tells the caller that a change was saved.
                    setResult(1);
                    finish();
                }
            } catch (Exception ex) {

            }
            dialog.dismiss();
        }
    }

    /**
     * Only the dialog is closed; headLocalPath is kept, so pressing save again retries the same
     * upload.
     */
    @Override
    public void RequestFailed(String tag, String message) {
        dialog.dismiss();
    }

    @Override
    public void RequestError(String tag, String message) {
        dialog.dismiss();
    }

    /**
     * Builds the photo popup on first use and reuses it afterwards. The take-photo option captures
     * into fileName through EXTRA_OUTPUT, and the select option opens the album under LOCAL_CROP.
     */
    private void changeIcon() {
        if (popupWindow == null) {
            popupView = View.inflate(this, R.layout.pop_bottom_photo, null);

            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lighton();
                }
            });

            // A background drawable together with focusable and outside-touchable lets a tap
            // outside or the back key dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Slides the content up from one parent height below to its resting place over 250 ms,
            // speeding up as it goes.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                    1, Animation.RELATIVE_TO_PARENT, 0);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(250);

            popupView.findViewById(R.id.tvTakePhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File outputImage = new File(Environment.getExternalStorageDirectory(),
                            fileName);
                    try {
                        // The old file is deleted and recreated so the camera writes into a fresh
                        // empty file behind imageUri.
                        if (outputImage.exists()) {
                            outputImage.delete();
                        }
                        outputImage.createNewFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageUri = Uri.fromFile(outputImage);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, TAKE_PHOTO); // 启动相机程序

                    UpdateMyInfoAT.this.popupWindow.dismiss();

                    // 恢复背景变亮
                    lighton();
                }
            });

            popupView.findViewById(R.id.tvSelectPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent getAlbum = new Intent();
                    getAlbum.setAction(Intent.ACTION_PICK);
                    getAlbum.setType("image/*");

                    startActivityForResult(getAlbum, LOCAL_CROP);

                    UpdateMyInfoAT.this.popupWindow.dismiss();
                    lighton();
                }
            });
        }

        // An already showing popup is dismissed first, so the following show starts it again with
        // the slide animation.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            lighton();
        }

        popupWindow.showAtLocation(btn_save, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);
    }

    /**
     * Same lazy pattern as changeIcon, for a popup with a male and a female option that write 男 or
     * 女 into tv_sex.
     */
    private void changeSex() {
        if (popupWindow_sex == null) {
            popupView_sex = View.inflate(this, R.layout.pop_bottom_sex, null);

            popupWindow_sex = new PopupWindow(popupView_sex, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            popupWindow_sex.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lighton();
                }
            });

            popupWindow_sex.setBackgroundDrawable(new BitmapDrawable());
            popupWindow_sex.setFocusable(true);
            popupWindow_sex.setOutsideTouchable(true);
            // Shares the animation field with changeIcon and builds an identical slide, so either
            // popup can use whichever instance exists.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                    1, Animation.RELATIVE_TO_PARENT, 0);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(250);

            popupView_sex.findViewById(R.id.tv_man).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing fires the dismiss listener, which restores full window brightness
                    // whichever option is chosen.
                    popupWindow_sex.dismiss();

                    tv_sex.setText("男");
                }
            });

            popupView_sex.findViewById(R.id.tv_woman).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_sex.setText("女");

                    popupWindow_sex.dismiss();
                }
            });
        }

        if (popupWindow_sex.isShowing()) {
            popupWindow_sex.dismiss();
            lighton();
        }

        popupWindow_sex.showAtLocation(btn_save, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView_sex.startAnimation(animation);
    }

    /**
     * Alpha 0.3 dims the whole activity window behind the popup; lighton sets it back to 1.
     */
    private void lightoff() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

    private void lighton() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() > 0) {
                // The compressed path is used because the picker was opened with compress(true);
                // it is uploaded only when save is pressed.
                headLocalPath = selectList.get(0).getCompressPath();

                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + headLocalPath, img_headicon);

            }
        }
    }
}
