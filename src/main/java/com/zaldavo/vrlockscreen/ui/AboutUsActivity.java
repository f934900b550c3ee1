/*
 * Shows the about screen with the '@' plus app-name handle in id_weibo, a contact email and the
 * version from Constant.APP_VERSION. The user can leave by the back button, a swipe handled by
 * Slidr, or the Home key. The Home-key listener is built once in onCreate, started in onResume and
 * stopped in onPause, so it only acts while the screen is in front. Umeng session tracking is
 * paired on the same two callbacks.
 */
package com.zaldavo.vrlockscreen.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.NoDoubleClickListener;
import com.zaldavo.vrlockscreen.utils.specialKeyListen;
import com.r0adkll.slidr.Slidr;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends AppCompatActivity {

    private specialKeyListen mHomeListen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        Slidr.attach(this);
        initHomeListen();

        TextView textViewW = (TextView) findViewById(R.id.id_weibo);
        textViewW.setText("@"+ getResources().getString(R.string.app_name));


        TextView textViewE = (TextView) findViewById(R.id.id_email);
        textViewE.setText("contact@vendor.example");

        findViewById(R.id.back).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });

        TextView textViewV = (TextView) findViewById(R.id.id_version);
        textViewV.setText(Constant.APP_VERSION);
    }

    private void initHomeListen(){
        mHomeListen = new specialKeyListen(this);
        // Both short and long Home presses finish the screen, so pressing Home closes it instead
        // of leaving it on the back stack.
        mHomeListen.setOnHomeBtnPressListener(new specialKeyListen.OnHomeBtnPressLitener() {
            @Override
            public void onHomeBtnPress() {
                finish();
            }

            @Override
            public void onHomeBtnLongPress() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mHomeListen.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mHomeListen.stop();
    }
}
