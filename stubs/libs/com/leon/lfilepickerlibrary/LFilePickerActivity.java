// Stand-in for the LFilePicker library's file browser screen (not available here; declare
// com.leon.lfilepickerlibrary.LFilePickerActivity in the manifest). Shows the folders and the
// files (size-filtered as LFilePicker was told) of the start path; when that path does not exist
// it starts in the public Download folder, else the external storage root. A tap on a folder
// opens it ("../" goes up), a tap on a file ticks or unticks it (up to maxNum). "完成" returns
// RESULT_OK with the ticked absolute paths in the String ArrayList extra "paths"; "取消", Back at
// the start folder, or "完成" with nothing ticked return RESULT_CANCELED. Views: list
// android.R.id.list, done button android.R.id.button1, cancel button android.R.id.button2.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a plain text list built in code, with no file icons, themed toolbar or title options,
 * unlike the LFilePicker library's own styled screen.
 */
public class LFilePickerActivity extends Activity {

    private File startDir;
    private File currentDir;
    private boolean isGreater;
    private long fileSize;
    private int maxNum;
    private final ArrayList<String> picked = new ArrayList<>();
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isGreater = intent.getBooleanExtra(LFilePicker.EXTRA_IS_GREATER, true);
        fileSize = intent.getLongExtra(LFilePicker.EXTRA_FILE_SIZE, 0);
        maxNum = Math.max(1, intent.getIntExtra(LFilePicker.EXTRA_MAX_NUM, Integer.MAX_VALUE));
        String startPath = intent.getStringExtra(LFilePicker.EXTRA_START_PATH);
        startDir = startPath == null ? null : new File(startPath);
        if (startDir == null || !startDir.isDirectory()) {
            startDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!startDir.isDirectory()) {
                startDir = Environment.getExternalStorageDirectory();
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        titleView.setTextSize(16);
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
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
                File file = entries.get(position);
                if (file == null) {
                    open(currentDir.getParentFile());
                } else if (file.isDirectory()) {
                    open(file);
                } else {
                    String path = file.getAbsolutePath();
                    if (picked.contains(path)) {
                        picked.remove(path);
                    } else if (picked.size() >= maxNum) {
                        Toast.makeText(LFilePickerActivity.this, "最多只能选择" + maxNum + "个文件", Toast.LENGTH_SHORT).show();
                    } else {
                        picked.add(path);
                    }
                    refreshChecks();
                }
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
                if (picked.isEmpty()) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putStringArrayListExtra(LFilePicker.RESULT_PATHS, picked);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
        open(startDir);
    }

    @Override
    public void onBackPressed() {
        if (currentDir != null && !currentDir.equals(startDir) && currentDir.getParentFile() != null) {
            open(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private void open(File dir) {
        if (dir == null) {
            return;
        }
        currentDir = dir;
        entries.clear();
        adapter.clear();
        if (dir.getParentFile() != null && dir.getParentFile().canRead()) {
            entries.add(null);
            adapter.add("../");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                if (file.getName().startsWith(".")) {
                    continue;
                }
                if (file.isDirectory()) {
                    entries.add(file);
                    adapter.add(file.getName() + "/");
                } else if (sizeAllowed(file.length())) {
                    entries.add(file);
                    adapter.add(file.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshChecks();
    }

    private boolean sizeAllowed(long length) {
        if (fileSize <= 0) {
            return true;
        }
        return isGreater ? length > fileSize : length < fileSize;
    }

    private void refreshChecks() {
        for (int i = 0; i < entries.size(); i++) {
            File file = entries.get(i);
            listView.setItemChecked(i, file != null && file.isFile() && picked.contains(file.getAbsolutePath()));
        }
        titleView.setText(currentDir.getAbsolutePath() + "  (" + picked.size() + "/" + maxNum + ")");
    }
}
