// Stand-in for NoHttp 1.0.3 (com.yolanda.nohttp.download.DownloadRequest), written for this app.
package com.yolanda.nohttp.download;

/** A GET of url saved as fileFolder/filename. */
public class DownloadRequest {

    final String url;
    final String fileFolder;
    final String filename;
    final boolean isRange;
    final boolean isDeleteOld;

    public DownloadRequest(String url, String fileFolder, String filename, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.fileFolder = fileFolder;
        this.filename = filename;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }
}
