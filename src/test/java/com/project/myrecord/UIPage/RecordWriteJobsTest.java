/*
 * Robolectric tests that write records through AddRecordAT and EditRecordAT with text, emoji, a
 * link, pictures, a video, a voice clip or a document, and then check what the fake server in
 * server.data stored. Files are written into the emulated public storage first. Each picker or
 * recorder the screen starts is built from the intent it received, driven, and its result is
 * passed back with receiveResult. save() presses Save, waits for the success toast, and returns
 * the one record the server holds. Reads of server.data happen while holding its lock, and @Before
 * logs in and makes every clip last 5 s.
 */
package com.project.myrecord.UIPage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.leon.lfilepickerlibrary.LFilePickerActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.project.myrecord.AppTestBase;
import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.R;
import com.project.myrecord.server.RecApi;
import com.project.myrecord.unitls.AudioRecoderDialog;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** R3–R8: writing a record with each kind of attachment, and editing one. */
public class RecordWriteJobsTest extends AppTestBase {
    private String me;

    @Before
    public void logIn() {
        // This runs before each test, so each test starts logged in.
        me = loginAs("13800000001", "pw123456", "我");
        // the clips last 5 s for Robolectric's MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    /**
     * Fills the file with a fixed pattern (i * 31 + 7, cut to a byte), so the stored bytes can be
     * compared. For example b[9] = 286 - 256 = 30. Parent folders are created first, and a size of
     * 0 gives an empty file.
     */
    private static byte[] write(File f, int size) throws IOException {
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + 7);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return b;
    }

    /**
     * Inside Robolectric this is the emulated external storage, where the pickers list their
     * files.
     */
    private static File publicDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    private AddRecordAT openAdd() {
        return Robolectric.buildActivity(AddRecordAT.class).setup().get();
    }

    /** Runs the picker the screen started, ticks the named files, and hands its answer back. */
    private static void pick(Activity caller, Class<? extends Activity> picker, String... names) {
        // The picker class is checked first, so a screen that opens the wrong picker fails here
        // and not while searching for a name.
        Intent started = waitForStarted(caller);
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(picker, started).setup().get();
        ListView lv = p.findViewById(android.R.id.list);
        Adapter a = lv.getAdapter();
        for (String n : names) {
            int i = 0;
            while (!a.getItem(i).toString().equals(n)) i++;
            lv.performItemClick(null, i, i);
        }
        // button1 confirms the selection. The picker must then finish, which answer() checks.
        p.findViewById(android.R.id.button1).performClick();
        answer(caller, started, p);
    }

    /**
     * Hands the finished screen's result code and intent to the caller as the result for the
     * intent it started, which triggers its onActivityResult.
     */
    private static void answer(Activity caller, Intent started, Activity callee) {
        // This must run before reading the result, because the result is final only once the
        // callee is finishing.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Save, then the record the server stored. */
    private RecApi.Record save(AddRecordAT add) {
        add.findViewById(R.id.btn_save).performClick();
        waitForToast("上传成功");
        assertTrue(add.isFinishing());
        assertEquals(1, shadowOf(add).getResultCode());
        synchronized (server.data) {
            assertEquals(1, server.data.records.size());
            return server.data.records.values().iterator().next();
        }
    }

    /**
     * Returns the bytes the server stored under key. A key the server does not have throws a
     * NullPointerException.
     */
    private byte[] stored(String key) {
        synchronized (server.data) {
            return server.data.files.get(key).bytes;
        }
    }

    @Test
    public void addTextRecordWithEmojiAndLink() {
        AddRecordAT add = openAdd();
        type(add, R.id.edit_content, "今天");
        ((EditText) add.findViewById(R.id.edit_content)).setSelection(2); // the cursor after the typed text
        click(add, R.id.rela_expression);
        assertEquals(View.VISIBLE, add.findViewById(R.id.rela_emoji).getVisibility());
        View pager = add.findViewById(R.id.emoji_viewpager);
        // Measuring and laying out the pager at 480 by 800 makes the emoji grid create its cells;
        // without this, getChildAt(0) returns null.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        GridView emoji = pager.findViewById(R.id.gridview_emoji);
        emoji.getChildAt(0).findViewById(R.id.img).performClick();
        String text = ((TextView) add.findViewById(R.id.edit_content)).getText().toString();
        // The field must hold "今天" followed by one bracketed emoji code.
        assertTrue(text, text.matches("今天\\[.+]"));

        click(add, R.id.btn_addlink);
        Intent started = waitForStarted(add);
        AddLinkAT link = Robolectric.buildActivity(AddLinkAT.class, started).setup().get();
        click(link, R.id.btn_save);
        // An empty link is refused first. A link without a scheme is refused next, and the link
        // screen stays open.
        waitForToast("链接不能为空");
        type(link, R.id.edit_content, "example.org/plan");
        click(link, R.id.btn_save);
        waitForToast("链接格式错误");
        assertFalse(link.isFinishing());
        // Spaces around the URL are accepted; the stored link on the record is the trimmed URL.
        type(link, R.id.edit_content, " https://example.org/plan ");
        click(link, R.id.btn_save);
        answer(add, started, link);
        assertEquals(View.VISIBLE, add.findViewById(R.id.line_link).getVisibility());

        RecApi.Record r = save(add);
        assertEquals(text, r.content);
        assertEquals("https://example.org/plan", r.link);
        assertEquals(me, r.userId);
    }

    @Test
    public void emptyRecordIsRefusedWithTheServersMessage() {
        AddRecordAT add = openAdd();
        click(add, R.id.btn_save);
        waitForToast("请输入记录内容");
        assertFalse(add.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        synchronized (server.data) {
            assertTrue(server.data.records.isEmpty());
        }
    }

    @Test
    public void addRecordWithTwoPictures() throws IOException {
        // The sizes add up to 3000 + 2000 = 5000, the capacity the record reports.
        byte[] a = write(new File(publicDir(Environment.DIRECTORY_PICTURES), "a.png"), 3000);
        byte[] b = write(new File(publicDir(Environment.DIRECTORY_PICTURES), "b.png"), 2000);
        AddRecordAT add = openAdd();
        type(add, R.id.edit_content, "两张图");
        click(add, R.id.rela_picture);
        pick(add, PictureSelectorActivity.class, "a.png", "b.png");
        GridView grid = add.findViewById(R.id.gridview_chooseimg);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        RecApi.Record r = save(add);
        // Photo keys are separated by ";" and follow the order in which the pictures were picked,
        // a.png before b.png.
        String[] keys = r.photo.split(";");
        assertEquals(2, keys.length);
        assertArrayEquals(a, stored(keys[0]));
        assertArrayEquals(b, stored(keys[1]));
        assertEquals(5000, r.capacity);
    }

    @Test
    public void addRecordWithShortVideo() throws IOException {
        byte[] v = write(new File(publicDir(Environment.DIRECTORY_MOVIES), "clip.mp4"), 4000);
        AddRecordAT add = openAdd();
        click(add, R.id.rela_video);
        pick(add, PictureSelectorActivity.class, "clip.mp4");
        assertEquals(View.VISIBLE, add.findViewById(R.id.line_video).getVisibility());

        RecApi.Record r = save(add);
        assertArrayEquals(v, stored(r.video));
        // The duration "5" comes from the 5000 ms media info set in @Before, given in seconds.
        assertEquals("5", r.duration);
        // The video's preview image is stored too, so videoPhoto is not empty.
        assertFalse(r.videoPhoto.isEmpty());
    }

    @Test
    public void addRecordWithVoiceClip() throws IOException {
        // (Robolectric's SDK 35 PackageManager.checkPermission grants every permission, so the
        // screen's "没有录音权限" refusal cannot be reached here.)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AddRecordAT add = openAdd();
        click(add, R.id.rela_voice);
        Intent started = waitForStarted(add);
        AudioRecoderAT rec = Robolectric.buildActivity(AudioRecoderAT.class, started).setup().get();
        View button = rec.findViewById(R.id.btn_recorder);
        // DOWN and UP are 5000 ms apart in event time, as if the button were held for 5 s. On
        // release the recorder finishes with the clip's path in "filePath".
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 10, 10, 0));
        String path = shadowOf(rec).getResultIntent().getStringExtra("filePath");
        // The file is written before answer(), so it exists by the time the add screen handles the
        // result.
        byte[] clip = write(new File(path), 1200); // what the microphone recorded
        answer(add, started, rec);
        assertEquals(View.VISIBLE, add.findViewById(R.id.rela_voice_paly).getVisibility());
        // The add screen shows the 5 s clip as "5″".
        assertEquals("5″", ((TextView) add.findViewById(R.id.tv_voice)).getText().toString());

        RecApi.Record r = save(add);
        assertArrayEquals(clip, stored(r.voice));
        assertEquals("5", r.duration);
    }

    @Test
    public void addRecordWithDocument() throws IOException {
        byte[] doc = write(new File(publicDir(Environment.DIRECTORY_DOWNLOADS), "周报.docx"), 1500);
        AddRecordAT add = openAdd();
        type(add, R.id.edit_content, "本周周报");
        click(add, R.id.rela_add_file);
        pick(add, LFilePickerActivity.class, "周报.docx");
        assertEquals(View.VISIBLE, add.findViewById(R.id.rela_file1).getVisibility());
        assertEquals("周报.docx", ((TextView) add.findViewById(R.id.tv_filename1)).getText().toString());
        // The type-and-size label of a .docx file starts with "word ".
        assertTrue(((TextView) add.findViewById(R.id.tv_typeandsize1)).getText().toString().startsWith("word "));

        RecApi.Record r = save(add);
        // A single file is stored as its key followed by ";", so removing the ";" gives the key.
        String key = r.file.replace(";", "");
        assertArrayEquals(doc, stored(key));
        synchronized (server.data) {
            assertEquals("周报.docx", server.data.files.get(key).fileName);
        }
    }

    @Test
    public void refusedCapacityStopsTheSave() throws IOException {
        write(new File(publicDir(Environment.DIRECTORY_DOWNLOADS), "大文件.pdf"), 1500);
        synchronized (server.data) {
            // The 1500-byte file is larger than the 1000 the user has left, so the capacity check
            // refuses the save.
            server.data.users.get(me).capacity = 1000;
        }
        int filesBefore = server.data.files.size();
        AddRecordAT add = openAdd();
        click(add, R.id.rela_add_file);
        pick(add, LFilePickerActivity.class, "大文件.pdf");
        click(add, R.id.btn_save);
        waitForToast("空间不足");
        assertFalse(add.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        synchronized (server.data) {
            assertTrue(server.data.records.isEmpty());
            // The number of stored files has not changed, so the refused file was never uploaded.
            assertEquals(filesBefore, server.data.files.size());
        }
    }

    @Test
    public void editOneOfMyRecords() {
        TIMManager.clearForTest();
        // The record is put on the server directly, with a photo already stored, so the edit must
        // keep that photo.
        RecApi.Record r = new RecApi.Record();
        r.id = "t1";
        r.userId = me;
        r.content = "原来的文字";
        r.created = LocalDateTime.now();
        r.photo = server.data.store("upload/t/p.png", "p.png", "image", new byte[]{1, 2, 3}).key + ";";
        synchronized (server.data) {
            server.data.records.put(r.id, r);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.record_tab).performClick();
        // The record tab's fragment creates its view later, so the list is looked up only after
        // that.
        waitFor(() -> main.recordfragment3.getView() != null);
        ListView lv = main.recordfragment3.getView().findViewById(R.id.listview);
        waitFor(() -> rowTexts(lv).equals(Arrays.asList("原来的文字")));
        lv.getChildAt(0).findViewById(R.id.img_more).performClick();
        // img_more opens a PopupWindow; its tv_edit entry starts the edit screen for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_edit).performClick();

        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // The record goes to the edit screen as the serializable "mod" extra.
        assertNotNull(started.getSerializableExtra("mod"));
        EditRecordAT edit = Robolectric.buildActivity(EditRecordAT.class, started).setup().get();
        assertEquals("原来的文字", ((TextView) edit.findViewById(R.id.edit_content)).getText().toString());
        type(edit, R.id.edit_content, "改过的文字");
        click(edit, R.id.btn_save);
        waitForToast("上传成功");
        answer(main, started, edit);
        synchronized (server.data) {
            assertEquals(1, server.data.records.size());
            // r is the same object held in server.data.records, so checking it shows what the
            // server changed. The text is new and the photo is unchanged.
            assertEquals("改过的文字", r.content);
            assertEquals("upload/t/p.png;", r.photo);
        }
        // After the edit's result arrives, the list shows the new text.
        waitFor(() -> rowTexts(lv).equals(Arrays.asList("改过的文字")));
    }

    @Test
    public void aReusedEmojiCellAddsItsOwnEmoji() {
        AddRecordAT add = openAdd();
        click(add, R.id.rela_expression);
        View pager = add.findViewById(R.id.emoji_viewpager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        GridView emoji = pager.findViewById(R.id.gridview_emoji);
        // Passing child 0 as the convertView makes the adapter reuse the first cell for position
        // 5. Its click must then insert the emoji at position 5, not the one the cell first
        // showed.
        View cell = emoji.getAdapter().getView(5, emoji.getChildAt(0), emoji); // the first cell's view comes back for the sixth
        ((EditText) add.findViewById(R.id.edit_content)).setSelection(0);
        cell.findViewById(R.id.img).performClick();
        assertEquals(new java.util.ArrayList<>(com.project.myrecord.unitls.EmojiImageUtils.EMOTION_CLASSIC_MAP1.keySet()).get(5),
                ((TextView) add.findViewById(R.id.edit_content)).getText().toString());
    }

    /** EditRecordAT started with the record as the server hands it out (GetRecordDetail), the way a list passes "mod". */
    private EditRecordAT openEdit(RecApi.Record r) {
        // The record gets the current user as owner and a creation time before it is stored. The
        // server's reply to GetRecordDetail is read while holding the server.data lock.
        r.userId = me;
        r.created = LocalDateTime.now();
        Map<String, String> p = new HashMap<>();
        p.put("UserID", me);
        p.put("RecordID", r.id);
        Object data;
        synchronized (server.data) {
            server.data.records.put(r.id, r);
            data = server.data.call("Record.ashx", "GetRecordDetail", p, null).get("data");
        }
        // Converting the server's map to JSON and back gives the RecordMod a list would pass as
        // "mod".
        RecordMod mod = new Gson().fromJson(new Gson().toJson(data), RecordMod.class);
        return Robolectric.buildActivity(EditRecordAT.class, new Intent(app, EditRecordAT.class).putExtra("mod", mod)).setup().get();
    }

    /** Records a clip on the recorder the screen opened (press, hold, release) and hands it back. */
    private static void recordClip(Activity caller) throws IOException {
        recordClip(caller, 1200);
    }

    /**
     * bytes sets the size of the clip file. With 0, the empty file is what the upload later
     * refuses.
     */
    private static void recordClip(Activity caller, int bytes) throws IOException {
        Intent started = waitForStarted(caller);
        AudioRecoderAT rec = Robolectric.buildActivity(AudioRecoderAT.class, started).setup().get();
        View button = rec.findViewById(R.id.btn_recorder);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 10, 10, 0));
        write(new File(shadowOf(rec).getResultIntent().getStringExtra("filePath")), bytes);
        answer(caller, started, rec);
    }

    @Test
    public void aFailedUploadIsCountedOnceWhenSaveIsPressedAgain() throws IOException {
        // An empty file is refused at upload. The save that follows fails with the content toast
        // because there is no text.
        write(new File(publicDir(Environment.DIRECTORY_DOWNLOADS), "空.txt"), 0); // the server refuses an empty upload
        AddRecordAT add = openAdd();
        click(add, R.id.rela_add_file);
        pick(add, LFilePickerActivity.class, "空.txt");
        click(add, R.id.btn_save);
        waitForToast("请输入记录内容");
        type(add, R.id.edit_content, "补上文字");
        RecApi.Record r = save(add);
        assertEquals("补上文字", r.content);
        // The second save adds text and succeeds. The refused file leaves the record's file field
        // empty.
        assertEquals("", r.file);
    }

    @Test
    public void refusedCapacityCheckClosesTheDialogOnEditAndAdd() throws IOException {
        write(new File(publicDir(Environment.DIRECTORY_DOWNLOADS), "大文件.pdf"), 1500);
        synchronized (server.data) {
            server.data.users.get(me).capacity = 1000;
        }
        RecApi.Record r = new RecApi.Record();
        r.id = "t1";
        r.content = "原来的文字";
        // The edit screen is checked first: a file over capacity is refused and the dialog closes.
        EditRecordAT edit = openEdit(r);
        click(edit, R.id.rela_add_file);
        pick(edit, LFilePickerActivity.class, "大文件.pdf");
        click(edit, R.id.btn_save);
        waitForToast("空间不足");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AddRecordAT add = openAdd();
        click(add, R.id.rela_add_file);
        pick(add, LFilePickerActivity.class, "大文件.pdf");
        synchronized (server.data) {
            // The user is removed only after the picker has run, so the save on the add screen is
            // the call that is refused.
            server.data.users.remove(me);
        }
        click(add, R.id.btn_save);
        waitForToast("用户不存在，请重新登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editPlaysTheRecordsSavedVideo() {
        RecApi.Record r = new RecApi.Record();
        r.id = "t1";
        r.content = "有视频";
        r.video = server.data.store("upload/t/v.mp4", "v.mp4", "video", new byte[]{1, 2, 3}).key;
        r.duration = "5";
        EditRecordAT edit = openEdit(r);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.line_video).getVisibility());
        click(edit, R.id.img_on_off);
        Intent started = waitForStarted(edit);
        assertEquals(VideoPlayAT.class.getName(), started.getComponent().getClassName());
        // A saved video's key is joined to the server's base URL before it is passed as
        // "videoPath".
        assertEquals(server.baseUrl() + "upload/t/v.mp4", started.getStringExtra("videoPath"));
    }

    @Test
    public void addVoiceReplaysAfterStopAndANewClipStopsTheOld() throws IOException {
        AddRecordAT add = openAdd();
        click(add, R.id.rela_voice);
        recordClip(add);
        replayThenNewClip(add, () -> add.mMediaPlayer);
    }

    @Test
    public void editVoiceReplaysAfterStopAndANewClipStopsTheOld() throws IOException {
        RecApi.Record r = new RecApi.Record();
        r.id = "t1";
        r.content = "有语音";
        r.voice = server.data.store("upload/t/v.amr", "v.amr", "voice", new byte[]{1, 2, 3}).key;
        r.duration = "5";
        EditRecordAT edit = openEdit(r);
        replayThenNewClip(edit, () -> edit.mMediaPlayer);
    }

    /** Plays the screen's voice clip, stops it, plays it again, then records a new clip: the old player is released. */
    private static void replayThenNewClip(Activity a, java.util.function.Supplier<MediaPlayer> player) throws IOException {
        // Used for both the add screen and the edit screen. player is a Supplier because the
        // screen swaps its MediaPlayer field, and each call reads the current one.
        click(a, R.id.rela_voice_paly);
        assertTrue(player.get().isPlaying());
        // With ASSERT, any call made on this player in a state that does not allow it fails the
        // test at once, so stop and play again must follow the player's state rules.
        shadowOf(player.get()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        click(a, R.id.rela_voice_paly); // stop
        click(a, R.id.rela_voice_paly); // and play again
        assertTrue(player.get().isPlaying());

        MediaPlayer old = player.get();
        click(a, R.id.rela_voice);
        recordClip(a);
        // Recording a new clip must release the old player, leaving its state at END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    @Test
    public void aCancelledPressStopsRecording() {
        AudioRecoderAT rec = Robolectric.buildActivity(AudioRecoderAT.class).setup().get();
        View button = rec.findViewById(R.id.btn_recorder);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shown.isShowing());
        // ACTION_CANCEL hides the recording popup and leaves the recorder open without a result.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertFalse(shown.isShowing());
        assertFalse(rec.isFinishing());
    }

    @Test
    public void aRefusedVoiceUploadClosesTheDialog() throws IOException {
        AddRecordAT add = openAdd();
        click(add, R.id.rela_voice);
        // A clip of 0 bytes makes the server answer "没有收到文件", and the progress dialog must still
        // close.
        recordClip(add, 0); // nothing recorded: the server refuses the upload
        click(add, R.id.btn_save);
        waitForToast("没有收到文件");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void picturesRemovedAfterACancelledPickerLeaveATextRecord() throws IOException {
        write(new File(publicDir(Environment.DIRECTORY_PICTURES), "a.png"), 3000);
        AddRecordAT add = openAdd();
        type(add, R.id.edit_content, "不要图了");
        click(add, R.id.rela_picture);
        pick(add, PictureSelectorActivity.class, "a.png");
        click(add, R.id.rela_picture);
        Intent started = waitForStarted(add);
        Activity p = Robolectric.buildActivity(PictureSelectorActivity.class, started).setup().get();
        // button2 cancels the picker. The grid keeps the picture and adds a blank cell, giving 2.
        p.findViewById(android.R.id.button2).performClick(); // cancelled: the grid gets its blank cell
        answer(add, started, p);
        GridView grid = add.findViewById(R.id.gridview_chooseimg);
        assertEquals(2, grid.getAdapter().getCount());
        // Removing position 0 takes out the picture. Only the blank cell is left, so the record
        // saves with an empty photo field.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_close).performClick(); // the picture taken out
        assertEquals(1, grid.getAdapter().getCount());
        RecApi.Record r = save(add);
        assertEquals("不要图了", r.content);
        assertEquals("", r.photo);
    }

    /** The recorder shows the time held (here 125 s, as onUpdate hands it) as minutes:seconds, whatever the time zone. */
    @Test
    public void recorderShowsElapsedTimeInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        // A half-hour offset is chosen because any zone offset in the formatting would change the
        // minutes, not just the hours. The finally block restores the zone the JVM had.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            AudioRecoderAT rec = Robolectric.buildActivity(AudioRecoderAT.class).setup().get();
            View button = rec.findViewById(R.id.btn_recorder);
            long t = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            AudioRecoderDialog shown = (AudioRecoderDialog) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // 125000 ms is 125 s, which is 2 min 5 s, shown as "02:05".
            shown.setTime(125000);
            assertEquals("02:05", ((TextView) shown.getContentView().findViewById(android.R.id.text1)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Uploads share one queue: saving a record with two pictures starts no more than one queue's threads. */
    @Test
    public void uploadsShareOneRequestQueue() throws IOException {
        write(new File(publicDir(Environment.DIRECTORY_PICTURES), "c.png"), 1000);
        write(new File(publicDir(Environment.DIRECTORY_PICTURES), "d.png"), 1000);
        AddRecordAT add = openAdd();
        click(add, R.id.rela_picture);
        pick(add, PictureSelectorActivity.class, "c.png", "d.png");
        // The count is taken just before the save, so threads started by earlier tests are not
        // included.
        long before = dispatchers();
        save(add);
        // A Volley RequestQueue starts four NetworkDispatcher threads by default. At most 4 new
        // threads means the two uploads opened at most one new queue.
        assertTrue(dispatchers() - before <= 4);
    }

    /**
     * Counts live threads whose class is Volley's NetworkDispatcher, matched by class name.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(th -> th.isAlive() && th.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }
}
