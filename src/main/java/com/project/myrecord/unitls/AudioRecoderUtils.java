package com.project.myrecord.unitls;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * desc:   录音 (AMR_NB into the given file). While recording, the listener gets the sound level
 * every 100 ms on the main thread.
 */
public class AudioRecoderUtils {

    private static final int SPACE = 100;// 间隔取样时间 ms
    private static final double BASE = 1;// 振幅参考值

    private final File file;
    private MediaRecorder mMediaRecorder;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    public AudioRecoderUtils(File file) {
        this.file = file;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener audioStatusUpdateListener) {
        this.audioStatusUpdateListener = audioStatusUpdateListener;
    }

    /**
     * 开始录音. A second call while recording does nothing. If the recorder cannot start (no
     * permission, no microphone) nothing is recorded and no exception escapes.
     */
    public void startRecord() {
        if (mMediaRecorder != null) {
            return;
        }
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(file.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            updateMicStatus();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
        }
    }

    /**
     * 停止录音. Synchronous: when it returns the file is closed. stop() throws for a press too
     * short to have recorded anything; that is caught. Does nothing when not recording.
     */
    public void stopRecord() {
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 更新麦克状态: db = 20*log10(maxAmplitude/BASE), about 0..90 for the 0..32767 amplitude range.
     */
    private void updateMicStatus() {
        if (mMediaRecorder == null) {
            return;
        }
        double ratio = mMediaRecorder.getMaxAmplitude() / BASE;
        double db = 0;// 分贝
        if (ratio > 1) {
            db = 20 * Math.log10(ratio);
        }
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onUpdate(db);
        }
        mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
    }

    public interface OnAudioStatusUpdateListener {
        /**
         * 录音中 db: current level, 0..about 90
         */
        void onUpdate(double db);
    }
}
