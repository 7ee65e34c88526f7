// Stand-in for PictureSelector's picker screen (not available here; declare
// com.luck.picture.lib.PictureSelectorActivity in the manifest). Lists the device's pictures or
// videos (MediaStore, plus the public DCIM / Pictures or Movies folders), newest first, with the
// preselected files on top and ticked. Videos longer than videoMaxSecond are left out when their
// length is known. A tap ticks or unticks a file (with a maximum of 1 a new tap replaces the
// tick). "完成" returns RESULT_OK with the ticked files as LocalMedia (absolute paths; with
// compress(true) a new file's compressPath is its own path, no recompression); "取消", Back, or
// "完成" with nothing ticked return RESULT_CANCELED. Views: list android.R.id.list, done button
// android.R.id.button1, cancel button android.R.id.button2.
package com.luck.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Shows file names in a plain checked list, with no thumbnails, preview, folder switcher or camera
 * entry, unlike PictureSelector's own grid screen.
 */
public class PictureSelectorActivity extends Activity {

    private static final String[] IMAGE_EXT = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VIDEO_EXT = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private boolean video;
    private int maxNum;
    private boolean compress;
    private int videoMaxSecond;
    private final LinkedHashMap<String, LocalMedia> selection = new LinkedHashMap<>();
    private final List<String> paths = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView titleView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        video = intent.getIntExtra(PictureSelectionModel.EXTRA_MIME_TYPE, PictureMimeType.ofImage()) == PictureMimeType.ofVideo();
        maxNum = Math.max(1, intent.getIntExtra(PictureSelectionModel.EXTRA_MAX_NUM, 9));
        compress = intent.getBooleanExtra(PictureSelectionModel.EXTRA_COMPRESS, false);
        videoMaxSecond = intent.getIntExtra(PictureSelectionModel.EXTRA_VIDEO_MAX_SECOND, 0);
        Object preselected = intent.getSerializableExtra(PictureSelectionModel.EXTRA_SELECTED);
        if (preselected instanceof List) {
            for (LocalMedia media : (List<LocalMedia>) preselected) {
                if (media.getPath() != null && selection.size() < maxNum) {
                    selection.put(media.getPath(), media);
                }
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setText(video ? "没有找到视频" : "没有找到图片");
        empty.setPadding(24, 24, 24, 24);
        root.addView(empty);
        listView.setEmptyView(empty);
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("取消");
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("完成");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(done, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(paths.get(position));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });

        load();
        String permission = Build.VERSION.SDK_INT >= 33
                ? (video ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_IMAGES)
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        load();
    }

    private void toggle(String path) {
        if (selection.containsKey(path)) {
            selection.remove(path);
        } else if (maxNum == 1) {
            selection.clear();
            selection.put(path, newMedia(path));
        } else if (selection.size() >= maxNum) {
            Toast.makeText(this, "最多只能选择" + maxNum + "个", Toast.LENGTH_SHORT).show();
        } else {
            selection.put(path, newMedia(path));
        }
        refreshChecks();
    }

    /**
     * With compress on, compressPath is just the original path, whereas PictureSelector itself
     * writes a compressed copy of a picked image and points compressPath at that new file.
     */
    private LocalMedia newMedia(String path) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        if (compress) {
            media.setCompressPath(path);
        }
        return media;
    }

    /**
     * No compression step runs here: an entry whose compressPath is empty gets its original path,
     * while PictureSelector would have produced a smaller file first.
     */
    private void finishWithSelection() {
        if (selection.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<LocalMedia> result = new ArrayList<>();
            for (LocalMedia media : selection.values()) {
                if (compress && (media.getCompressPath() == null || media.getCompressPath().length() == 0)) {
                    media.setCompressPath(media.getPath());
                }
                result.add(media);
            }
            Intent data = new Intent();
            data.putExtra(PictureSelector.EXTRA_RESULT, result);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    private void refreshChecks() {
        for (int i = 0; i < paths.size(); i++) {
            listView.setItemChecked(i, selection.containsKey(paths.get(i)));
        }
        titleView.setText((video ? "选择视频" : "选择图片") + " (" + selection.size() + "/" + maxNum + ")");
    }

    private void load() {
        LinkedHashSet<String> found = new LinkedHashSet<>();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                long duration = video ? cursor.getLong(1) : 0;
                if (path != null && new File(path).isFile() && (duration <= 0 || shortEnough(duration))) {
                    found.add(path);
                }
            }
        } catch (RuntimeException e) {
            // No MediaStore access: the folders below are still listed.
        }
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found, 3);
        scan(Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), found, 3);

        List<String> sorted = new ArrayList<>(found);
        sorted.removeAll(selection.keySet());
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });
        paths.clear();
        paths.addAll(selection.keySet());
        paths.addAll(sorted);
        adapter.clear();
        for (String path : paths) {
            adapter.add(new File(path).getName());
        }
        adapter.notifyDataSetChanged();
        refreshChecks();
    }

    private void scan(File dir, LinkedHashSet<String> found, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (depth > 0 && !file.getName().startsWith(".")) {
                    scan(file, found, depth - 1);
                }
            } else if (hasExtension(file.getName(), video ? VIDEO_EXT : IMAGE_EXT)
                    && !found.contains(file.getAbsolutePath())
                    && (!video || shortEnough(videoDuration(file)))) {
                found.add(file.getAbsolutePath());
            }
        }
    }

    /** Whether a video of this length (ms; 0 = unknown) may be listed. */
    private boolean shortEnough(long durationMs) {
        return videoMaxSecond <= 0 || durationMs <= 0 || durationMs <= videoMaxSecond * 1000L;
    }

    private static long videoDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean hasExtension(String name, String[] extensions) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
