/*
 * Shows one user's records, whose id comes from the "userid" intent extra, as a paged list with
 * voice playback and sharing. bindData loads page 1, and the scroll listener asks for the next
 * page once the list stops at its end. RequestFinish merges each page into recordMods, the list
 * the adapter was built with, and rolls pageIndex back when a page comes back empty or fails.
 * playVoice and showShare are public and take per-row data; a finished share is reported to the
 * server, and a success reply reloads from page 1. Screens opened with request codes 1 and 2
 * return new counts that are written into the matching record.
 */
package com.project.myrecord.UIPage;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.project.myrecord.ClassMod.DetailMod;
import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_TArecord;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.CommWidget.CommDialog;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterRecordListAT extends BaseActivity {
    ListView listview;
    /**
     * 1-based number of the last page requested; the scroll handler raises it before requesting,
     * and the response handlers lower it again when that page yields nothing.
     */
    int pageIndex = 1;
    int pageSize = 10;
    Adapter_TArecord adapter_index_record;
    String userid = "";
    /**
     * Row position of the clip the player holds, or -1 before any clip has been played; it is not
     * reset when playback stops or completes.
     */
    public int nowPalyPostion = -1;
    /**
     * Icon of the clip at nowPalyPostion, kept so its animation can be stopped and reset when
     * another row starts playing.
     */
    ImageView imgview;
    MediaPlayer mMediaPlayer;
    AnimationDrawable voice_paly_drawable;//播放动画
    LinearLayout line_nocontent;
    @Override
    protected int setContentViewId() {
        return R.layout.activity_user_center_record_list_at;
    }

    @Override
    protected void initiView() {
        listview = (ListView) findViewById(R.id.listview);
        // The adapter gets the recordMods list, which RequestFinish and onActivityResult later
        // clear or patch before calling notifyDataSetChanged.
        adapter_index_record = new Adapter_TArecord(mContext, recordMods,this);
        listview.setAdapter(adapter_index_record);
        line_nocontent=(LinearLayout) findViewById(R.id.line_nocontent);
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("TA的记录");
        dialog = new CommDialog(mContext);
        dialog.setTxtTitle("正在加载");

        // The user whose records are listed; it is sent as GetUserID, while UserID carries the
        // stored id from AppConfig.
        userid = getIntent().getStringExtra("userid");
    }

    @Override
    protected void bindData() {
        getRecordList(pageIndex, pageSize, "");
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                    // State 0 is the idle state, so the bottom check runs once scrolling has
                    // stopped rather than on every scroll frame.
                    case 0:
                        if (isListViewReachBottomEdge(view)) {
                            dialog.show();
                            // Increment before requesting: RequestFinish uses pageIndex to tell a
                            // first page from a later one, and the failure paths decrement it
                            // back.
                            pageIndex++;
                            getRecordList(pageIndex, pageSize, "");
                        }
                        break;
                }

            }
        });
    }

    /**
     * True only when the adapter's final item is visible and its row's bottom edge lies within the
     * list height, meaning the last row is fully shown. Example: 10 items with rows 5 to 9 visible
     * gives child index 9 - 5 = 4, whose bottom is compared with getHeight().
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = (listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }

    /**
     * Posts GetUserRecordList to User.ashx, and the reply arrives in RequestFinish under that
     * mark. The keyword argument is not sent.
     */
    public void getRecordList(int pageindex, int pagesize, String keyword) {
        dialog.show();
        WebHelper helper = new WebHelper(mContext, this);
        Map<String, String> params = new HashMap<>();
        params.put("Method", "GetUserRecordList");
        params.put("PageNum", pageindex + "");
        params.put("PageSize", pagesize + "");
        params.put("UserID", AppConfig.getUserid(mContext));
        params.put("GetUserID", userid);
        helper.RequestPostString("User.ashx", params);
    }


    @Override
    public void RequestFinish(String mark, String str) {
        // A share report with code 0 resets paging to page 1 and reloads, so the list is rebuilt
        // from the server.
        if (mark.equals("ShareCallback")) {
            try {
                JSONObject resultObj = new JSONObject(str);
                String code = resultObj.getString("code");
                if (code.equals("0")) {
                    //refresh
                    pageIndex = 1;
                    getRecordList(1, pageSize, "");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mark.equals("GetUserRecordList")) {
            try {
                JSONObject resultObj = new JSONObject(str);
                String code = resultObj.getString("code");
                if (code.equals("0")) {
                    // A first page replaces the list; later pages are appended through addMods.
                    if(pageIndex==1)
                        recordMods.clear();
                    JSONArray array = resultObj.getJSONArray("data");
                    List<RecordMod> tempobjList = new ArrayList<RecordMod>();
                    if (array.length() > 0) {
                        listview.setVisibility(View.VISIBLE);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject d = (JSONObject) array.get(i);
                            Gson gson = new Gson();
                            RecordMod mod = gson.fromJson(d.toString(), RecordMod.class);
                            // A record with a non-empty File field carries a FileDetail array,
                            // parsed element by element into DetailMod objects and attached with
                            // setDmods.
                            if (!d.getString("File").equals("")) {
                                JSONArray array1 = (JSONArray) d.get("FileDetail");
                                List<DetailMod> dmods = new ArrayList<DetailMod>();
                                for (int j = 0; j < array1.length(); j++) {
                                    DetailMod dmod = gson.fromJson(array1.get(j).toString(), DetailMod.class);
                                    dmods.add(dmod);
                                }
                                mod.setDmods(dmods);
                            }
                            // A non-empty VideoPhoto means VideoPhotoDetail holds a single object,
                            // parsed into one DetailMod and stored on the record.
                            if (!d.getString("VideoPhoto").equals("")) {
                                JSONObject videoPhotoJson = (JSONObject) d.get("VideoPhotoDetail");
                                DetailMod videoPhotoDetailmod = gson.fromJson(videoPhotoJson.toString(), DetailMod.class);
                                mod.setVideoPhotoDetailmod(videoPhotoDetailmod);

                            }
                            tempobjList.add(mod);
                        }
                        line_nocontent.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        adapter_index_record.addMods(tempobjList);
                    } else {
                        //没有更多数据
                        if(pageIndex>1)
                        {
                            // An empty later page means the end was reached; stepping back makes
                            // the next bottom scroll ask for this same page again, e.g. page 3
                            // empty sets pageIndex to 2 and the next scroll requests 3.
                            pageIndex--;
                        }
                        else
                        {
                            // Page 1 empty: show the no-content view in place of the list and
                            // clear any rows left from before.
                            if(pageIndex==1)
                            {
                                line_nocontent.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                            }
                            pageIndex=1;
                            recordMods.clear();
                            adapter_index_record.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A non-zero code is handled like an empty page for paging, then the server's
                    // msg is shown as a toast.
                    if(pageIndex>1)
                    {
                        pageIndex--;
                    }
                    else
                    {
                        pageIndex=1;
                        recordMods.clear();
                        adapter_index_record.notifyDataSetChanged();
                    }
                    String msg = resultObj.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after success, error code or parse failure alike, since the JSONException is
            // caught above.
            dialog.dismiss();
        }
    }

    @Override
    public void RequestFailed(String mark, String str) {
        // Undo the increment from the scroll handler, for a list page only. pageIndex never
        // drops below 1.
        if (mark.equals("GetUserRecordList") && pageIndex > 1)
            pageIndex--;
        dialog.dismiss();
    }

    @Override
    public void RequestError(String mark, String str) {
        dialog.dismiss();
        if (mark.equals("GetUserRecordList") && pageIndex > 1)
            pageIndex--;
    }

    /**
     * Tapping toggles playback. First tap: start this clip. Same position: stop it if playing,
     * else release the player and recreate it from url. Other position: release the old clip's
     * player and reset its icon before starting this one.
     */
    public void playVoice(String url, int pos, final ImageView view) {
        // Nothing has played yet: switch to the animated icon, start it, and create a player for
        // url.
        if (nowPalyPostion == -1) {
            view.setImageResource(R.drawable.anim_voice_paly);
            voice_paly_drawable = (AnimationDrawable) view.getDrawable();
            voice_paly_drawable.start();
            //播放
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(url));
            // On completion it stops whichever animation voice_paly_drawable holds at that moment
            // and resets this row's icon; the player is not released, so a later tap on the same
            // row takes the not-playing branch and recreates it.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voice_paly_drawable.stop();
                    view.setImageResource(R.drawable.anim_voice_paly);
                }
            });
            mMediaPlayer.start();
            // Remember the row and icon so the next call can tell a repeat tap from a new row.
            nowPalyPostion = pos;
            imgview = view;
        } else {
            if (nowPalyPostion == pos) {
                // A playing clip is stopped; a stopped MediaPlayer cannot simply be started again,
                // so the next tap on this row releases it and creates a new one.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    voice_paly_drawable.stop();
                    view.setImageResource(R.drawable.anim_voice_paly);
                } else {
                    mMediaPlayer.release();
                    mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(url));
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            voice_paly_drawable.stop();
                            view.setImageResource(R.drawable.anim_voice_paly);
                        }
                    });
                    mMediaPlayer.start();
                    // Re-read the icon's current drawable, since the earlier setImageResource
                    // calls replaced it.
                    voice_paly_drawable = (AnimationDrawable) view.getDrawable();
                    voice_paly_drawable.start();
                }

            } else {
                // Switching rows: free the previous player and reset the previous row's icon
                // through imgview before starting the new clip.
                mMediaPlayer.release();
                voice_paly_drawable = (AnimationDrawable) imgview.getDrawable();
                voice_paly_drawable.stop();
                imgview.setImageResource(R.drawable.anim_voice_paly);
                //播放
                mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(url));
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        voice_paly_drawable.stop();
                        view.setImageResource(R.drawable.anim_voice_paly);
                    }
                });
                mMediaPlayer.start();

                voice_paly_drawable = (AnimationDrawable) view.getDrawable();
                voice_paly_drawable.start();

                nowPalyPostion = pos;
                imgview = view;
            }
        }
    }

    /**
     * 分享回调
     */
    PlatformActionListener callback = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Maps the platform name to the ShareType code sent to the server; a name not listed
            // leaves it empty, and the report is still sent.
            String shareType = "";
            String pingtai = platform.getName();
            if (pingtai.equals("SinaWeibo")) {
                shareType = "3";
            }
            if (pingtai.equals("QQ")) {
                shareType = "4";
            }
            if (pingtai.equals("QZone")) {
                shareType = "5";
            }
            if (pingtai.equals("Wechat")) {
                shareType = "1";
            }
            if (pingtai.equals("WechatMoments"))//朋友圈
            {
                shareType = "2";
            }
            // shareRecordID was set by showShare, so this reports the record passed there most
            // recently.
            shareCal(shareType);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Only failures show a toast; onCancel does nothing.
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {
        }
    };

    String shareRecordID = "";

    /**
     * Stores recordid for the callback, then opens the share panel, using url as both the title
     * link and the content link.
     */
    public void showShare(String shareTxt, String url, String description, String imgUrl, String recordid) {
        shareRecordID = recordid;
        OnekeyShare oks = new OnekeyShare();
        oks.setCallback(callback);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(shareTxt);
        oks.setTitleUrl(url);
        oks.setText(description);
        oks.setImageUrl(imgUrl);
        oks.setUrl(url);
        oks.show(mContext);
    }

    /**
     * Posts ShareCallback to Public.ashx without showing the loading dialog; RequestFinish reloads
     * the list when the reply code is 0.
     */
    public void shareCal(String shareType) {
        WebHelper helper = new WebHelper(mContext, this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("Method", "ShareCallback");
        params.put("UserID", AppConfig.getUserid(mContext));
        params.put("RecordID", shareRecordID);
        params.put("ShareType", shareType);
        params.put("UserID", AppConfig.getUserid(mContext));
        helper.RequestPostString("Public.ashx", params);
    }

    List<RecordMod> recordMods = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 returns a new ReportCount and 2 a new CommentCount; both need resultCode
        // 1 and both extras, with resultStr naming the record ID and resultStr2 holding the count.
        if (requestCode == 1 && resultCode == 1) {
            //修改成功
            if (data.getStringExtra("resultStr") != null && data.getStringExtra("resultStr2") != null) {
                String ID = data.getStringExtra("resultStr");
                String reportCount = data.getStringExtra("resultStr2");
                // Only the first record with a matching ID is changed; with no match the list is
                // refreshed unchanged.
                for (RecordMod mod : recordMods) {
                    if (mod.getID().equals(ID)) {
                        mod.setReportCount(reportCount);
                        break;
                    }
                }
                adapter_index_record.notifyDataSetChanged();
            }
        }
        if (requestCode == 2 && resultCode == 1) {
            //修改成功
            if (data.getStringExtra("resultStr") != null && data.getStringExtra("resultStr2") != null) {
                String ID = data.getStringExtra("resultStr");
                String commentCount = data.getStringExtra("resultStr2");
                for (RecordMod mod : recordMods) {
                    if (mod.getID().equals(ID)) {
                        mod.setCommentCount(commentCount);
                        break;
                    }
                }
                adapter_index_record.notifyDataSetChanged();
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
