// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.rest.RequestQueue), written for this app.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.tools.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/** Runs requests on worker threads and reports to the listener on the main looper. */
public class RequestQueue {

    private final ExecutorService executor;

    public RequestQueue(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        executor.execute(() -> execute(what, request, listener));
    }

    private <T> void execute(int what, Request<T> request, OnResponseListener<T> listener) {
        if (request.isCanceled()) return;
        NoHttp.post(() -> listener.onStart(what));
        long start = System.currentTimeMillis();
        String url = request.fullUrl();
        boolean post = request.getMethod() == RequestMethod.POST;
        String body = post ? request.encodedParams() : "";
        File cache = cacheFile(request.getMethod() + " " + url + " " + body);
        int code = -1;
        T result = null;
        Exception error = null;
        HttpURLConnection conn = null;
        try {
            if (!NetUtil.isNetworkAvailable()) throw new IOException("The network is not available: " + url);
            conn = NoHttp.open(url, request.getMethod(), request.getHeaders());
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = conn.getResponseCode();
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
            byte[] data;
            try (InputStream in = conn.getInputStream()) {
                data = in.readAllBytes();
            }
            result = request.parseResponse(data);
            if (cache != null && request.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
                cache.getParentFile().mkdirs();
                Files.write(cache.toPath(), data);
            }
        } catch (Exception e) {
            error = e;
            if (cache != null && cache.exists() && request.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE) {
                try {
                    result = request.parseResponse(Files.readAllBytes(cache.toPath()));
                    error = null;
                } catch (Exception ignored) {
                }
            }
        } finally {
            if (conn != null) conn.disconnect();
        }
        final T res = result;
        final Exception err = error;
        final int responseCode = code;
        final long millis = System.currentTimeMillis() - start;
        NoHttp.post(() -> {
            if (!request.isCanceled()) {
                // The tag given to onFailed is always null here, whereas NoHttp passes the tag
                // that was set on the request.
                if (err == null) listener.onSucceed(what, new Response<>(res));
                else listener.onFailed(what, url, null, err, responseCode, millis);
            }
            listener.onFinish(what);
        });
    }

    /** One file per request key in the app's cache dir, or null before NoHttp.initialize. */
    private static File cacheFile(String key) {
        if (NoHttp.getContext() == null) return null;
        File dir = new File(NoHttp.getContext().getCacheDir(), "nohttp");
        return new File(dir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
