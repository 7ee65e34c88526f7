/*
 * Shows a popup that lists the given groups through Adapter_Choose_Group, with the popup's height
 * computed from the number of groups. When the user confirms, it passes the adapter's current
 * selection and the record id given at construction to the SelectCategory callback, then closes.
 * Cancel closes the popup without calling back.
 */
package com.project.myrecord.frame.CommWidget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.project.myrecord.ClassMod.UserGroupMod;
import com.project.myrecord.R;
import com.project.myrecord.adapter.Adapter_Choose_Group;
import com.project.myrecord.unitls.PublicUnitls;

import java.util.List;

/**
 * 选择添加到那个分组
 */
public class PopUpdateRecordGroup extends PopupWindow {
    Button btn_sure, btn_cancle;
    /**
     * Passed to the adapter so the list can allow one or several picks; the popup itself only
     * stores the flag.
     */
    boolean isSingleChoose = false;
    private List<UserGroupMod> mods;
    private ListView listView;
    Activity activity;
    /**
     * Receives the confirmed selection; it is called without a null check, so the constructor
     * needs a non-null callback.
     */
    SelectCategory selectCategory;
    /**
     * Returned unchanged with the selection, so the callback knows which record the chosen groups
     * apply to.
     */
    String recordid;

    public PopUpdateRecordGroup(List<UserGroupMod> groups, final Activity activity, SelectCategory selectCategory, String recordid, Boolean isSingleB) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_update_recordgroup, null);
        this.activity = activity;
        this.selectCategory = selectCategory;
        this.recordid = recordid;
        this.isSingleChoose = isSingleB;
        btn_cancle = view.findViewById(R.id.btn_cancel);
        btn_sure = view.findViewById(R.id.btn_sure);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //设置视图
        setContentView(view);
        // The division is done before the multiply on ints, so a 1080 px wide screen gives 1080 /
        // 3 * 2 = 720 px.
        setWidth(Integer.valueOf(dm.widthPixels) / 3 * 2);
        int height;
        // Adds one 40 dp row per group plus a fixed 40 + 40 + 30 dp, each term converted on its
        // own. For example, 3 groups give 120 + 110 = 230 dp before conversion. There is no cap,
        // so a long list grows past the screen.
        height = groups.size() * PublicUnitls.dip2px(activity.getApplicationContext(), 40) + PublicUnitls.dip2px(activity.getApplicationContext(), 40) +
                PublicUnitls.dip2px(activity.getApplicationContext(), 40) + PublicUnitls.dip2px(activity.getApplicationContext(), 30);
        setHeight(height);
        // A non-null background is what lets a PopupWindow react to outside touches and the back
        // key on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        view.setFocusableInTouchMode(true);
        listView = view.findViewById(R.id.listview);
        // Declared final so the confirm listener below can read the selection the user made.
        final Adapter_Choose_Group adapter_choose_group = new Adapter_Choose_Group(activity.getApplicationContext(), groups, isSingleB);
        listView.setAdapter(adapter_choose_group);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the selection when the button is pressed, so changes made after the popup
                // opened are included.
                List<String> list = adapter_choose_group.getSelectGroup();
                PopUpdateRecordGroup.this.selectCategory.selectCategory(list, recordid);
                PopUpdateRecordGroup.this.dismiss();
            }
        });

    }

    /**
     * Implemented by the caller that opens the popup, to apply the chosen group ids to the record.
     */
    public interface SelectCategory {
        void selectCategory( List<String> group,String recordid);
    }

}
