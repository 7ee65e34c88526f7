/*
 * Hosts the app's five tab pages: a ViewPager shows the fragments and a RadioGroup of five tab
 * buttons mirrors it, each side's listener moving the other so swiping and tapping stay in step.
 * onCreate runs initiView, then bindData, then initPermission. initPermission asks for any runtime
 * permission not yet held and, if the user denies one, offers the app's settings screen or closes
 * the activity. Two flags on the record tab let a further tap on it while it is selected open
 * AddRecordAT, whose result refreshes the record fragment.
 */
package com.project.myrecord.UIPage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.project.myrecord.R;
import com.project.myrecord.UIPage.FragmentPage.IndexFragment1;
import com.project.myrecord.UIPage.FragmentPage.SessionFragment;
import com.project.myrecord.UIPage.FragmentPage.contactFragment4;
import com.project.myrecord.UIPage.FragmentPage.myFragment5;
import com.project.myrecord.UIPage.FragmentPage.recordFragment3;
import com.project.myrecord.adapter.viewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    private AlertDialog dialog;
    ViewPager viewPager;
    RadioGroup radioGroup;
    /**
     * The five fragments are created once with the activity and kept in fields; bindData adds them
     * to the adapter in tab order, and onActivityResult reaches recordfragment3 through its field.
     */
    IndexFragment1 indexFragment1 = new IndexFragment1();
    SessionFragment messagefragment2 = new SessionFragment();
    recordFragment3 recordfragment3 = new recordFragment3();
    contactFragment4 contactfragment4 = new contactFragment4();
    myFragment5 myFragment5 = new myFragment5();
    FragmentManager mFragmentManager;
    Context mContext;
    RadioButton rb_record;
    View view_zhezhao;
    /**
     * Set true only when the record tab becomes checked and cleared whenever another tab is
     * checked; together with rb_record_click it decides whether a tap on the record tab opens
     * AddRecordAT.
     */
    boolean rb_record_checked = false;//是否选中
    /**
     * Set true by every tap on the record tab, after the click listener has tested it, and cleared
     * when another tab is checked, so the first tap while on the record page only arms the add
     * action.
     */
    boolean rb_record_click = false;//是否点击
    /**
     * Each entry is checked in initPermission, but the whole array is passed to requestPermissions
     * whenever any one entry is missing, not only the missing ones.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET,
    };

    /**
     * Refilled on every initPermission call with the entries not yet granted; only its size is
     * used, to decide whether to request at all.
     */
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Ties requestPermissions to its callback: onRequestPermissionsResult ignores denials reported
     * under any other code.
     */
    private final int mRequestCode = 100;//权限请求码

    /**
     * Built on first need in showPermissionDialog and reused afterwards; cancelPermissionDialog
     * expects it to exist already.
     */
    AlertDialog mPermissionDialog;

    /**
     * Package name placed into the package: URI by the settings button, so the system opens the
     * details page for this package.
     */
    String mPackName = "com.project.myrecord";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application context is kept for the resource lookups and intents in the listeners
        // set up by bindData.
        mContext = getApplicationContext();
        // initiView must come before bindData, because bindData sets the adapter and listeners on
        // viewPager, radioGroup and rb_record, which stay null until initiView finds them.
        initiView();
        bindData();
        initPermission();
    }

    public void setPermissions() {
    }

    private void initPermission() {
        mPermissionList.clear();//清空没有通过的权限

        //逐个判断是否有权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }
        // A missing CAMERA, for example, is added twice because it is listed twice, yet any
        // non-empty list, whatever its size, leads to one request for the full array.
        if (mPermissionList.size() > 0) {//说明有权限没有通过
            ActivityCompat.requestPermissions(this, permissions, mRequestCode);
        }
    }

    // 请求权限后回调的方法
    //      参数： requestCode  是我们自己定义的权限请求码
    //      参数： permissions  是我们请求的权限名称数组
    //      参数： grantResults 是我们在弹出页面后是否允许权限的标识数组，数组的长度对应的是权限名称数组的长度，数组的数据0表示允许权限，-1表示我们点击了禁止权限
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionNames, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
        boolean hasPermissionDismiss = false;//有权限没有通过
        // Only results for mRequestCode are examined; any other code, or an empty grantResults as
        // when the request is interrupted, leaves hasPermissionDismiss false and shows no dialog.
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                // The first denial is enough to show the dialog.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
        }
        if (hasPermissionDismiss) {//如果有没有被允许的权限
            showPermissionDialog();
        }
    }

    //显示缺失权限提示
    private void showPermissionDialog() {
        // The dialog is built only once; each later denial shows the same instance again.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog is cancelled before the settings screen starts, so it is
                            // no longer showing when this activity resumes.
                            cancelPermissionDialog();

                            // ACTION_APPLICATION_DETAILS_SETTINGS takes a package: URI naming the
                            // app; here it becomes package:com.project.myrecord.
                            Uri packageUri = Uri.parse("package:" + mPackName);
                            Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                            startActivity(settingIntent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            cancelPermissionDialog();

                            // Declining to go to settings closes this activity outright.
                            finish();
                        }
                    }).create();
        }
        mPermissionDialog.show();
    }

    //关闭对话框
    private void cancelPermissionDialog() {
        // Relies on mPermissionDialog having been built; its only callers are that dialog's own
        // two buttons.
        mPermissionDialog.cancel();
    }


    /**
     * Expects the first five children of radioGroup to be RadioButtons that each carry a top
     * drawable.
     */
    protected void initiView() {
        viewPager = (ViewPager) findViewById(R.id.fragment_vp);
        radioGroup = (RadioGroup) findViewById(R.id.tabs_rg);
        rb_record = (RadioButton) findViewById(R.id.record_tab);
        view_zhezhao = findViewById(R.id.view_zhezhao);

        for (int i = 0; i < 5; i++) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            Drawable drawable = rb.getCompoundDrawables()[1];
            //1.RadioButton compoundDrawables数组表示可以在 RadioButton 上显示4个位置的图片，具体位置依次是左上右下【0,1,2,3】, 0 for left; 1 for top; 2 for right ; 3 for bottom
            Rect rect = new Rect(0, 0, drawable.getMinimumWidth() / 5, drawable.getMinimumHeight() / 5);
            // Each icon is drawn at a fifth of its minimum size with integer division, so a 200 by
            // 150 icon gets bounds of 40 by 30; setCompoundDrawables uses these bounds as given.
            drawable.setBounds(rect);
            //2.设置icon
            rb.setCompoundDrawables(null, drawable, null, null);

        }
    }

    protected void bindData() {
        // List order fixes each tab's page index, 0 to 4 for index, session, record, contact and
        // mine, and both switch statements below depend on that same order.
        ArrayList<Fragment> arrayList = new ArrayList<Fragment>();
        arrayList.add(indexFragment1);
        arrayList.add(messagefragment2);
        arrayList.add(recordfragment3);
        arrayList.add(contactfragment4);
        arrayList.add(myFragment5);
        mFragmentManager = getSupportFragmentManager();
        viewPagerFragmentAdapter adapter = new viewPagerFragmentAdapter(mFragmentManager, arrayList);
        viewPager.setAdapter(adapter);

        // Tapping a tab moves the pager; every branch also sets the record tab's icon, so that tab
        // shows record_icon_add only while it is the checked one.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Drawable drawable;
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.index_tab:
                        viewPager.setCurrentItem(0);
                        // Each non-record branch restores index_record_selector at the same fifth
                        // size initiView used and clears both record flags, so leaving the record
                        // tab disarms the repeat-tap action.
                        drawable = mContext.getResources().getDrawable(R.drawable.index_record_selector);
                        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth() / 5, drawable.getMinimumHeight() / 5));
                        rb_record.setCompoundDrawables(null, drawable, null, null);
                        rb_record_checked = rb_record_click = false;
                        break;
                    //.message
                    case R.id.message_tab:
                        viewPager.setCurrentItem(1);
                        drawable = mContext.getResources().getDrawable(R.drawable.index_record_selector);
                        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth() / 5, drawable.getMinimumHeight() / 5));
                        rb_record.setCompoundDrawables(null, drawable, null, null);
                        rb_record_checked = rb_record_click = false;
                        break;
                    // + add
                    case R.id.record_tab:
                        viewPager.setCurrentItem(2);
                        // Only rb_record_checked is set here; rb_record_click keeps its value
                        // until the click listener updates it.
                        drawable = mContext.getResources().getDrawable(R.mipmap.record_icon_add);
                        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth() / 5, drawable.getMinimumHeight() / 5));
                        rb_record.setCompoundDrawables(null, drawable, null, null);
                        rb_record_checked = true;
                        break;
                    //.contact
                    case R.id.contact_tab:
                        viewPager.setCurrentItem(3);
                        drawable = mContext.getResources().getDrawable(R.drawable.index_record_selector);
                        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth() / 5, drawable.getMinimumHeight() / 5));
                        rb_record.setCompoundDrawables(null, drawable, null, null);
                        rb_record_checked = rb_record_click = false;
                        break;
                    //.mine
                    case R.id.my_tab:
                        viewPager.setCurrentItem(4);
                        drawable = mContext.getResources().getDrawable(R.drawable.index_record_selector);
                        drawable.setBounds(new Rect(0, 0, drawable.getMinimumWidth() / 5, drawable.getMinimumHeight() / 5));
                        rb_record.setCompoundDrawables(null, drawable, null, null);
                        rb_record_checked = rb_record_click = false;
                        break;
                }
            }
        });
        // Swiping selects a page and this checks the matching tab, which fires the listener above;
        // that listener's setCurrentItem then targets the page already shown, and RadioGroup.check
        // on the already checked id does nothing, so the two listeners settle instead of calling
        // each other endlessly.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //直接指定radiobutton为选中状态
                switch (position) {
                    case 0:
                        radioGroup.check(R.id.index_tab);
                        break;
                    case 1:
                        radioGroup.check(R.id.message_tab);
                        break;
                    case 2:
                        radioGroup.check(R.id.record_tab);
                        break;
                    case 3:
                        radioGroup.check(R.id.contact_tab);
                        break;
                    case 4:
                        radioGroup.check(R.id.my_tab);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A tap from another tab checks the record tab before this listener runs, so that tap only
        // sets rb_record_click and the next tap opens AddRecordAT; arriving by swipe likewise
        // needs two taps. Request code 1 is the one onActivityResult looks for.
        rb_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 已选中的记录页再次点击时打开添加记录
                if (rb_record_checked && rb_record_click) {
                    Intent intent = new Intent(mContext, AddRecordAT.class);
                    startActivityForResult(intent, 1);
                }
                rb_record_click = true;
            }
        });
    }

    /**
     * Shows view_zhezhao; DissmisZhezhao hides it with GONE, which also frees the space it took in
     * the layout.
     */
    public void ShowZheZhao() {
        view_zhezhao.setVisibility(View.VISIBLE);
    }

    public void DissmisZhezhao() {
        view_zhezhao.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of screens a tab fragment started are passed on to that fragment by super.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returning result code 1 refreshes the record page.
        if (requestCode == 1 && resultCode == 1) {
            //添加记录回来了
            recordfragment3.refresh();
        }
    }


}
