/*
 * Shows the current user's records as a paged list, fetched with the "GetMyCollectionList" request
 * to Collection.ashx, and appends each page to an adapter built over recordMods and this activity.
 * Scrolling to the fully visible bottom while idle increments pageIndex and requests the next
 * page. The response handlers replace the list on page 1, append on later pages, and step
 * pageIndex back when a page comes back empty or fails. playVoice keeps a single MediaPlayer and
 * one animated icon for the row being heard. showShare opens the share UI, and its callback
 * reports the share to Public.ashx, after which the list reloads from page 1.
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
import com.project.myrecord.adapter.Adapter_MyShoucang;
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

public class MyShoucangListAT extends BaseActivity {
    ListView listview;
    Adapter_MyShoucang adapter_index_record;
    /**
     * One-based number of the last requested page. It is incremented before a load-more request
     * and stepped back when that page is empty or fails, and it never goes below 1.
     */
    int pageIndex = 1;
    int pageSize = 10;
    List<RecordMod> recordMods = new ArrayList<RecordMod>();
    /**
     * Row whose clip is loaded in mMediaPlayer, or -1 before the first playVoice call. playVoice
     * uses it to tell a first play from a repeat tap or a switch to another row.
     */
    public int nowPalyPostion = -1;
    /**
     * Icon of the row in nowPalyPostion, kept so that switching rows can stop and reset the
     * previous row's animation.
     */
    ImageView imgview;
    AnimationDrawable voice_paly_drawable;
    MediaPlayer mMediaPlayer;
    LinearLayout line_nocontent;
    /**
     * Set by showShare and read by shareCal, so it holds the record of the most recent share.
     */
    String shareRecordID = "";

    /**
     * Maps the platform name of a completed share to the ShareType code sent to the server. A name
     * matching none of the five sends an empty type. Errors show a toast, and cancelling does
     * nothing.
     */
    PlatformActionListener callback = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            String type="";
            if (platform.getName().equals("SinaWeibo")){
                type="3";
            }
            if (platform.getName().equals("QQ")){
                type="4";
            }
            if (platform.getName().equals("QZone")){
                type="5";
            }
            if (platform.getName().equals("Wechat")){
                type="1";
            }
            if (platform.getName().equals("WechatMoments")){
                type="2";
            }
            shareCal(type);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };
    @Override
    protected void initiView() {
        listview = (ListView) findViewById(R.id.listview);
        // The adapter receives this activity as well as the list.
        adapter_index_record = new Adapter_MyShoucang( mContext,  recordMods, this);
        line_nocontent=(LinearLayout)findViewById(R.id.line_nocontent) ;
        listview.setAdapter(adapter_index_record);
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("我的点赞");
        // The loading dialog is shown before load-more requests and dismissed by the list response
        // handlers.
        dialog=new CommDialog(mContext);
        dialog.setTxtTitle("正在加载");
    }

    @Override
    protected void bindData() {
        // classID is passed empty, and getRecordList never puts it into the request.
        getRecordList(pageIndex,pageSize,"");
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads more only once scrolling has stopped and the last row is fully shown. For
                // example, on page 1 with its rows in view, pageIndex becomes 2 and page 2 is
                // requested.
                if (i== SCROLL_STATE_IDLE&& isListViewReachBottomEdge(absListView)){
                    dialog.show();
                    pageIndex++;
                    getRecordList(pageIndex,pageSize,"");
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });

    }
    /**
     * True only when the last visible position is the adapter's last item and that row's bottom
     * lies within the list height. The child index is an offset from the first visible row: with
     * first visible 5 and last visible 9, child 4 is checked.
     */
    public boolean isListViewReachBottomEdge(final AbsListView listView) {
        boolean result = false;
        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
            final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
            result = (listView.getHeight() >= bottomChildView.getBottom());
        }
        return result;
    }
    @Override
    protected int setContentViewId() {
        return R.layout.activity_my_shoucang_at;
    }

    /**
     * Posts the form parameters. RequestFinish tells responses apart by tags equal to the Method
     * values used here and in shareCal.
     */
    public void getRecordList(int pageIndex,int pageSize,String classID){
        WebHelper webHelper=new WebHelper(mContext,MyShoucangListAT.this);
        Map< String,String> params=new HashMap<>();
        params.put("Method","GetMyCollectionList");
        params.put("PageNum",pageIndex+"");
        params.put("PageSize",pageSize+"");
        params.put("UserID", AppConfig.getUserid(mContext));
        webHelper.RequestPostString("Collection.ashx",params);
    }
    /**
     * Handles three cases: the first play ever, a repeat tap on the same row (which stops or
     * replays the clip), and a tap on another row (which tears down the old clip first). Only one
     * player is live at a time.
     */
    public void playVoice(String url,int nowPalyPostion,ImageView view){

        if (this.nowPalyPostion == -1) {//没有记录为第1次播放
            view.setImageResource(R.drawable.anim_voice_paly);
            voice_paly_drawable = (AnimationDrawable) view.getDrawable();
            voice_paly_drawable.start();
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(url));
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    voice_paly_drawable.stop();
                    // setImageResource swaps in a fresh, unstarted copy of the animation, so the
                    // icon stops moving.
                    view.setImageResource(R.drawable.anim_voice_paly);
                }
            });
            mMediaPlayer.start();
            this.nowPalyPostion = nowPalyPostion;
            imgview = view;
        } else if (this.nowPalyPostion == nowPalyPostion) {
            // A playing clip is stopped, and a stopped or finished clip is replayed from scratch.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                voice_paly_drawable.stop();
                view.setImageResource(R.drawable.anim_voice_paly);
            } else {
                // A stopped MediaPlayer cannot be started again without preparing it, so it is
                // released and a new player is created.
                mMediaPlayer.release();
                mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(url));
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        voice_paly_drawable.stop();
                        view.setImageResource(R.drawable.anim_voice_paly);
                    }
                });
                mMediaPlayer.start();
                // The drawable is read back from the view because the stop branch and the
                // completion listener replaced it.
                voice_paly_drawable = (AnimationDrawable) view.getDrawable();
                voice_paly_drawable.start();
            }

        } else {//停止前1次播放，播放当前
            // The previous row's player is released, and its animation, read back from imgview, is
            // stopped and reset before the new clip starts.
            mMediaPlayer.release();
            voice_paly_drawable = (AnimationDrawable) imgview.getDrawable();
            voice_paly_drawable.stop();
            imgview.setImageResource(R.drawable.anim_voice_paly);
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(url));
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    voice_paly_drawable.stop();
                    view.setImageResource(R.drawable.anim_voice_paly);
                }
            });
            mMediaPlayer.start();
            voice_paly_drawable = (AnimationDrawable) view.getDrawable();
            voice_paly_drawable.start();
            // Remembering the new row routes the next tap on it into the toggle branch.
            this.nowPalyPostion = nowPalyPostion;
            imgview = view;
        }
    }

    @Override
    public void RequestFinish(String tag, String result) {
        // A share report with code "0" triggers a reload from page 1.
        if (tag.equals("ShareCallback")){
            try {
                JSONObject jsonObject=new JSONObject(result);
                if (jsonObject.getString("code").equals("0")){
                    pageIndex=1;
                    getRecordList(1,pageSize,"");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tag.equals("GetMyCollectionList")){
            try {
                JSONObject jsonObject=new JSONObject(result);
                if (jsonObject.getString("code").equals("0")){
                    // Page 1 replaces the contents and later pages append, so a refresh does not
                    // duplicate rows.
                    if (pageIndex==1){
                        recordMods.clear();
                    }
                    JSONArray jsonArray=jsonObject.getJSONArray("data");

                    List<RecordMod> recordMods1=new ArrayList<>();
                    if (jsonArray.length()>0) {
                        listview.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject00=(JSONObject) jsonArray.get(i);
                            Gson gson=new Gson();
                            RecordMod mod= gson.fromJson(jsonObject00.toString(),RecordMod.class);
                            // A non-empty "File" comes with a "FileDetail" array parsed into
                            // DetailMod items. A non-empty "VideoPhoto" comes with a single
                            // "VideoPhotoDetail" object.
                            if (!jsonObject00.getString("File").equals("")){
                                JSONArray jsonArray1=(JSONArray)jsonObject00.get("FileDetail");
                                List<DetailMod> dmods=new ArrayList<>();
                                for (int k=0;k<jsonArray1.length();k++){
                                    DetailMod result2=gson.fromJson(jsonArray1.get(k).toString(), DetailMod.class);
                                    dmods.add(result2);
                                }
                                mod.setDmods(dmods);
                            }
                            if (!jsonObject00.getString("VideoPhoto").equals("")){
                                JSONObject jsonObject1=(JSONObject)jsonObject00.get("VideoPhotoDetail");

                                DetailMod mod1= gson.fromJson(jsonObject1.toString(),DetailMod.class);
                                mod.setVideoPhotoDetailmod(mod1);
                            }
                            recordMods1.add(mod);
                        }
                        line_nocontent.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                        adapter_index_record.addMods(recordMods1);
                    }else {
                        // An empty later page steps the index back, so the next scroll asks for
                        // the same page again: an empty page 3 leaves pageIndex at 2. An empty
                        // first page shows the empty-state view instead of the list.
                        if (pageIndex>1){
                            pageIndex--;
                        }else {
                            if (pageIndex==1){
                                line_nocontent.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                            }
                            pageIndex=1;
                            recordMods.clear();
                            adapter_index_record.notifyDataSetChanged();
                        }
                    }
                }else {
                    // On a non-zero code the page is rolled back the same way, page 1 clears the
                    // list, and the server's msg is shown.
                    if (pageIndex>1){
                        pageIndex--;
                    }else {
                        pageIndex=1;
                        recordMods.clear();
                        adapter_index_record.notifyDataSetChanged();
                    }
                    String msg=jsonObject.getString("msg");
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog is dismissed only for list responses, including after a JSON parse
            // failure.
            dialog.dismiss();
        }
    }

    @Override
    public void RequestFailed(String tag, String result) {
        // Rolls back the page increment of a list page but never drops below page 1.
        if (tag.equals("GetMyCollectionList")&&pageIndex>1){
            pageIndex--;
        }
        dialog.dismiss();
    }

    @Override
    public void RequestError(String tag, String result) {
        dialog.dismiss();
        // Applies the same rollback as RequestFailed.
        if (tag.equals("GetMyCollectionList")&&pageIndex>1){
            pageIndex--;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns a record ID with a new report count, and request 2 returns an ID with
        // a new comment count. Both extras must be present. Only the first record with a matching
        // ID is updated, and then the list is redrawn.
        if (requestCode==1&&resultCode==1){
            if (data.getStringExtra("resultStr")!=null&&data.getStringExtra("resultStr2")!=null){
                String id=data.getStringExtra("resultStr");
                String jubaoCount=data.getStringExtra("resultStr2");
                for (RecordMod m : recordMods){
                    if (m.getID().equals(id)){
                        m.setReportCount(jubaoCount);
                        break;
                    }
                }
                adapter_index_record.notifyDataSetChanged();
            }
        }
        if (requestCode==2&&resultCode==1){
            if (data.getStringExtra("resultStr")!=null&&data.getStringExtra("resultStr2")!=null){
                String id=data.getStringExtra("resultStr");
                String pinglunCount=data.getStringExtra("resultStr2");
                for (RecordMod m : recordMods){
                    if (m.getID().equals(id)){
                        m.setCommentCount(pinglunCount);
                        break;
                    }
                }
                adapter_index_record.notifyDataSetChanged();
            }
        }
    }
    /**
     * Stores the record ID for the callback, then opens the one-key share UI, using the link as
     * both the title link and the share URL.
     */
    public void showShare(String title,String titleUrl,String text,String imageUrl,String recordid) {
        shareRecordID=recordid;

        OnekeyShare oks = new OnekeyShare();

        oks.setCallback(callback);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(text);
        // 分享图片的网络地址
        oks.setImageUrl(imageUrl);
        // 分享链接
        oks.setUrl(titleUrl);
        // 启动分享GUI
        oks.show(mContext);
    }
    /**
     * Reports a completed share. The "ShareCallback" branch of RequestFinish reloads the list on
     * success.
     */
    public void shareCal(String Type){
        WebHelper webHelper=new WebHelper(mContext,MyShoucangListAT.this);
        Map< String ,String> params=new HashMap<>();
        params.put("Method","ShareCallback");
        params.put("UserID",AppConfig.getUserid(mContext));
        params.put("RecordID",shareRecordID);
        params.put("ShareType",Type);
        params.put("UserID",AppConfig.getUserid(mContext));
        webHelper.RequestPostString("Public.ashx",params);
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
