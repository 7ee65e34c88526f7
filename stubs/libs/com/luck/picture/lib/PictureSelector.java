// Stand-in for PictureSelector's com.luck.picture.lib.PictureSelector (not available here):
// create(activity).openGallery(kind) starts a builder whose forResult(requestCode) opens
// PictureSelectorActivity (declare it in the manifest) for result; obtainMultipleResult reads the
// picked files back from the result Intent (an empty list for a null or cancelled result).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    static final String EXTRA_RESULT = "com.luck.picture.lib.result";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data != null && data.getSerializableExtra(EXTRA_RESULT) instanceof List) {
            result.addAll((List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT));
        }
        return result;
    }
}
