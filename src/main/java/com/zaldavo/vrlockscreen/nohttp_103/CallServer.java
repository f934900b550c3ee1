package com.zaldavo.vrlockscreen.nohttp_103;

import android.content.Context;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

/**
 * One request queue and one download queue shared by the whole app.
 */
public class CallServer {

    private static CallServer requestInstance;

    private static DownloadQueue downloadQueue;

    private RequestQueue requestQueue;

    private CallServer() {
        requestQueue = NoHttp.newRequestQueue();
    }

    public static synchronized CallServer getRequestInstance() {
        if (requestInstance == null)
            requestInstance = new CallServer();
        return requestInstance;
    }

    public static synchronized DownloadQueue getDownloadInstance() {
        if (downloadQueue == null)
            downloadQueue = NoHttp.newDownloadQueue();
        return downloadQueue;
    }

    /**
     * Queues a request; the results go to callback (may be null). With isLoading a wait dialog is shown
     * over an Activity until the request ends; canCancel lets the user cancel it, which cancels the request.
     */
    public <T> void add(Context context, int what, Request<T> request, HttpListener<T> callback, boolean canCancel, boolean isLoading) {
        requestQueue.add(what, request, new HttpResponseListener<T>(context, request, callback, canCancel, isLoading));
    }
}
