// Stand-in for PictureSelector's builder com.luck.picture.lib.PictureSelectionModel (not
// available here): collects the options the app sets and starts PictureSelectorActivity.
// Defaults: up to 9 files, no compression. Preselected entries without a path (the app's blank
// cell) or with an http(s) path are left out. recordVideoSecond is accepted but the stand-in
// offers no camera recording.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {

    static final String EXTRA_MIME_TYPE = "com.luck.picture.lib.mimeType";
    static final String EXTRA_MAX_NUM = "com.luck.picture.lib.maxNum";
    static final String EXTRA_COMPRESS = "com.luck.picture.lib.compress";
    static final String EXTRA_VIDEO_MAX_SECOND = "com.luck.picture.lib.videoMaxSecond";
    static final String EXTRA_SELECTED = "com.luck.picture.lib.selected";

    private final Activity activity;
    private final int mimeType;
    private boolean compress;
    private int maxSelectNum = 9;
    private int videoMaxSecond;
    private final ArrayList<LocalMedia> selected = new ArrayList<>();

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> media) {
        selected.clear();
        if (media != null) {
            for (LocalMedia item : media) {
                if (item.getPath() != null && !item.getPath().toLowerCase().startsWith("http")) {
                    selected.add(item);
                }
            }
        }
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel videoMaxSecond(int videoMaxSecond) {
        this.videoMaxSecond = videoMaxSecond;
        return this;
    }

    public PictureSelectionModel recordVideoSecond(int recordVideoSecond) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(EXTRA_MAX_NUM, maxSelectNum);
        intent.putExtra(EXTRA_COMPRESS, compress);
        intent.putExtra(EXTRA_VIDEO_MAX_SECOND, videoMaxSecond);
        intent.putExtra(EXTRA_SELECTED, selected);
        activity.startActivityForResult(intent, requestCode);
    }
}
