/*
 * Shows the user's storage usage and the capacity offers on sale. bindData reads the profile JSON
 * cached by AppConfig and displays the used, total and remaining texts. It converts them to
 * kilobytes to set the arc progress and percentage, then requests the product list. RequestFinish
 * fills up to three offer slots, each with a capacity text and a price plus unit, in the order the
 * server returns them. A button opens a chat with a fixed support account.
 */
package com.project.myrecord.UIPage;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.project.myrecord.R;
import com.project.myrecord.UIPage.chat.ChatActivity;
import com.project.myrecord.frame.AppConfig;
import com.project.myrecord.frame.BaseActivity.BaseActivity;
import com.project.myrecord.frame.BaseActivity.TitleBar;
import com.project.myrecord.frame.CommWidget.ArcProgress;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserZoneAT extends BaseActivity {
    ArcProgress arcProgressBar;
    /**
     * Three offer slots, filled from positions 0, 1 and 2 of the product list whatever the label
     * names say.
     */
    TextView tv_200mb, tv_20yuan, tv_500mb, tv_30yuan, tv_1gb, tv_50yuan;
    TextView tv_bfb, tv_yiyong, tv_shengyu, tv_keyong, tv_yishiyong;
    Button btn_sendmsg;

    @Override
    protected int setContentViewId() {
        return R.layout.activity_user_zone_at;
    }

    @Override
    protected void initiView() {
        titleBar = new TitleBar(mContext);
        titleBar.setTitle("使用空间");
        tv_bfb = (TextView) findViewById(R.id.tv_bfb);
        tv_yiyong = (TextView) findViewById(R.id.tv_yiyong_toos);
        tv_yishiyong = (TextView) findViewById(R.id.tv_yishiyong);
        tv_keyong = (TextView) findViewById(R.id.tv_keyong);
        tv_shengyu = (TextView) findViewById(R.id.tv_shengyu);
        btn_sendmsg=(Button) findViewById(R.id.btn_sendmsg);
        arcProgressBar = (ArcProgress) findViewById(R.id.arcprogress);
        tv_200mb = (TextView) findViewById(R.id.tv_200mb);
        tv_20yuan = (TextView) findViewById(R.id.tv_20yuan);
        tv_500mb = (TextView) findViewById(R.id.tv_500mb);
        tv_30yuan = (TextView) findViewById(R.id.tv_30yuan);
        tv_1gb = (TextView) findViewById(R.id.tv_1gb);
        tv_50yuan = (TextView) findViewById(R.id.tv_50yuan);
        // Registers a centre-draw callback whose body draws nothing.
        arcProgressBar.setOnCenterDraw(new ArcProgress.OnCenterDraw() {
            @Override
            public void draw(Canvas canvas, RectF rectF, float innerRadius, float roundWidth, float radius, int progress) {
            }
        });
    }

    @Override
    protected void bindData() {
        // The cached profile must hold a data object with the three capacity texts; a missing key
        // jumps to the catch before any label is set, and the chat button and getPrice still run
        // after it.
        String myinfo = AppConfig.getMyinfoKey(mContext);
        try {
            JSONObject jobj = new JSONObject(myinfo);
            JSONObject jobj1 = (JSONObject) jobj.get("data");
            String SumCapacityText = jobj1.getString("SumCapacityText");
            String UsedCapacityText = jobj1.getString("UsedCapacityText");
            String CurrentCapacityText = jobj1.getString("CurrentCapacityText");
            tv_yishiyong.setText(UsedCapacityText);
            tv_keyong.setText(SumCapacityText);
            tv_shengyu.setText(CurrentCapacityText);
            // Units are normalised in two passes, GB to MB and then MB to KB, each multiplying by
            // 1024, so all three texts end in KB. A unit found at index 0, with no number before
            // it, is left alone because the test is > 0.
            int jd1 = SumCapacityText.lastIndexOf("GB");
            int jd2 = UsedCapacityText.lastIndexOf("GB");
            int jd3 = CurrentCapacityText.lastIndexOf("GB");
            if (jd1 > 0) {
                // Example: "1GB" becomes "1024.0MB" here and "1048576.0KB" in the next pass;
                // "512MB" skips this pass and becomes "524288.0KB".
                SumCapacityText = (Float.parseFloat(SumCapacityText.replace("GB", "")) * 1024) + "MB";
            }
            if (jd2 > 0) {
                UsedCapacityText = (Float.parseFloat(UsedCapacityText.replace("GB", "")) * 1024) + "MB";
            }
            if (jd3 > 0) {
                CurrentCapacityText = (Float.parseFloat(CurrentCapacityText.replace("GB", "")) * 1024) + "MB";
            }

            jd1 = SumCapacityText.lastIndexOf("MB");
            jd2 = UsedCapacityText.lastIndexOf("MB");
            jd3 = CurrentCapacityText.lastIndexOf("MB");

            if (jd1 > 0) {
                SumCapacityText = (Float.parseFloat(SumCapacityText.replace("MB", "")) * 1024) + "KB";
            }
            if (jd2 > 0) {
                UsedCapacityText = (Float.parseFloat(UsedCapacityText.replace("MB", "")) * 1024) + "KB";
            }
            if (jd3 > 0) {
                CurrentCapacityText = (Float.parseFloat(CurrentCapacityText.replace("MB", "")) * 1024) + "KB";
            }
            // Percentage used from the KB values, e.g. 524288.0 / 1048576.0 * 100 = 50.0, shown as
            // a bold 50.0% and passed to the arc truncated to 50. Texts already in KB pass through
            // both passes unchanged.
            float bfbInt = (Float.parseFloat(UsedCapacityText.replace("KB", "")) / Float.parseFloat(SumCapacityText.replace("KB", ""))) * 100;
            String f_str = String.format("%.1f", bfbInt);
            arcProgressBar.setProgress((int) bfbInt);
            tv_bfb.setText(Html.fromHtml("<b>" + f_str + "%</b>"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //联系客服
        btn_sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a one-to-one chat with a fixed support account, display name and avatar
                // image.
                ChatActivity.startC2CChat(mContext,"RecordManager001","今日记录-客服","http://www.records.example/images/logo-512.png");
            }
        });

        getPrice();
    }

    /**
     * Requests the capacity product list from My.ashx; the loading dialog shown here is dismissed
     * by whichever handler receives the reply.
     */
    void getPrice() {
        dialog.show();
        WebHelper helper = new WebHelper(mContext, this);
        Map<String, String> params = new HashMap<>();
        params.put("Method", "GetCapacityProductList");
        params.put("UserID", AppConfig.getUserid(mContext));
        helper.RequestPostString("My.ashx", params);
    }

    @Override
    public void RequestFinish(String mark, String str) {
        // The mark is not checked: getPrice is the only request this screen sends, so every reply
        // here is the product list.
        dialog.dismiss();
        try {
            JSONObject resultObj = new JSONObject(str);

            JSONArray array = resultObj.getJSONArray("data");
            int len = array.length();
            // Entries past the third are ignored; with fewer than three, the remaining slots are
            // not set here.
            for (int i = 0; i < len; i++) {
                JSONObject jobj = (JSONObject) array.get(i);
                if (i == 0) {
                    tv_200mb.setText(jobj.getString("CapacityText"));
                    tv_20yuan.setText(jobj.getString("Price") + jobj.getString("Unit"));
                }
                if (i == 1) {
                    tv_500mb.setText(jobj.getString("CapacityText"));
                    tv_30yuan.setText(jobj.getString("Price") + jobj.getString("Unit"));
                }
                if (i == 2) {
                    tv_1gb.setText(jobj.getString("CapacityText"));
                    tv_50yuan.setText(jobj.getString("Price") + jobj.getString("Unit"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void RequestFailed(String mark, String str) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    @Override
    public void RequestError(String mark, String str) {
        Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
