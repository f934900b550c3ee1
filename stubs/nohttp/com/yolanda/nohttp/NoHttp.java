// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp), written for this app: only the members the app calls.
package com.yolanda.nohttp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.JsonObjectRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NoHttp {

    private static Context sContext;
    private static Handler sMainHandler;

    public static void initialize(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Request<JSONObject> createJsonObjectRequest(String url) {
        return new JsonObjectRequest(url, RequestMethod.GET);
    }

    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new JsonObjectRequest(url, method);
    }

    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, filename, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(newExecutor(3));
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue(newExecutor(3));
    }

    /** Runs r on the main looper, where every callback of this library is delivered. */
    public static synchronized void post(Runnable r) {
        if (sMainHandler == null) sMainHandler = new Handler(Looper.getMainLooper());
        sMainHandler.post(r);
    }

    /** Opens a connection with the given method and headers; the caller writes a body and reads the answer. */
    public static HttpURLConnection open(String url, RequestMethod method, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method.name());
        for (Map.Entry<String, String> e : headers.entrySet()) conn.setRequestProperty(e.getKey(), e.getValue());
        return conn;
    }

    private static ExecutorService newExecutor(int threads) {
        return Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "NoHttp");
            t.setDaemon(true);
            return t;
        });
    }
}
