/*
 * Fixed record of one download thread's share of a file. Every field is set once in the
 * constructor and only read back through the getters.
 */
package com.zaldavo.vrlockscreen.download;

/**
 * One row of download_info: a thread's byte range (end inclusive) and its progress, in table
 * column order.
 */
public class ThreadDownloadInfo {

	private int threadId;
	private long startPos;
	/**
	 * Inclusive, so a thread's range holds endPos - startPos + 1 bytes, e.g. 0 to 999 is 1000.
	 */
	private long endPos;
	/**
	 * Progress of this thread within its own range.
	 */
	private long completeSize;
	private String urlString;
	private String coverString;
	private String title;
	private int state;
	/**
	 * Size of the whole file, not of this thread's range.
	 */
	private long fileSize;

	public ThreadDownloadInfo(int threadId, long startPos, long endPos, long completeSize, String urlString,
			String coverString, String title, int state, long fileSize) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.completeSize = completeSize;
		this.urlString = urlString;
		this.coverString = coverString;
		this.title = title;
		this.state = state;
		this.fileSize = fileSize;
	}

	public int getThreadId() {
		return threadId;
	}

	public long getStartPos() {
		return startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public String getUrlString() {
		return urlString;
	}

	public String getCoverString() {
		return coverString;
	}

	public String getTitle() {
		return title;
	}

	public int getState() {
		return state;
	}

	public long getFileSize() {
		return fileSize;
	}
}
