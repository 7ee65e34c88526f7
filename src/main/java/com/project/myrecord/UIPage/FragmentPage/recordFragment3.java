/*
 * Shows one day's records under a calendar and reloads them when the user clicks a date or pulls
 * the list down (previous day) or up (next day, never past today). Every server call goes through
 * a WebHelper built with this fragment as listener, and all replies arrive in RequestFinish, which
 * branches on the Method name sent with the request. The fields checkDate and pageIndex are the
 * shared state: the request sends checkDate, and the reply replaces recordMods when pageIndex is
 * 1. The fragment also plays one voice clip at a time, shares records and reports each finished
 * share back to the server, and updates comment and report counts from child activity results.
 * onCreateView must run first, because it sets the context, dialog, views and adapters that every
 * other method uses.
 */
package com.project.myrecord.UIPage.FragmentPage;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.project.myrecord.ClassMod.DetailMod;
import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.ClassMod.UserGroupMod;
import com.project.myrecord.R;
import com.project.myrecord.UIPage.ChooseContactAT;
import com.project.myrecord.adapter.Adapter_MyRecord;
import com.project.myrecord.adapter.Adapter_NoContent_Record;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.PullToRefreshView3;
import com.project.myrecord.frame.CommWidget.CommDialog;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.unitls.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日記錄(日历)
 */
public class recordFragment3 extends Fragment implements IRequestListiner, CalendarView.OnCalendarInterceptListener, PullToRefreshView3.OnHeaderRefreshListener, PullToRefreshView3.OnFooterRefreshListener {
    /**
     * Assigned from getActivity() in onCreateView; requests, toasts, the media player and the
     * share sheet all use it, so none of them can run before the view is created.
     */
    Context mContext;
    View mView;
    /**
     * The field pageIndex, not the argument to getRecordList, decides in RequestFinish whether a
     * record reply replaces the list (1) or is appended to it (anything else).
     */
    int pageIndex=1,pageSize=10;
    String selectGroupID="";
    protected CommDialog dialog;
    /**
     * The same list object is handed to adapter_myRecord, so records added here are the ones the
     * list shows.
     */
    List<RecordMod> recordMods=new ArrayList<>();
    Adapter_MyRecord adapter_myRecord;
    Adapter_NoContent_Record adapter_noContent_record;
    ListView listview;
    /**
     * Filled in place by the GetUserGroupList reply; the adapter keeps a reference to this same
     * instance, so groups that arrive later are visible to it.
     */
    List<UserGroupMod> groupMods=new ArrayList<>();
    /**
     * The day being shown, sent as the Date parameter; it is set in onCreateView, on a calendar
     * click, and by both pull gestures.
     */
    String checkDate="";
    boolean isfirst=false;
    CalendarLayout calendarLayout;
    LinearLayout line_user_group;
    MediaPlayer mMediaPlayer;
    CalendarView calendarView;
    PullToRefreshView3 pullToRefreshView;
    //记录当前播放中的位置
    public int nowPalyPostion = -1;
    /**
     * Animation of the clip that is playing now; the completion listeners read this field when
     * playback ends, not when they were created.
     */
    AnimationDrawable voice_paly_drawable;
    /**
     * Icon of the clip last started, kept so that its animation can be stopped when another item
     * is tapped.
     */
    ImageView imgview;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and loaded only once; later calls, for example when the user comes
        // back to this tab, return the cached view and send no new request.
        if(mView == null) {
            LogHelper.w("fragment3 mView=null");
            mView = inflater.inflate(R.layout.indexfragment3, null);
            mContext = getActivity();
            dialog = new CommDialog(mContext);
            dialog.setTxtTitle("正在加载");
            calendarView = (CalendarView) mView.findViewById(R.id.calendarView);
            int Year = calendarView.getCurYear();
            int Month = calendarView.getCurMonth();
            int Day = calendarView.getCurDay();
            // Dates can be chosen from the first day of 2019 up to today, so the calendar offers
            // no future day.
            calendarView.setRange(2019, 1, 1, Year, Month, Day);
            calendarView.scrollToCalendarClick(Year, Month, Day);
            calendarView.setOnCalendarInterceptListener(this);
            pullToRefreshView = (PullToRefreshView3) mView.findViewById(R.id.pullToRefreshView);
            pullToRefreshView.setOnHeaderRefreshListener(this);
            pullToRefreshView.setOnFooterRefreshListener(this);
            pullToRefreshView.hideTools();
            calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
                @Override
                public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

                }

                @Override
                public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                    LogHelper.w("fragment3 onCalendarSelect isClick=" + isClick);
                    // Only a click reloads; select events that arrive with isClick false are just
                    // logged.
                    if (isClick) {
                        // Padded like the other dates, so that today compares equal to
                        // DateUtil.getDate(). For example, March 5 gives "2019-03-05".
                        checkDate = String.format("%d-%02d-%02d", calendar.getYear(), calendar.getMonth(), calendar.getDay());
                        // Page 1 makes the reply replace the list rather than append to it.
                        pageIndex = 1;
                        dialog.show();
                        getRecordList(pageIndex, pageSize);
                        Toast.makeText(mContext, checkDate, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            line_user_group = (LinearLayout) mView.findViewById(R.id.line_user_group);
            listview = (ListView) mView.findViewById(R.id.listview);
            line_user_group.setVisibility(View.GONE);
            // Sent before the adapter exists; the reply refills groupMods, the list the adapter is
            // given on the next line.
            getUserGroup();
            adapter_myRecord = new Adapter_MyRecord(mContext, recordMods, groupMods, this);
            adapter_noContent_record = new Adapter_NoContent_Record(mContext);
            listview.setAdapter(adapter_myRecord);
            calendarLayout = (CalendarLayout) mView.findViewById(R.id.calendarLayout);
            // Month and day are zero-padded to two digits, e.g. month 11 and day 7 give "11" and
            // "07", so checkDate has the same form as the dates built on a click.
            String mouth = "", day = "";
            if (Month < 10) {
                mouth = "0" + Month;
            } else {
                mouth += Month;
            }
            if (Day < 10) {
                day = "0" + Day;
            } else {
                day += Day;
            }
            checkDate = calendarView.getCurYear() + "-" + mouth + "-" + day;
            // First load is page 1 of today's records, since pageIndex starts at 1.
            dialog.show();
            LogHelper.w("fragment3 isfirst=" + isfirst);
            getRecordList(pageIndex, pageSize);
        }
        return mView;
    }
    /**
     * The reply is matched in RequestFinish by the Method value "GetUserGroupList".
     */
    void getUserGroup(){
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> params = new HashMap<>();
        params.put("Method", "GetUserGroupList");
        webHelper.RequestPostString("UserGroup.ashx", params);
    }
    /**
     * The parameters shadow the fields, so the page sent can differ from the field pageIndex that
     * RequestFinish uses to choose between replace and append.
     */
    public void getRecordList(int pageIndex,int pageSize) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map params = new HashMap<String,String>();
        params.put("Method","GetMyRecordList");
        params.put("PageNum",pageIndex+"");
        params.put("PageSize",pageSize+"");
        params.put("UserID", AppConfig.getUserid(mContext));
        params.put("Date", checkDate);
        webHelper.RequestPostString("Record.ashx",params);
    }
    /**
     * Moves a record into a share group for the current user; a reply with code "0" reloads page 1
     * with the loading dialog shown.
     */
    public void UpdateGroup(String RecordID,String GroupID) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> params = new HashMap<>();
        params.put("Method", "SetShareGroup");
        params.put("GroupID", GroupID);
        params.put("RecordID", RecordID);
        params.put("UserID", AppConfig.getUserid(mContext));
        webHelper.RequestPostString("Record.ashx", params);
    }
    /**
     * Single callback for every request; the separate if blocks each test Method, code "0" means
     * success, and JSON errors are only printed, so the dialog is still dismissed at the end.
     */
    @Override
    public void RequestFinish(String Method, String result) {
        // A share that was recorded reloads page 1 without showing the dialog.
        if(Method.equals("ShareCallback")){
            try {
                JSONObject jb = new JSONObject(result);
                if (jb.getString("code").equals("0")) {
                    getRecordList(1,pageSize);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(Method.equals("GetUserGroupList")){
            try {
                JSONObject jb=new JSONObject(result);
                String code=jb.getString("code");
                if (code.equals("0")) {
                    JSONArray data=jb.getJSONArray("data");
                    int length=data.length();
                    // Cleared and refilled rather than replaced, so the adapter's reference stays
                    // valid; on a non-zero code the old groups are kept.
                    groupMods.clear();
                    Gson gson=new Gson();
                    for(int i=0;i<length;i++) {
                        UserGroupMod userGroupMod=gson.fromJson(data.get(i).toString(),UserGroupMod.class);
                        groupMods.add(userGroupMod);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(Method.equals("SetShareGroup")){
            try {
                JSONObject jb = new JSONObject(result);
                if (jb.getString("code").equals("0")) {
                    pageIndex = 1;
                    dialog.show();
                    getRecordList(pageIndex, pageSize);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Gson fills the flat fields of each record; the nested file list and video cover are
        // parsed by hand below, and only when their name fields are non-empty.
        if(Method.equals("GetMyRecordList")){
            try {
                JSONObject jb=new JSONObject(result);
                if(jb.getString("code").equals("0")){
                    // On page 1 the old records are cleared before the check for empty data, so an
                    // empty day ends with no records in the list.
                    if(pageIndex==1) {
                        recordMods.clear();
                    }
                    JSONArray data=jb.getJSONArray("data");
                    List<RecordMod> mods=new ArrayList<>();
                    if(data.length()>0){
                        listview.setVisibility(View.VISIBLE);
                        for(int i=0;i<data.length();i++) {
                            JSONObject jb_mod = (JSONObject)data.get(i);
                            Gson gson=new Gson();
                            RecordMod recordMod=gson.fromJson(jb_mod.toString(), RecordMod.class);
                            // A non-empty "File" means a "FileDetail" array is present; each entry
                            // becomes a DetailMod, e.g. two entries give two DetailMods in
                            // setDmods.
                            if(!jb_mod.getString("File").equals("")){
                                JSONArray jb_FileArray = (JSONArray) jb_mod.get("FileDetail");
                                List<DetailMod> detailMods = new ArrayList<>();
                                for (int j = 0; j < jb_FileArray.length(); j++) {
                                    detailMods.add(gson.fromJson(jb_FileArray.get(j).toString(), DetailMod.class));
                                }
                                recordMod.setDmods(detailMods);
                            }
                            // A non-empty "VideoPhoto" means a "VideoPhotoDetail" object is
                            // present, parsed into one DetailMod.
                            if(!jb_mod.getString("VideoPhoto").equals("")){
                                JSONObject jb_File = (JSONObject) jb_mod.get("VideoPhotoDetail");
                                recordMod.setVideoPhotoDetailmod(gson.fromJson(jb_File.toString(), DetailMod.class));
                            }
                            mods.add(recordMod);
                        }
                        recordMods.addAll(mods);
                        adapter_myRecord.setMods(recordMods);
                        // Set again because an earlier empty day may have swapped in the
                        // no-content adapter.
                        listview.setAdapter(adapter_myRecord);
                        listview.setSelection(listview.getBottom());
                    }else{
                        // An empty page shows the placeholder adapter instead of the record list.
                        listview.setAdapter(adapter_noContent_record);
                    }
                }else{
                    // On a non-zero code the server's "msg" is shown and the current list is left
                    // as it is.
                    String msg=jb.getString("msg");
                    Toast.makeText(mContext,msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached after every Method, including ones that match no branch above.
        dialog.dismiss();
    }

    @Override
    public void RequestFailed(String Method, String result) {
        if(Method.equals("GetUserGroupList")){

        }
        dialog.dismiss();
    }

    @Override
    public void RequestError(String Method, String errorInfo) {
        dialog.dismiss();
    }
    /**
     * Resource ids are looked up by reflection from names built with the 1-based index, e.g. three
     * groups fill line_1 to line_3, tv_1 to tv_3 and img_g1 to img_g3. Any exception, such as a
     * missing field when there are more groups than slots, is swallowed, and the slots filled
     * before it stay visible.
     */
    private void CreateGroupView(List<UserGroupMod> mods){
        try {
            int size = mods.size();
            for (int p = 1; p <= size; p++) {
                int id_line = R.id.class.getField("line_"+p).getInt(R.id.class);
                LinearLayout linearLayout=(LinearLayout)mView.findViewById(id_line);
                linearLayout.setVisibility(View.VISIBLE);
                int id_tv = R.id.class.getField("tv_"+p).getInt(R.id.class);
                TextView textView=(TextView)mView.findViewById(id_tv);
                textView.setText(mods.get(p-1).getGroupName());
                int id_img = R.id.class.getField("img_g"+p).getInt(R.id.class);
                ImageView img=(ImageView)mView.findViewById(id_img);
                ImageLoader.getInstance().displayImage(mods.get(p-1).getIcon(),img);
            }
        }catch (Exception e){

        }
    }
    /**
     * Handles three cases, keyed on nowPalyPostion. If it is -1, nothing has played yet. If it
     * equals the tapped position, the tap toggles that item. Otherwise another item is playing and
     * its player is released first. Once set, nowPalyPostion never returns to -1 here.
     */
    public void playVoice(String VoicePath,int currentPalyPostion,ImageView view){
        if (nowPalyPostion==-1){
            //开始播放语音
            view.setImageResource(R.drawable.anim_voice_paly);
            voice_paly_drawable = (AnimationDrawable) view.getDrawable();
            voice_paly_drawable.start();
            // MediaPlayer.create returns a player that is already prepared, so start() can follow
            // straight after the listener is set.
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(VoicePath));
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stops the drawable held by the field when playback ends and resets this
                    // item's icon to the idle image.
                    voice_paly_drawable.stop();
                    view.setImageResource(R.drawable.anim_voice_paly);
                }
            });
            mMediaPlayer.start();
            // Remembering the position and icon here is what lets the later branches tell a repeat
            // tap from a tap on another item.
            nowPalyPostion = currentPalyPostion;
            imgview=view;
        }else if (nowPalyPostion==currentPalyPostion){
            //如果重复点击
            if (mMediaPlayer.isPlaying()){
                // The player is stopped but kept. A stopped MediaPlayer must be prepared again
                // before start(), so replaying releases it and creates a new one below.
                mMediaPlayer.stop();
                voice_paly_drawable.stop();
                view.setImageResource(R.drawable.anim_voice_paly);
            }else{
                //再次播放
                mMediaPlayer.release();
                mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(VoicePath));
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        voice_paly_drawable.stop();
                        view.setImageResource(R.drawable.anim_voice_paly);
                    }
                });
                mMediaPlayer.start();
                // The image was reset when playback stopped, so the drawable is read again to
                // animate the freshly set image.
                voice_paly_drawable=(AnimationDrawable) view.getDrawable();
                voice_paly_drawable.start();
            }
        }else {
            //播放另外一个语音view
            mMediaPlayer.release();
            voice_paly_drawable=(AnimationDrawable) imgview.getDrawable();
            voice_paly_drawable.stop();
            imgview.setImageResource(R.drawable.anim_voice_paly);
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(VoicePath));
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    voice_paly_drawable.stop();
                    view.setImageResource(R.drawable.anim_voice_paly);
                }
            });
            mMediaPlayer.start();
            voice_paly_drawable=(AnimationDrawable) view.getDrawable();
            voice_paly_drawable.start();
            // The newly tapped item becomes the one later taps are compared against.
            nowPalyPostion = currentPalyPostion;
            imgview=view;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1) {
            //获取举报数据，并更新
            if (resultCode == 1) {
                // Both extras must be present; only the first record whose ID matches gets the new
                // count, then the list is redrawn.
                if(data.getStringExtra("resultStr")!=null
                        && data.getStringExtra("resultStr2")!=null) {
                    String ReportID = data.getStringExtra("resultStr");//被举报的ID
                    String NowReportCount = data.getStringExtra("resultStr2");//当前举报数量
                    for (RecordMod mod :recordMods) {
                        if (mod.getID().equals(ReportID)) {
                            mod.setReportCount(NowReportCount);
                            break;
                        }
                    }
                    adapter_myRecord.notifyDataSetChanged();
                }
            }
        }
        //节点评论列表返回，更新数量！
        if(requestCode==2) {
            if (resultCode == 1) {
                // Same pattern as the report result, but the count written is the record's comment
                // count.
                if(data.getStringExtra("resultStr")!=null
                        && data.getStringExtra("resultStr2")!=null) {
                    String RecordMoodID = data.getStringExtra("resultStr");//记录ID
                    String nowCount = data.getStringExtra("resultStr2");//当前评论数量
                    for (RecordMod mod :recordMods) {
                        if (mod.getID().equals(RecordMoodID)) {
                            mod.setCommentCount(nowCount);
                            break;
                        }
                    }
                    adapter_myRecord.notifyDataSetChanged();
                }
            }
        }
        //刷新数据
        if(requestCode==3) {
            if(resultCode==1) {
                // A result of 1 from request 3 reloads the first page of the current day.
                refresh();
            }
        }
    }
    /**
     * Reloads page 1 of the current day without the loading dialog; the reply replaces the list.
     */
    public void refresh() {
        pageIndex = 1;
        getRecordList(pageIndex, pageSize);
    }
    /**
     * ID of the record passed to the last showShare call; shareCal reads it when the share
     * callback fires, so only one share at a time is tracked.
     */
    String shareRecordID="";
    public void showShare(String title,final String url,String sendUrl,String content,String imgUrl,String ID) {
        shareRecordID=ID;
        OnekeyShare oks = new OnekeyShare();
        oks.setCallback(callback);
        // Adds a "发送" button to the share sheet that opens ChooseContactAT with sendUrl as the
        // "link" extra.
        oks.setCustomerLogo(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share_send), "发送", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, ChooseContactAT.class);
                intent.putExtra("link",sendUrl);
                mContext.startActivity(intent);
            }
        });
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title);
        // 标题链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText(content);
        // 网络图片
        oks.setImageUrl(imgUrl);
        // 链接
        oks.setUrl(url);
        oks.show(mContext);
    }
    //分享回调
    PlatformActionListener callback = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Maps the platform name to the server's share type code, e.g. "QQ" gives "4"; a name
            // not listed sends an empty type.
            String name=platform.getName();
            String shareType="";
            if (name.equals("SinaWeibo")){
                shareType="3";
            }
            if (name.equals("QQ")){
                shareType="4";
            }
            if (name.equals("QZone")){
                shareType="5";
            }
            if (name.equals("Wechat")){
                shareType="1";
            }
            if (name.equals("WechatMoments")){
                shareType="2";
            }
            shareCal(shareType);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // Only a failed share shows a message; a cancelled share does nothing.
            Toast.makeText(mContext,"分享失败",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };
    /**
     * Posts the share record to Public.ashx; a reply with code "0" makes RequestFinish reload page
     * 1.
     */
    public void shareCal(String shareType){
        WebHelper webHelper=new WebHelper(mContext,this);
        Map<String,String> params=new HashMap<>();
        params.put("Method","ShareCallback");
        params.put("UserID", AppConfig.getUserid(mContext));
        params.put("RecordID",shareRecordID);
        params.put("ShareType",shareType);
        params.put("UserID", AppConfig.getUserid(mContext));
        webHelper.RequestPostString("Public.ashx",params);
    }
    /**
     * 上拉刷新：后一天
     */
    @Override
    public void onFooterRefresh(PullToRefreshView3 view) {
        // Both pull indicators are closed at once, before the request is sent.
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        DateUtil.getDate();
        // Moving forward stops once checkDate equals today's string from DateUtil.getDate(), so
        // the two must be in the same format.
        if (!checkDate.equals(DateUtil.getDate() )) {
            checkDate = DateUtil.addDay(checkDate, 1);
            java.util.Calendar calendar =  DateUtil.StrToDate(checkDate);
            int Year = calendar.get(java.util.Calendar.YEAR);
            // java.util.Calendar months start at 0, so one is added for the calendar view, e.g.
            // March is read as 2 and passed as 3.
            int Month = calendar.get(java.util.Calendar.MONTH);
            int Day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
            calendarView.scrollToCalendarClick(Year, Month + 1, Day);
            dialog.show();
            getRecordList(pageIndex, pageSize);
            Toast.makeText(mContext, checkDate, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(mContext, "无法查看下一日期", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下拉刷新：前一天
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView3 view) {
        // Moving back has no today check; it always steps checkDate back one day, moves the
        // calendar there and loads that day.
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        checkDate = DateUtil.addDay(checkDate, -1);
        java.util.Calendar calendar =  DateUtil.StrToDate(checkDate);
        int Year = calendar.get(java.util.Calendar.YEAR);
        int Month = calendar.get(java.util.Calendar.MONTH);
        int Day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        calendarView.scrollToCalendarClick(Year, Month + 1, Day);
        dialog.show();
        getRecordList(pageIndex, pageSize);
        Toast.makeText(mContext, checkDate, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCalendarIntercept(com.haibin.calendarview.Calendar calendar) {
        // Returning false blocks no date from being selected.
        return false;
    }

    @Override
    public void onCalendarInterceptClick(com.haibin.calendarview.Calendar calendar, boolean isClick) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The voice clip's player goes with the tab.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }
}
