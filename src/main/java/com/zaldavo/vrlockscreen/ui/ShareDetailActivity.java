package com.zaldavo.vrlockscreen.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;

/**
 * Share screen for one panorama (request 33). Extras: title, share_title, share_desc and,
 * from the gallery, fromActivity = 1. The gallery also gets two answers: result 2 opens the
 * settings, result 3 closes the gallery.
 */
public class ShareDetailActivity extends Activity {

    private String shareTitle, shareDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        Intent intent = getIntent();
        shareTitle = intent.getStringExtra("share_title");
        shareDesc = intent.getStringExtra("share_desc");
        if (shareTitle == null) shareTitle = "";
        if (shareDesc == null) shareDesc = "";

        ((TextView) findViewById(R.id.share_image_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.share_title_text)).setText(shareTitle);
        ((TextView) findViewById(R.id.share_desc_text)).setText(shareDesc);
        if (intent.getIntExtra("fromActivity", 0) == 1) {
            findViewById(R.id.share_result_lay).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                send.putExtra(Intent.EXTRA_TEXT, shareTitle + "\n" + shareDesc);
                startActivity(Intent.createChooser(send, getString(R.string.ls_share_with)));
            }
        });
        findViewById(R.id.share_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.share_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });
        findViewById(R.id.share_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(3);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
