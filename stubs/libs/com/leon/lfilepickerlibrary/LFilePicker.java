// Stand-in for the LFilePicker library's com.leon.lfilepickerlibrary.LFilePicker (not available
// here): collects the options the app sets and start() opens LFilePickerActivity (declare it in
// the manifest) for result. The picked files come back as absolute paths in the String
// ArrayList extra "paths". withIsGreater(false) + withFileSize(n) lists only files smaller than n
// bytes (true: larger than n); no size given lists every file.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

public class LFilePicker {

    static final String EXTRA_START_PATH = "com.leon.lfilepickerlibrary.startPath";
    static final String EXTRA_IS_GREATER = "com.leon.lfilepickerlibrary.isGreater";
    static final String EXTRA_FILE_SIZE = "com.leon.lfilepickerlibrary.fileSize";
    static final String EXTRA_MAX_NUM = "com.leon.lfilepickerlibrary.maxNum";
    static final String RESULT_PATHS = "paths";

    private Activity activity;
    private int requestCode;
    private String startPath;
    private boolean isGreater = true;
    private long fileSize;
    private int maxNum = Integer.MAX_VALUE;

    public LFilePicker() {
    }

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    public LFilePicker withIsGreater(boolean isGreater) {
        this.isGreater = isGreater;
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public LFilePicker withFileSize(long fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, LFilePickerActivity.class);
        intent.putExtra(EXTRA_START_PATH, startPath);
        intent.putExtra(EXTRA_IS_GREATER, isGreater);
        intent.putExtra(EXTRA_FILE_SIZE, fileSize);
        intent.putExtra(EXTRA_MAX_NUM, maxNum);
        activity.startActivityForResult(intent, requestCode);
    }
}
