/*
 * Shows one user's records for a chosen day and group. The calendar sets the date in checkDate, a
 * row of numbered group slots sets selectGroupID, and a list shows records fetched page by page
 * for that date and group. Loading runs in two steps. First a GetGroup request returns the groups,
 * and CreateGroupView rebuilds the slots from them. Then a GetRecordList request fills recordMods
 * for the shared adapter, and a SetRead request for the same date and group follows it. A
 * background thread refreshes the slots while today is shown, one MediaPlayer plays one record's
 * voice clip at a time, and completed OnekeyShare shares are reported back to the server, which
 * leads to a reload.
 */
package com.project.myrecord.UIPage.FragmentPage;

import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.project.myrecord.adapter.Adapter_Index_Record;
import com.project.myrecord.adapter.Adapter_NoContent_RecordIndex;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.PullToRefreshView;
import com.project.myrecord.frame.CommWidget.CommDialog;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;
import com.project.myrecord.group.CalendarLinearLayout;
import com.project.myrecord.unitls.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment1 extends Fragment implements IRequestListiner, CalendarView.OnCalendarInterceptListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Root view, inflated once. While it is non-null, a repeated onCreateView returns the same
     * view with its listeners and state, and nothing is rebuilt.
     */
    View mView;
    ListView listview;
    Adapter_Index_Record adapter_index_record;
    Adapter_NoContent_RecordIndex adapter_noContent_record;
    Context mContext;
    /**
     * 1-based page number sent as PageNum. When it is 1, a GetRecordList reply clears recordMods
     * before appending. When it is above 1, the new page is added after the rows already shown.
     * RequestFailed and RequestError step it back by one, but never below 1.
     */
    int pageIndex = 1;
    /**
     * Rows per page, sent as PageSize with every record request.
     */
    int pageSize = 10;

    /**
     * ID of the group whose records are listed, sent as GroupID. It is compared against the tag of
     * each line_i slot to find that group's slot, and the empty string means no group has been
     * chosen.
     */
    String selectGroupID = "";
    CalendarView calendarView;
    CalendarLayout calendarLayout;
    /**
     * The adapter holds this same list from construction, so every clear and addAll here changes
     * what the list view shows.
     */
    List<RecordMod> recordMods = new ArrayList<RecordMod>();
    /**
     * Cleared and refilled from every successful GetGroup reply. The record adapter also receives
     * it.
     */
    List<UserGroupMod> groupMods = new ArrayList<UserGroupMod>();
    /**
     * Day being shown, as year-MM-dd with zero padding; month 3 and day 7 give "-03-07" after the
     * year. It is sent as Date with group, record and read requests, and the pull gestures shift
     * it by whole days.
     */
    String checkDate = "";
    float lastX = 0, xLeng = 0;
    CalendarLinearLayout calendar_linearLayout;

    /**
     * List position of the record whose clip owns mMediaPlayer, or -1 before any clip has been
     * played. playVoice picks its branch from this value.
     */
    public int nowPalyPostion = -1;
    MediaPlayer mMediaPlayer;
    /**
     * Animation on the voice icon that is currently playing. The completion listeners stop it when
     * a clip ends.
     */
    AnimationDrawable voice_paly_drawable;

    protected CommDialog dialog;

    /**
     * Set by showShare and read by shareCal, so the report names the record that was shared last.
     */
    String shareRecordID = "";
    /**
     * Group polling thread, started from onCreateView and interrupted in onDestroy.
     */
    Thread thread;
    PullToRefreshView pullToRefreshView;
    LinearLayout line_user_group;

    /**
     * Icon of the item whose clip was started last. Switching to another item stops this icon's
     * animation and resets its image.
     */
    ImageView imgview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole setup, including both network requests, runs only on the first call for this
        // instance.
        if (mView == null) {
            mView = inflater.inflate(R.layout.indexfragment1, null);
            mContext = getActivity();
            dialog = new CommDialog(mContext);
            dialog.setTxtTitle("正在加载");
            calendarView = mView.findViewById(R.id.calendarView);
            pullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.pullToRefreshView);
            pullToRefreshView.setOnHeaderRefreshListener(this);
            pullToRefreshView.setOnFooterRefreshListener(this);
            pullToRefreshView.hideTools();
            int year = calendarView.getCurYear();
            int month = calendarView.getCurMonth();
            int day = calendarView.getCurDay();

            // The selectable range ends at the device's current day, so no later date can be
            // clicked.
            calendarView.setRange(2019, 1, 1, year, month, day);
            // Selects today when the fragment opens.
            calendarView.scrollToCalendarClick(year, month, day);
            // onCalendarIntercept returns false, so no date inside the range is blocked.
            calendarView.setOnCalendarInterceptListener(this);
            calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
                @Override
                public void onCalendarOutOfRange(Calendar calendar) {

                }

                @Override
                public void onCalendarSelect(Calendar calendar, boolean isClick) {
                    // Acts only when isClick is true, so a selection the library reports without a
                    // click does not reload anything.
                    if (isClick) {
                        String daystring = "";
                        String monthstring = "";
                        // Month and day are zero-padded in the same way as the initial date, so
                        // checkDate can be compared as a string with DateUtil.getDate() in the
                        // polling thread and in onHeaderRefresh.
                        if (calendar.getMonth() < 10) {
                            monthstring = "0" + calendar.getMonth();
                        } else {
                            monthstring = calendar.getMonth() + "";
                        }
                        if (calendar.getDay() < 10) {
                            daystring = "0" + calendar.getDay();
                        } else {
                            daystring = calendar.getDay() + "";
                        }
                        checkDate = calendar.getYear() + "-" + monthstring + "-" + daystring;
                        Toast.makeText(mContext, checkDate, Toast.LENGTH_SHORT).show();
                        // The groups are fetched again for the new date first. Records are
                        // requested only from this callback, after the slots and their unread
                        // markers match that date.
                        WebHelper webHelper = new WebHelper(mContext, new IRequestListiner() {
                            @Override
                            public void RequestFinish(String RequestName, String RequestString) {
                                try {
                                    JSONObject baseJasonObject = new JSONObject(RequestString);
                                    String code = baseJasonObject.getString("code");
                                    if (code.equals("0")) {
                                        JSONArray jsonArray = baseJasonObject.getJSONArray("data");
                                        int length = jsonArray.length();
                                        groupMods.clear();
                                        Gson gson = new Gson();
                                        for (int i = 0; i < length; i++) {
                                            UserGroupMod mod = gson.fromJson(jsonArray.get(i).toString(), UserGroupMod.class);
                                            groupMods.add(mod);
                                        }
                                        CreateGroupView(groupMods);
                                        // Hides the unread marker on the slot of the group that is
                                        // still selected. A missing slot id throws, and the empty
                                        // catch then ends the search quietly.
                                        try {
                                            int groupsize = groupMods.size();
                                            // Slots are numbered from 1 to match CreateGroupView,
                                            // and slot i holds group i-1.
                                            for (int i = 1; i <= groupsize; i++) {
                                                int line_id = R.id.class.getField("line_" + i).getInt(R.id.class);
                                                LinearLayout linearLayout = mView.findViewById(line_id);
                                                String id = linearLayout.getTag().toString();
                                                if (id.equals(selectGroupID)) {
                                                    int c_id = R.id.class.getField("img_c" + i).getInt(R.id.class);
                                                    ImageView imageView = mView.findViewById(c_id);
                                                    imageView.setVisibility(View.GONE);
                                                    break;
                                                }
                                            }
                                        } catch (Exception ex) {
                                        }

                                        // The dialog is dismissed by the GetRecordList branch of
                                        // RequestFinish, or by RequestFailed or RequestError.
                                        dialog.show();
                                        // Sends the current pageIndex unchanged, and selectGroupID
                                        // is kept from before the date change.
                                        getRecordList(pageIndex, pageSize, "onCalendarSelect");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void RequestError(String RequestName, String RequestString) {

                            }

                            @Override
                            public void RequestFailed(String RequestName, String RequestString) {

                            }
                        });
                        Map<String, String> postParams = new HashMap<>();
                        postParams.put("Method", "GetGroup");
                        postParams.put("UserID", AppConfig.getUserid(mContext));
                        postParams.put("Date", checkDate);
                        webHelper.RequestPostString("UserGroup.ashx", postParams);
                    }
                }
            });

            // The group row stays hidden until CreateGroupView makes it visible.
            line_user_group = mView.findViewById(R.id.line_user_group);
            listview = (ListView) mView.findViewById(R.id.listview);
            line_user_group.setVisibility(View.GONE);
            // First load: the first returned group, if any, becomes the selected group before its
            // records are requested.
            WebHelper webHelper = new WebHelper(mContext, new IRequestListiner() {
                @Override
                public void RequestFinish(String RequestName, String RequestString) {
                    try {
                        JSONObject baseJasonObject = new JSONObject(RequestString);
                        String code = baseJasonObject.getString("code");
                        if (code.equals("0")) {
                            JSONArray jsonArray = baseJasonObject.getJSONArray("data");
                            int length = jsonArray.length();
                            groupMods.clear();
                            Gson gson = new Gson();
                            for (int i = 0; i < length; i++) {
                                UserGroupMod mod = gson.fromJson(jsonArray.get(i).toString(), UserGroupMod.class);
                                groupMods.add(mod);
                            }
                            // An empty reply leaves selectGroupID as "", and the record request is
                            // still sent with that empty GroupID.
                            String gid = groupMods.isEmpty() ? "" : groupMods.get(0).getID();
                            selectGroupID = gid;
                            CreateGroupView(groupMods);
                            dialog.show();
                            getRecordList(pageIndex, pageSize, "GetUserGroupList");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void RequestError(String RequestName, String RequestString) {

                }

                @Override
                public void RequestFailed(String RequestName, String RequestString) {

                }
            });
            Map<String, String> postParams = new HashMap<>();
            postParams.put("Method", "GetGroup");
            postParams.put("UserID", AppConfig.getUserid(mContext));
            postParams.put("Date", checkDate);
            webHelper.RequestPostString("UserGroup.ashx", postParams);
            // The adapter receives the shared list objects and this fragment, and the fragment
            // keeps mutating those lists.
            adapter_index_record = new Adapter_Index_Record(mContext, recordMods, groupMods, this);
            // Shown in place of the record adapter when a page comes back with no rows.
            adapter_noContent_record = new Adapter_NoContent_RecordIndex(mContext);
            listview.setAdapter(adapter_index_record);
            calendarLayout = mView.findViewById(R.id.calendarLayout);
            // Builds the starting date string with the same zero padding as a calendar click.
            String monthstring = "";
            String daystring = "";
            if (month < 10) {
                monthstring = "0" + month;
            } else {
                monthstring = month + "";
            }
            if (day < 10) {
                daystring = "0" + day;
            } else {
                daystring = day + "";
            }

            // Runs after the first GetGroup request has been posted, so checkDate changes while
            // that request is outstanding.
            checkDate = calendarView.getCurYear() + "-" + monthstring + "-" + daystring;

        }
        // Created only once per fragment instance, even if onCreateView runs again. The sleep is
        // 30000 ms, that is 30 s. A refresh is requested only when checkDate equals today. The thread
        // ends when onDestroy interrupts it.
        if (thread == null) {
            // Poll the group list every 30 seconds while today is selected
            thread = new Thread() {
                // The loop only stops when an interrupt arrives during sleep, which makes sleep
                // throw so that run returns.
                @Override
                public void run() {
                    while (true) {
                        try {
                            sleep(30000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        if (checkDate.equals(DateUtil.getDate())) {
                            // Uses this fragment as the listener, so the reply rebuilds the group
                            // slots through the GetGroup branch of RequestFinish without reloading
                            // the records.
                            getUserGroup();
                        }
                    }
                }
            };
            thread.start();
        }
        return mView;
    }

    /**
     * Returns true when the last adapter item is visible and its bottom edge lies inside the
     * list's height. getChildAt counts from the first visible row, so the index is the last
     * position minus the first; positions 12 to 19 give child 7.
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
     * Requests the group list for checkDate. The reply reaches this fragment's RequestFinish,
     * whose branches are keyed by names equal to the Method values sent.
     */
    void getUserGroup() {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetGroup");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("Date", checkDate);
        webHelper.RequestPostString("UserGroup.ashx", map);
    }

    /**
     * Reads selectGroupID and checkDate from the fields when it is called, so callers set those
     * fields first. The from argument is not put into the request.
     */
    public void getRecordList(int pageindex, int pageSize, String from) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "GetRecordList");
        map.put("PageNum", pageindex + "");
        map.put("PageSize", pageSize + "");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("GroupID", selectGroupID);
        map.put("Date", checkDate);
        webHelper.RequestPostString("Record.ashx", map);
    }

    /**
     * Moves a record into another group. A successful SetShareGroup reply resets to page 1 and
     * reloads the list.
     */
    public void UpdateGroup(String RecordID, String GroupID) {
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "SetShareGroup");
        map.put("GroupID", GroupID);
        map.put("RecordID", RecordID);
        map.put("UserID", AppConfig.getUserid(mContext));
        webHelper.RequestPostString("Record.ashx", map);
    }

    /**
     * Each branch tests the name on its own, so a reply is handled by whichever branch matches its
     * name.
     */
    @Override
    public void RequestFinish(String RequestName, String RequestString) {
        // Asks for page 1 but leaves the pageIndex field unchanged. The GetRecordList branch
        // clears the list only when that field is 1.
        if (RequestName.equals("ShareCallback")) {
            try {
                JSONObject baseJasonObject = new JSONObject(RequestString);
                String code = baseJasonObject.getString("code");
                if (code.equals("0")) {
                    getRecordList(1, pageSize, "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only the group slots are rebuilt here. The selection and the record list stay as they
        // are.
        if (RequestName.equals("GetGroup")) {
            try {
                JSONObject baseJasonObject = new JSONObject(RequestString);
                String code = baseJasonObject.getString("code");
                if (code.equals("0")) {
                    JSONArray jsonArray = baseJasonObject.getJSONArray("data");
                    int length = jsonArray.length();
                    groupMods.clear();
                    Gson gson = new Gson();
                    for (int i = 0; i < length; i++) {
                        UserGroupMod mod = gson.fromJson(jsonArray.get(i).toString(), UserGroupMod.class);
                        groupMods.add(mod);
                    }
                    CreateGroupView(groupMods);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (RequestName.equals("SetShareGroup")) {
            try {
                JSONObject baseJasonObject = new JSONObject(RequestString);
                String code = baseJasonObject.getString("code");
                if (code.equals("0")) {
                    // Resetting to page 1 makes the reply replace the list instead of extending
                    // it.
                    pageIndex = 1;
                    dialog.show();
                    getRecordList(pageIndex, pageSize, "SetShareGroup");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (RequestName.equals("GetRecordList")) {
            try {
                JSONObject basejsonObject = new JSONObject(RequestString);
                String code = basejsonObject.getString("code");
                if (code.equals("0")) {
                    // Collapses the calendar whenever a page arrives successfully.
                    calendarLayout.shrink();
                    if (pageIndex == 1) {
                        recordMods.clear();
                    }
                    JSONArray jsonArray = basejsonObject.getJSONArray("data");
                    List<RecordMod> tempReordList = new ArrayList<RecordMod>();
                    // An empty page swaps in the no-content adapter, whatever the page number.
                    if (jsonArray.length() > 0) {
                        listview.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            Gson gson = new Gson();
                            RecordMod mod = gson.fromJson(json.toString(), RecordMod.class);
                            // A missing File or VideoPhoto key throws a JSONException. The catch
                            // below then drops the whole page and skips SetRead, but the dialog is
                            // still dismissed.
                            if (!json.getString("File").equals("")) {
                                // A record with a non-empty File carries its attachments in
                                // FileDetail, and each of them becomes one DetailMod.
                                JSONArray dmodsArray = (JSONArray) json.get("FileDetail");
                                List<DetailMod> detailMod = new ArrayList<DetailMod>();

                                for (int j = 0; j < dmodsArray.length(); j++) {
                                    DetailMod mod1 = gson.fromJson(dmodsArray.get(j).toString(), DetailMod.class);
                                    detailMod.add(mod1);
                                }
                                mod.setDmods(detailMod);
                            }
                            // A non-empty VideoPhoto comes with a single VideoPhotoDetail object
                            // instead of an array.
                            if (!json.getString("VideoPhoto").equals("")) {
                                JSONObject videophoto = (JSONObject) json.get("VideoPhotoDetail");
                                DetailMod detailMod = gson.fromJson(videophoto.toString(), DetailMod.class);
                                mod.setVideoPhotoDetailmod(detailMod);
                            }
                            tempReordList.add(mod);
                        }
                        // The page is parsed into a temporary list first, so a parse error partway
                        // through adds none of its rows.
                        recordMods.addAll(tempReordList);
                        adapter_index_record.setMods(recordMods);
                        // Setting the adapter again also replaces the no-content adapter if that
                        // one was showing.
                        listview.setAdapter(adapter_index_record);
                    } else {
                        listview.setAdapter(adapter_noContent_record);
                    }
                }
                // After every reply that parses, even one with a non-zero code, a SetRead request
                // is sent for the same date and group. Its reply is parsed and then ignored.
                WebHelper webHelper = new WebHelper(mContext, new IRequestListiner() {
                    @Override
                    public void RequestFinish(String RequestName, String RequestString) {
                        try {
                            JSONObject jsonObject = new JSONObject(RequestString);
                            jsonObject.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void RequestError(String RequestName, String RequestString) {

                    }

                    @Override
                    public void RequestFailed(String RequestName, String RequestString) {

                    }
                });
                Map<String, String> map = new HashMap<>();
                map.put("Method", "SetRead");
                map.put("UserID", AppConfig.getUserid(mContext));
                map.put("Date", checkDate);
                map.put("GroupID", selectGroupID);
                webHelper.RequestPostString("UserGroup.ashx", map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after every GetRecordList reply, whether it parsed or not.
            dialog.dismiss();
        }
    }

    /**
     * Stepping pageIndex back lets the failed page be asked for again; 3 becomes 2, while 1 stays
     * 1.
     */
    @Override
    public void RequestFailed(String RequestName, String RequestString) {
        RequestName.equals("GetGroup");
        if (pageIndex > 1) {
            pageIndex--;
        }
        dialog.dismiss();
    }

    /**
     * Same rollback as RequestFailed, for requests that end in an error.
     */
    @Override
    public void RequestError(String RequestName, String RequestString) {
        dialog.dismiss();
        if (pageIndex > 1) {
            pageIndex--;
        }
    }


    /**
     * Group i-1 fills slot i, using views line_i, tv_i, img_gi, img_ci and view_i found by name in
     * R.id. A missing id throws, and the outer catch ends the loop, leaving later slots untouched.
     * Slots beyond mods.size() are hidden first, so none is left over from a longer list. Each
     * line_i tag holds its group ID, which the click handlers read back.
     */
    private void CreateGroupView(final List<UserGroupMod> mods) {
        // Any exception here, such as a missing numbered view id or a null unread count, is
        // swallowed. The slots already filled are kept.
        try {
            line_user_group.setVisibility(View.VISIBLE);
            int size = mods.size();
            // Assumes the children of line_user_group are the slots in order, so child index i is
            // slot i+1.
            for (int i = size; i < line_user_group.getChildCount(); i++) {
                line_user_group.getChildAt(i).setVisibility(View.GONE);
            }
            // Group slots are numbered views (line_N, tv_N, img_gN, img_cN, view_N) looked up by name
            for (int i = 1; i <= size; i++) {
                final int index = i;

                int line_id = R.id.class.getField("line_" + i).getInt(R.id.class);
                LinearLayout linearLayout = mView.findViewById(line_id);
                // The group ID is stored in the tag. It is later used to find the selected group's
                // slot by comparing tags.
                linearLayout.setTag(mods.get(i - 1).getID());
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int c = groupMods.size();
                        // A tap selects the group and reloads from page 1. It then moves the
                        // underline and hides that group's unread marker.
                        selectGroupID = mods.get(index - 1).getID();
                        pageIndex = 1;
                        dialog.show();
                        getRecordList(pageIndex, pageSize, "groupclick");

                        // Makes only the tapped slot's view_j visible. The other slots up to
                        // groupMods.size() are hidden.
                        for (int j = 1; j <= c; j++) {
                            try {
                                int vi_id = R.id.class.getField("view_" + j).getInt(R.id.class);
                                View view = mView.findViewById(vi_id);
                                if (index == j) {
                                    view.setVisibility(View.VISIBLE);
                                } else {
                                    view.setVisibility(View.GONE);
                                }
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }
                        }
                        // Each failure here ends this search without affecting the underline loop
                        // above.
                        for (int j = 1; j <= c; j++) {
                            try {
                                int line_id = R.id.class.getField("line_" + j).getInt(R.id.class);
                                LinearLayout linearLayout = mView.findViewById(line_id);
                                String id = linearLayout.getTag().toString();
                                if (id.equals(selectGroupID)) {
                                    int c_id = R.id.class.getField("img_c" + j).getInt(R.id.class);
                                    ImageView imageView = mView.findViewById(c_id);
                                    imageView.setVisibility(View.GONE);
                                    break;
                                }
                            } catch (Exception ex) {
                                break;
                            }
                        }

                    }
                });
                int t_id = R.id.class.getField("tv_" + i).getInt(R.id.class);
                TextView textView = (TextView) mView.findViewById(t_id);
                textView.setText(mods.get(i - 1).getGroupName());
                int img_id = R.id.class.getField("img_g" + i).getInt(R.id.class);
                ImageView imageView = (ImageView) mView.findViewById(img_id);
                ImageLoader.getInstance().displayImage(mods.get(i - 1).getIcon(), imageView);

                // The count is compared as text, so only the exact string "0" hides the marker.
                if (mods.get(i - 1).getUnreadCount().equals("0")) {
                    int c_id = R.id.class.getField("img_c" + i).getInt(R.id.class);
                    ImageView img_count = mView.findViewById(c_id);
                    img_count.setVisibility(View.GONE);
                } else {
                    int c_id = R.id.class.getField("img_c" + i).getInt(R.id.class);
                    ImageView img_count = mView.findViewById(c_id);
                    img_count.setVisibility(View.VISIBLE);
                }

                int vi_id = R.id.class.getField("view_" + i).getInt(R.id.class);
                View view = mView.findViewById(vi_id);
                // The underline goes on the selected group's slot. When nothing is selected, slot
                // 1's view_1 is shown instead, and in that case the slot's own view is left
                // unchanged.
                if (selectGroupID.equals(mods.get(i - 1).getID())) {
                    view.setVisibility(View.VISIBLE);
                } else if (selectGroupID.equals("")) {
                    int new_vi_id = R.id.class.getField("view_1").getInt(R.id.class);
                    View view_one = mView.findViewById(new_vi_id);
                    view_one.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Plays the voice clip at url for list position thispostion and animates that item's icon. The
     * current player and icon are tracked so that only one clip plays at a time.
     */
    public void playVoice(final String url, final int thispostion, final ImageView view) {
        if (nowPalyPostion == -1) {
            // Setting the image resource and then casting getDrawable() only works if
            // anim_voice_paly is an animation-list drawable.
            view.setImageResource(R.drawable.anim_voice_paly);
            voice_paly_drawable = (AnimationDrawable) view.getDrawable();
            voice_paly_drawable.start();
            // MediaPlayer.create prepares the player synchronously before start is called.
            mMediaPlayer = MediaPlayer.create(mContext, Uri.parse(url));
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voice_paly_drawable.stop();
                    view.setImageResource(R.drawable.anim_voice_paly);
                }
            });
            mMediaPlayer.start();
            nowPalyPostion = thispostion;
            // The icon is remembered so that a later tap on another item can stop this animation.
            imgview = view;
        } else if (nowPalyPostion == thispostion) {
            // A stopped MediaPlayer cannot start again without being prepared, so a replay releases
            // it and creates a new player instead.
            if (mMediaPlayer.isPlaying()) {
                // Stops playback of the same item. The player is kept, and the next tap on this
                // item finds it not playing and replays it.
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
                voice_paly_drawable = (AnimationDrawable) view.getDrawable();
                voice_paly_drawable.start();
            }
        } else {
            // A different item was tapped: the old player is released and its icon reset before
            // the new clip starts.
            mMediaPlayer.release();
            // Reads the animation from the previous icon, because voice_paly_drawable may belong
            // to a view that has since been reset.
            voice_paly_drawable = (AnimationDrawable) imgview.getDrawable();
            voice_paly_drawable.stop();
            imgview.setImageResource(R.drawable.anim_voice_paly);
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
            nowPalyPostion = thispostion;
            imgview = view;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The interrupt wakes the polling thread from sleep, and it returns.
        if (thread != null) {
            thread.interrupt();
        }
        // The voice clip's player goes with the tab.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    @Override
    public boolean onCalendarIntercept(Calendar calendar) {
        // Returning false lets every date inside the range be selected.
        return false;
    }

    @Override
    public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {
    }

    public void setCheckGroup() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with resultCode 1 carries a record ID in resultStr and the new count in
        // resultStr2. For request code 1 this is the report count.
        if (requestCode == 1 && resultCode == 1) {
            if (data.getStringExtra("resultStr") != null && data.getStringExtra("resultStr2") != null) {
                String ID = data.getStringExtra("resultStr");
                String reportcount = data.getStringExtra("resultStr2");
                // Only the first record with that ID is updated, and the adapter is told to
                // redraw.
                for (int i = 0; i < recordMods.size(); i++) {
                    if (recordMods.get(i).getID().equals(ID)) {
                        recordMods.get(i).setReportCount(reportcount);
                        break;
                    }
                }
                adapter_index_record.notifyDataSetChanged();
            }
        }
        // Request code 2 updates the comment count in the same way.
        if (requestCode == 2 && resultCode == 1) {
            if (data.getStringExtra("resultStr") != null && data.getStringExtra("resultStr2") != null) {
                String ID = data.getStringExtra("resultStr");
                String commentcount = data.getStringExtra("resultStr2");
                for (int i = 0; i < recordMods.size(); i++) {
                    if (recordMods.get(i).getID().equals(ID)) {
                        recordMods.get(i).setCommentCount(commentcount);
                        break;
                    }
                }
                adapter_index_record.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 分享
     */
    public void showShare(String title, String titleUrl, final String sendUrl, String text, String imageUrl, String RecordID) {

        // Saved here because the platform callback does not receive the record ID.
        shareRecordID = RecordID;
        final OnekeyShare oks = new OnekeyShare();
        oks.setCallback(callback);

        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.share_send);
        // Adds an extra button to the share panel that opens ChooseContactAT and passes sendUrl as
        // the link extra.
        oks.setCustomerLogo(bitmap, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ChooseContactAT.class);
                intent.putExtra("link", sendUrl);
                mContext.startActivity(intent);
            }
        });
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(titleUrl);
        oks.setText(text);
        oks.setImageUrl(imageUrl);
        // The page url is the same titleUrl that the title links to.
        oks.setUrl(titleUrl);

        // 启动分享GUI
        oks.show(mContext);
    }

    /**
     * 分享的回调
     */
    PlatformActionListener callback = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // Shows a short failure toast.
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            String shareType = "";
            String platname = platform.getName();
            if (platname.equals("SinaWeibo")) {
                shareType = "3";
            }
            if (platname.equals("QQ")) {
                shareType = "4";
            }
            if (platname.equals("QZone")) {
                shareType = "5";
            }
            if (platname.equals("Wechat")) {
                shareType = "1";
            }
            if (platname.equals("WechatMoments")) {
                shareType = "2";
            }
            shareCal(shareType);
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    /**
     * 分享回调
     */
    public void shareCal(String shareType) {
        // The reply goes to the ShareCallback branch of RequestFinish, which reloads the record
        // list.
        WebHelper webHelper = new WebHelper(mContext, this);
        Map<String, String> map = new HashMap<>();
        map.put("Method", "ShareCallback");
        map.put("UserID", AppConfig.getUserid(mContext));
        map.put("RecordID", shareRecordID);
        map.put("ShareType", shareType);
        map.put("UserID", AppConfig.getUserid(mContext));
        webHelper.RequestPostString("Public.ashx", map);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Both refresh indicators are closed at once, before the new date's records arrive.
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        // Pulling up goes back one day, and this direction has no lower limit.
        checkDate = DateUtil.addDay(checkDate, -1);
        java.util.Calendar calendar=DateUtil.StrToDate(checkDate);
        int year=calendar.get(java.util.Calendar.YEAR);
        // java.util.Calendar counts months from 0, hence the +1 below; March gives MONTH 2, and 3
        // is passed to the calendar view.
        int month=calendar.get(java.util.Calendar.MONTH);
        int day=calendar.get(java.util.Calendar.DAY_OF_MONTH);
        calendarView.scrollToCalendarClick(year,month+1,day);
        dialog.show();
        // The current pageIndex is reused when the day changes.
        getRecordList(pageIndex, pageSize, "");
        Toast.makeText(mContext, checkDate, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
        String today=DateUtil.getDate();
        // Pulling down goes forward one day. When today is already shown, the date stays put and
        // only a toast appears.
        if(checkDate.equals(DateUtil.getDate())){
            Toast.makeText(mContext, "无法查看下一日期", Toast.LENGTH_SHORT).show();
        }else {
            // Same day-to-calendar conversion as onFooterRefresh, including the +1 for the
            // zero-based month.
            checkDate = DateUtil.addDay(checkDate, 1);
            java.util.Calendar calendar=DateUtil.StrToDate(checkDate);
            int year=calendar.get(java.util.Calendar.YEAR);
            int month=calendar.get(java.util.Calendar.MONTH);
            int day=calendar.get(java.util.Calendar.DAY_OF_MONTH);
            calendarView.scrollToCalendarClick(year,month+1,day);
            dialog.show();
            getRecordList(pageIndex, pageSize, "");
            Toast.makeText(mContext,checkDate,Toast.LENGTH_SHORT).show();
        }


    }
}
