// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.download.DownloadListener), written for this app.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

/** Every method is called on the main looper. */
public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    /** rangeSize: bytes already on disk when resuming; allCount: full file size, 0 when unknown. */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress: 0-100; fileCount: full file size, 0 when unknown. */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
