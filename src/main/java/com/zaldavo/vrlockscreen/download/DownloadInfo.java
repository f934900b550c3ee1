package com.zaldavo.vrlockscreen.download;

/**
 * Summary of one download: total and completed bytes, URL, title and DownLoader state.
 */
public class DownloadInfo {

	private long fileSize;
	private long completeSize;
	private String url;
	private String title;
	private int state;

	public DownloadInfo(long fileSize, long completeSize, String url, String title, int state) {
		this.fileSize = fileSize;
		this.completeSize = completeSize;
		this.url = url;
		this.title = title;
		this.state = state;
	}
}
