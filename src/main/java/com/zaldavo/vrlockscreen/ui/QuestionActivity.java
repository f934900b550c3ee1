/*
 * Collects a contact string and a feedback message, POSTs both to Constant.QUESTION through
 * CallServer, and on success swaps the form for a success panel. The isNeedBackDialog flag is
 * shared between the network listener and the two exit paths, the back arrow and the hardware back
 * key. While either field holds text and the flag is true, leaving asks for confirmation; after a
 * successful send, leaving finishes directly. Home presses finish the screen, and the home
 * listener runs only between onResume and onPause.
 */
package com.zaldavo.vrlockscreen.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.nohttp_103.CallServer;
import com.zaldavo.vrlockscreen.nohttp_103.HttpListener;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.specialKeyListen;
import com.r0adkll.slidr.Slidr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuestionActivity extends AppCompatActivity {
    /**
     * Starts true, is cleared in onSucceed and is set back to true in onFailed. It is only
     * consulted when at least one field is non-empty.
     */
    private boolean isNeedBackDialog = true;
    /**
     * Created in initHomeListen during onCreate; onResume and onPause call it without a null
     * check.
     */
    private    specialKeyListen mHomeListen = null;
    private InputMethodManager imm;

    private ImageView backBtn;
    private Button button;
    private EditText contactEditText;
    private EditText contentEditText;
    private RelativeLayout question_lay;
    private LinearLayout contentLay;
    private RelativeLayout successLay;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_question);
        // Must run in onCreate, because onResume calls mHomeListen.start() unconditionally.
        initHomeListen();
        Slidr.attach(this);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Kept so the toasts inside the anonymous listeners can use the activity as their context.
        context = this;
        PushAgent.getInstance(context).onAppStart();
        backBtn = (ImageView) this.findViewById(R.id.back);
        question_lay = (RelativeLayout) this.findViewById(R.id.question_lay);
        contentEditText = (EditText) this.findViewById(R.id.id_edittext_question);
        contactEditText = (EditText) this.findViewById(R.id.id_edittext_contact);
        contentLay = (LinearLayout) this.findViewById(R.id.id_lay);
        successLay = (RelativeLayout) this.findViewById(R.id.id_success_lay);
        question_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background dismisses the keyboard; hideShowInput does nothing unless
                // one of the two fields has focus.
                if(imm.isActive())
                    hideShowInput();
            }
        });
        button = (Button) this.findViewById(R.id.id_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowInput();
                // Both fields are required after trimming, so input like "  " counts as empty.
                // Either missing field shows the same toast and sends nothing.
                if(contactEditText.getText().toString().trim().equals(""))
                {
                    Toast.makeText(context,getString(R.string.complete_content),Toast.LENGTH_SHORT).show();
                }
                else if(contentEditText.getText().toString().trim().equals(""))
                {
                    Toast.makeText(context,getString(R.string.complete_content),Toast.LENGTH_SHORT).show();
                }
                else
                {
                        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.QUESTION, RequestMethod.POST);
                        // The same trimmed values go both into maps and into the request
                        // parameters. The request returned by LockScreenUtils.serverhead replaces
                        // the original and is the one queued.
                        Map<String,String> maps = new HashMap<String, String>();
                        maps.put("phoneNum",contactEditText.getText().toString().trim());
                        maps.put("content",contentEditText.getText().toString().trim());
                        request.add("phoneNum",contactEditText.getText().toString().trim());
                        request.add("content",contentEditText.getText().toString().trim());
                        request = LockScreenUtils.serverhead(request,maps);
                        // 0 is the request id handed back to objectListener as what. The outcome
                        // arrives asynchronously in onSucceed or onFailed.
                        CallServer.getRequestInstance().add(QuestionActivity.this, 0, request, objectListener, true, true);
                }
            }
        });



        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imm.isActive())
                    hideShowInput();
                // When both fields are blank there is nothing to lose, so the screen closes
                // without a dialog.
                if(contactEditText.getText().toString().trim().equals("")&&
                   contentEditText.getText().toString().trim().equals(""))
                {

                    QuestionActivity.this.finish();

                }
                else
                {
                    // After a successful send the fields still hold text, because they are hidden
                    // rather than cleared. This flag is what lets the user leave without being
                    // asked.
                    if (isNeedBackDialog) {
                        new AlertDialog.Builder(QuestionActivity.this)
                                .setTitle(getString(R.string.msg_title))
                                .setMessage(getString(R.string.confirm_leave_edit))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        QuestionActivity.this.finish();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        QuestionActivity.this.finish();
                    }
                }
            }
        });
    }
    /**
     * Both a home press and a long press finish the screen directly, dropping unsent text without
     * the confirmation dialog.
     */
    private void initHomeListen() {
        mHomeListen = new specialKeyListen(QuestionActivity.this);
        mHomeListen.setOnHomeBtnPressListener(new specialKeyListen.OnHomeBtnPressLitener() {
            @Override
            public void onHomeBtnPress() {
                QuestionActivity.this.finish();
            }

            @Override
            public void onHomeBtnLongPress() {
                QuestionActivity.this.finish();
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
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Back mirrors the back-arrow logic but does not hide the keyboard first.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(contactEditText.getText().toString().trim().equals("")&&
                        contentEditText.getText().toString().trim().equals(""))
                {

                    QuestionActivity.this.finish();

                }
                else
                {
                    if (isNeedBackDialog) {
                        new AlertDialog.Builder(QuestionActivity.this)
                                .setTitle(getString(R.string.msg_title))
                                .setMessage(getString(R.string.confirm_leave_edit))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        QuestionActivity.this.finish();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        QuestionActivity.this.finish();
                    }
                }
                // Returning true consumes the key, so the default back handling does not also
                // finish the activity while the dialog is shown.
                res = true;
                break;
            default:
                // Any other key keeps its normal behaviour.
                res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
    /**
     * Only hides the keyboard, using the window token of whichever field has focus. If neither
     * field has focus, nothing happens.
     */
    private void hideShowInput() {
        if (contactEditText.hasFocus()) {
            imm.hideSoftInputFromWindow(contactEditText.getWindowToken(), 0);
        } else if (contentEditText.hasFocus()) {
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
        }
    }
    /**
     * onSucceed does not inspect the response body, so any reply delivered as a success switches
     * to the success panel.
     */
    private    HttpListener<JSONObject> objectListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            Toast.makeText(context,getString(R.string.feedback_success),Toast.LENGTH_SHORT).show();
            // INVISIBLE keeps the form's space in the layout while successLay is shown in its
            // place.
            contentLay.setVisibility(View.INVISIBLE);
            successLay.setVisibility(View.VISIBLE);
            isNeedBackDialog = false;
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
            Toast.makeText(context,getString(R.string.feedback_failure),Toast.LENGTH_SHORT).show();
            // Restores the confirmation so the user's still-unsent text is guarded again on exit.
            isNeedBackDialog = true;
        }
    };

}
