// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.rest.OnResponseListener), written for this app.
package com.yolanda.nohttp.rest;

/** Every method is called on the main looper. */
public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

    void onFinish(int what);
}
