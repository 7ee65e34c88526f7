/*
 * Entry screen that shows the demo buttons from the shared activity_main layout and posts a login
 * request through WebHelper under the key "login" when it is created. The reply reaches only
 * RequestFinish, which logs the returned key; failures and errors are ignored. The demo button
 * opens DemoActivity.
 */
package com.project.myrecord.basepro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.project.myrecord.R;
import com.project.myrecord.frame.LogHelper;
import com.project.myrecord.frame.Volley.IRequestListiner;
import com.project.myrecord.frame.Volley.WebHelper;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements IRequestListiner{
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The shared activity_main: this screen shows its demo buttons, not the app's tab bar.
        findViewById(R.id.line_demo_buttons).setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_rg).setVisibility(View.GONE);
        // The application context is kept for the WebHelper and for building the Intent that opens
        // DemoActivity.
        mContext = getApplicationContext();

        WebHelper webHelper = new WebHelper(mContext,this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", "demo_user");
        params.put("passWord", "PASSWORD_PLACEHOLDER");
        // This key is passed back as the key argument of the callback, which lets RequestFinish
        // tell which request answered.
        String key = "login";



      webHelper.RequestPostString(key, params);


        Button to_demo = (Button) findViewById(R.id.btn_todemo);
        to_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DemoActivity.class);
                startActivity(intent);
            }
        });


        Button btn_saizi = (Button) findViewById(R.id.btn_saizi);
        btn_saizi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Button btn_saomian = (Button) findViewById(R.id.btn_saomian);
        btn_saomian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu with no entries from this
        // class.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void RequestFinish(String key, String obj) {
        LogHelper.w("主线程方法返回key="+key);

    }

    @Override
    public void RequestFailed(String key, String str) {

    }

    @Override
    public void RequestError(String key, String str) {

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; requestCode and resultCode are not examined, so every returning activity
        // lands here the same way.
        LogHelper.w("扫码返回");
    }
}
