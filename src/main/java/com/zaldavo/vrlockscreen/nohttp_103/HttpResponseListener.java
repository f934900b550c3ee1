/*
 * Sits between the NoHttp queue and an app HttpListener. Success and failure are passed on
 * unchanged when a listener was given. When built for an Activity with isLoading, a WaitDialog is
 * shown in onStart and removed in onFinish, and cancelling the dialog cancels the request.
 */
package com.zaldavo.vrlockscreen.nohttp_103;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;
import com.zaldavo.vrlockscreen.dialog.WaitDialog;

/**
 * Forwards NoHttp results to an HttpListener and shows the wait dialog while a loading request runs.
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {

    private Activity mActivity;

    private WaitDialog mWaitDialog;

    private HttpListener<T> callback;

    public HttpResponseListener(Context context, final Request<?> request, HttpListener<T> httpListener, boolean canCancel, boolean isLoading) {
        this.callback = httpListener;
        // A non-Activity context or isLoading false leaves mWaitDialog null, and onStart and
        // onFinish then do nothing.
        if (context instanceof Activity && isLoading) {
            mActivity = (Activity) context;
            mWaitDialog = new WaitDialog(context);
            mWaitDialog.setCancelable(canCancel);
            mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    request.cancel();
                }
            });
        }
    }

    @Override
    public void onStart(int what) {
        // Skips a finishing Activity and a dialog that is already showing.
        if (mWaitDialog != null && !mActivity.isFinishing() && !mWaitDialog.isShowing())
            mWaitDialog.show();
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null)
            callback.onSucceed(what, response);
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        if (callback != null)
            callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
    }

    @Override
    public void onFinish(int what) {
        // NoHttp calls this after success or failure, so the dialog closes either way.
        if (mWaitDialog != null && mWaitDialog.isShowing())
            mWaitDialog.dismiss();
    }
}
