/*
 * Records a voice clip while a button is held down and hands the saved file's path back to the
 * calling screen. `initiView` fixes one timestamped `.amr` path under the app-named folder in
 * external storage, creates the folder and gives that file to `AudioRecoderUtils`, with this
 * activity as its status listener. Pressing starts recording and shows a level dialog. Releasing
 * stops recording, returns the path with result code 5 and closes the screen. While recording,
 * `onUpdate` pushes the sound level and the time since the press into the dialog.
 */
package com.project.myrecord.UIPage;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.project.myrecord.R;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.unitls.AppUtils;
import com.project.myrecord.unitls.AudioRecoderDialog;
import com.project.myrecord.unitls.AudioRecoderUtils;

import java.io.File;

/* Audio 页面*/
public class AudioRecoderAT extends BaseActivity implements View.OnTouchListener, AudioRecoderUtils.OnAudioStatusUpdateListener{
    /**
     * Result code passed to `setResult` when a recording finishes, so the caller can tell this
     * result apart from others.
     */
    public static final int KEY_CHOOSE_Voice_result = 5;
    Button btn_recorder;
    private AudioRecoderUtils recoderUtils;
    private AudioRecoderDialog recoderDialog;
    private String filePath = "";
    /**
     * Time of the latest press in milliseconds, set in `onTouch` and read by `onUpdate` to work
     * out elapsed time.
     */
    private long downT;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_audio_recoder_at;
    }

    @Override
    protected void initiView() {
        btn_recorder = (Button) findViewById(R.id.btn_recorder);

        titleBar = new TitleBar(mContext);
        titleBar.setTitle("录音");

        String fileOath = Environment.getExternalStorageDirectory() + File.separator + AppUtils.getAppName(mContext);
        // The name is taken once per activity instance, e.g. a clock value of 1700 gives
        // `.../1700.amr`, and every press in this instance records to that same file.
        filePath = fileOath + File.separator + System.currentTimeMillis() + ".amr";
        File fileOathF = new File(fileOath);
        // The folder is created before the recorder is given a file inside it, since `mkdirs` also
        // builds any missing parent folders.
        if (!fileOathF.exists()) {
            fileOathF.mkdirs();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        btn_recorder.setOnTouchListener(this);

        recoderDialog = new AudioRecoderDialog(this);
        recoderDialog.setShowAlpha(0.98f);

        // The recorder is bound to the single path built above, so the path returned on release is
        // the file it wrote.
        recoderUtils = new AudioRecoderUtils(new File(filePath));

        //录音回调
        recoderUtils.setOnAudioStatusUpdateListener(this);
    }

    @Override
    protected void bindData() {

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recoderUtils.startRecord();
                // The press time is stored right after recording starts, so the time shown in the
                // dialog counts from the press.
                downT = System.currentTimeMillis();
                recoderDialog.showAtLocation(view, Gravity.CENTER, 0, 0);
                btn_recorder.setBackgroundResource(R.drawable.shape_recoder_btn_recoding);
                return true;
            case MotionEvent.ACTION_UP:
                recoderUtils.stopRecord();
                recoderDialog.dismiss();
                btn_recorder.setBackgroundResource(R.drawable.shape_recoder_btn_normal);
                // The path goes back under the extra key `"filePath"`, and `finish` then closes
                // the screen, so each screen instance returns at most one recording.
                Intent intent = new Intent();
                intent.putExtra("filePath", filePath);
                setResult(KEY_CHOOSE_Voice_result,intent);
                finish();
                return true;
            // A cancelled press (the gesture taken away from the button) stops recording and
            // closes the dialog, but hands nothing back, so the user can press again.
            case MotionEvent.ACTION_CANCEL:
                recoderUtils.stopRecord();
                recoderDialog.dismiss();
                btn_recorder.setBackgroundResource(R.drawable.shape_recoder_btn_normal);
                return true;
            // Only down, up and cancel are handled here.
            default:
                return false;
        }
    }

    @Override
    public void onUpdate(double db) {
        if (recoderDialog != null) {
            recoderDialog.setLevel((int) db);
            recoderDialog.setTime(System.currentTimeMillis() - downT);
        }
    }

}
