/*
 * Bottom popup menu of actions for one RecordMod: copy its text, copy its link, send, edit, delete
 * or cancel. The constructor inflates R.layout.pop_bottom_menu, sizes the popup to the full screen
 * width and a fixed height, and points all six entries at one shared click listener. The two copy
 * actions write to the system clipboard here and show a toast on success. Send, edit and delete
 * are passed to the caller's SelectOptype callback with the record id and an action string. Every
 * entry dismisses the popup after acting.
 */
package com.project.myrecord.frame.CommWidget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.project.myrecord.ClassMod.RecordMod;
import com.project.myrecord.ClassMod.UserGroupMod;
import com.project.myrecord.R;
import com.project.myrecord.unitls.PublicUnitls;

import java.util.List;

public class PopBottomMenu extends PopupWindow {

    RecordMod mod;
    String recordid;
    Activity activity;
    SelectOptype selectOptype;

    TextView tv_copytext;
    TextView tv_copylink;
    TextView tv_send;
    TextView tv_edit;
    TextView tv_delete;
    TextView tv_cancel;

    private List<UserGroupMod> mods;
    private ListView listView;


    public PopBottomMenu(Activity mActivity,SelectOptype selectOptype, RecordMod mod){

        View pop_view = LayoutInflater.from(mActivity).inflate(R.layout.pop_bottom_menu, null);
        this.mod=mod;
        this.activity=mActivity;
        this.selectOptype=selectOptype;
        // The id is captured once here, and the callback receives this value.
        this.recordid=mod.getID();

        tv_copytext=(TextView)pop_view.findViewById(R.id.tv_copytext);
        tv_copylink=(TextView)pop_view.findViewById(R.id.tv_copylink);
        tv_send=(TextView)pop_view.findViewById(R.id.tv_send);
        tv_edit=(TextView)pop_view.findViewById(R.id.tv_edit);
        tv_delete=(TextView)pop_view.findViewById(R.id.tv_delete);
        tv_cancel=(TextView)pop_view.findViewById(R.id.tv_cancel);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        setContentView(pop_view);
        setWidth(dm.widthPixels);
        // The height fits six 50dp rows plus 15dp extra, each converted through
        // PublicUnitls.dip2px.
        setHeight(PublicUnitls.dip2px(mActivity.getApplicationContext(), 50) *6
                + PublicUnitls.dip2px(mActivity.getApplicationContext(), 15));
        // A background is set so that, with outside touches enabled, tapping outside the popup
        // dismisses it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setTouchable(true);
        // Being focusable lets the popup take key events such as back.
        setFocusable(true);

        pop_view.setFocusableInTouchMode(true);

        tv_copytext.setOnClickListener(listener);
        tv_copylink.setOnClickListener(listener);
        tv_send.setOnClickListener(listener);
        tv_edit.setOnClickListener(listener);
        tv_delete.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor assigns it to the six entries.
     */
    View.OnClickListener listener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.tv_copytext:{
                    // The toast appears only when copy returns true, but the popup closes either
                    // way.
                    if (copy(mod.getContent())) {
                        Toast.makeText(PopBottomMenu.this.activity, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                    break;

                }
                case R.id.tv_copylink: {
                    if (copy(mod.getCopyUrl())) {
                        Toast.makeText(PopBottomMenu.this.activity, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                    break;

                }
                case R.id.tv_delete: {
                    // The strings "delete", "edit" and "send" are how SelectOptype implementations
                    // tell the three entries apart.
                    selectOptype.selectOptype(recordid, "delete",mod);
                    dismiss();
                    break;
                }
                case R.id.tv_edit: {
                    selectOptype.selectOptype(recordid, "edit",mod);
                    dismiss();
                    break;
                }
                case R.id.tv_send: {
                    selectOptype.selectOptype(recordid, "send",mod);
                    dismiss();
                    break;
                }
                // Cancel only closes the popup, with no callback.
                case R.id.tv_cancel: {
                    dismiss();
                    break;
                }
                default:
                    break;

            }

        }
    };
    /**
     * Puts str on the primary clip as plain text. Any exception while getting the clipboard
     * service or setting the clip is caught and reported as false.
     */
    private boolean copy(String str){
        try {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", str));
            return true;
        } catch (Exception ex){
            return false;
        }
    }
    /**
     * Implemented by the popup's owner to carry out send, edit or delete for the given record.
     */
    public interface    SelectOptype{
        void selectOptype(String recordid,String optype, RecordMod mod);
    }
}
