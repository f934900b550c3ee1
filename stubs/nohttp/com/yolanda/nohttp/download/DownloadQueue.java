// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.download.DownloadQueue), written for this app.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Downloads on worker threads into "<filename>.nohttp", renamed to the target when complete.
 * With isRange a partial temp file is resumed by a Range request; callbacks arrive on the main looper.
 */
public class DownloadQueue {

    private final ExecutorService executor;

    public DownloadQueue(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * onCancel is never called in this stub, because its download requests cannot be cancelled; in
     * NoHttp a download request can be cancelled, and its listener then gets onCancel.
     */
    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        executor.execute(() -> {
            try {
                String path = download(what, request, listener);
                NoHttp.post(() -> listener.onFinish(what, path));
            } catch (Exception e) {
                NoHttp.post(() -> listener.onDownloadError(what, e));
            }
        });
    }

    private String download(int what, DownloadRequest request, DownloadListener listener) throws IOException {
        File folder = new File(request.fileFolder);
        File target = new File(folder, request.filename);
        File temp = new File(folder, request.filename + ".nohttp");
        if (target.exists()) {
            if (!request.isDeleteOld) return target.getAbsolutePath();
            target.delete();
        }
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
        long range = request.isRange && temp.exists() ? temp.length() : 0;
        HashMap<String, String> headers = new HashMap<>();
        if (range > 0) headers.put("Range", "bytes=" + range + "-");
        HttpURLConnection conn = NoHttp.open(request.url, RequestMethod.GET, headers);
        try {
            int code = conn.getResponseCode();
            if (code == 416) temp.delete(); // the partial file no longer fits the server's file
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + request.url);
            boolean resume = code == 206;
            if (!resume) range = 0;
            long length = conn.getContentLengthLong();
            long allCount = length < 0 ? 0 : length + range;
            long rangeSize = range;
            Headers responseHeaders = new Headers(conn.getHeaderFields());
            NoHttp.post(() -> listener.onStart(what, resume, rangeSize, responseHeaders, allCount));
            long count = range;
            int last = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp, resume)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    count += n;
                    int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    if (progress != last) {
                        last = progress;
                        NoHttp.post(() -> listener.onProgress(what, progress, allCount));
                    }
                }
            }
            if (last != 100) NoHttp.post(() -> listener.onProgress(what, 100, allCount));
            if (!temp.renameTo(target)) throw new IOException("Cannot rename " + temp + " to " + target);
            return target.getAbsolutePath();
        } finally {
            conn.disconnect();
        }
    }
}
