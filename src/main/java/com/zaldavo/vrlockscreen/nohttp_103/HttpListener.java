/*
 * Callbacks for a NoHttp request: the typed response, or failure details.
 */
package com.zaldavo.vrlockscreen.nohttp_103;

import com.yolanda.nohttp.rest.Response;

public interface HttpListener<T> {
    void onSucceed(int what, Response<T> response);

    void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);
}
