/*
 * Downloads a file from a URL into a local file with several threads, each writing its own byte
 * range, and keeps each range's progress and one shared state in a database through DownloadDao,
 * so a download can be paused and resumed. getDownloadInfo must run before download: it either
 * splits the file into new ranges and saves them, or loads the saved ranges and sums their
 * progress. download starts one DownloadThread per range; each writes at its own offset, saves
 * progress after every buffer and rereads the stored state to see a pause. The thread whose finish
 * brings the count to the number of ranges sets FINISH, and any failure sets ERROR. downloadCover
 * fetches a second file on its own thread, and saveSize/init store the remote size.
 */
package com.zaldavo.vrlockscreen.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.zaldavo.vrlockscreen.sql.DownloadDao;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownLoader {

	/**
	 * One entry per thread's byte range, set by getDownloadInfo; a thread replaces entry 0 once it
	 * learns an unknown size.
	 */
	private List<ThreadDownloadInfo> infos;
	private SharedPreferences.Editor editor = null;
	public final static int INIT = 1;
	public final static int DOWNLOADING = 2;
	public final static int PAUSE = 3;
	public final static int FINISH = 4;
	public final static int ERROR = 5;
	/**
	 * Written by pause and download, and by every DownloadThread from the database after each
	 * buffer, so it follows the stored state.
	 */
	public int state = INIT;

	private DownloadInfo downloadInfo;
	private Context context;
	private String urlString;
	private String coverString;
	private String title;
	private String localFile;
	private int threadCount;
	private long fileSize;
	private DownloadDao dao;
	private Handler mHandler;
	/**
	 * Counts ranges that reached end of stream in the current start; FINISH is set when it equals
	 * infos.size().
	 */
	private final AtomicInteger finished = new AtomicInteger();

	public DownLoader(String urlString, String coverString, String localFile, String title, int threadCount, long size,
			Context context, Handler handler, SharedPreferences.Editor editor) {
		this.context = context;
		this.urlString = urlString;
		this.coverString = coverString;
		this.title = title;
		this.localFile = localFile;
		this.threadCount = threadCount;
		this.fileSize = size;
		this.editor = editor;
		mHandler = handler;
		DownloadDao.initializeInstance(context);
		this.dao = DownloadDao.getInstance();
		dao.openDatabase();
	}

	/**
	 * Needs infos from getDownloadInfo first; otherwise nothing starts. A second call while
	 * DOWNLOADING is ignored; one after a pause or an error starts the threads again.
	 */
	public synchronized void download() {
		if (infos != null) {
			if (state == DOWNLOADING)
				return;
			// Each thread closes the database when it ends: the constructor's open serves the
			// first start's first thread, every other thread gets its own.
			for (int i = state == INIT ? 1 : 0; i < infos.size(); i++)
				dao.openDatabase();
			// Reset so that, after a resume, every range must end again before FINISH.
			finished.set(0);
			state = DOWNLOADING;
			// Stored before any thread starts, because threads reread the state after each buffer
			// and a leftover PAUSE would stop them at once.
			dao.setOneState(urlString, state);
			for (ThreadDownloadInfo info : infos) {
				new DownloadThread(info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompleteSize(),
						info.getUrlString()).start();
			}
		}
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	public void deleteAllInfo() {
		dao.deleteAllInfos();
	}

	public DownloadInfo getDownloadInfo() {
		// No saved rows for this URL means a new download.
		if (isFirst(urlString)) {
			infos = new ArrayList<ThreadDownloadInfo>();
			// Splits the file into inclusive byte ranges. The last thread takes the remainder,
			// e.g. 1000 bytes over 3 threads: 0-332, 333-665, 666-999. An unknown size gets one range.
			long range = fileSize / threadCount;
			// Every range but the last; with fileSize 0 this loop adds nothing.
			for (int i = 0; fileSize != 0 && i < threadCount - 1; ++i) {
				ThreadDownloadInfo info = new ThreadDownloadInfo(i, i * range, (i + 1) * range - 1, 0, urlString,
						coverString, title, state, fileSize);
				infos.add(info);
			}
			ThreadDownloadInfo info;
			if (fileSize != 0) {
				info = new ThreadDownloadInfo(threadCount - 1, (threadCount - 1) * range, fileSize - 1, 0, urlString,
						coverString, title, state, fileSize);
			} else {
				// Unknown size: one placeholder range 0-0 with id threadCount-1, e.g. id 2 for 3
				// threads; the thread sets its real end from the response.
				info = new ThreadDownloadInfo(threadCount - 1, 0, 0, 0, urlString, coverString, title, state, 0);
			}

			infos.add(info);
			// 保存信息到数据库
			dao.saveInfos(infos);
			downloadInfo = new DownloadInfo(fileSize, 0, urlString, title, state);
		} else {
			// Saved rows exist here, so infos.get(0) below has an entry; e.g. two rows with 300
			// and 200 bytes done report 500 complete.
			infos = dao.getInfos(urlString);
			// 得到每条线程下载的文件长度
			int size = 0;
			int completeSize = 0;
			int i = 0;
			fileSize = infos.get(i).getFileSize();
			for (ThreadDownloadInfo info : infos) {
				completeSize += info.getCompleteSize();
				size += info.getEndPos() - info.getStartPos() + 1;
			}
			downloadInfo = new DownloadInfo(fileSize, completeSize, urlString, title, state);
		}
		return downloadInfo;
	}

	/**
	 * downloadRun reads thumbUrl and thumbFile when it runs, so it uses the values present at that
	 * moment.
	 */
	public void downloadCover(String url,String file){
		thumbUrl = url;
		thumbFile = file;
		new Thread(downloadRun).start();
	}
	private String thumbUrl;
	private String thumbFile;
	Runnable downloadRun = new Runnable() {
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile rFile = null;
			InputStream is = null;

			try {
				URL url = new URL(thumbUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setConnectTimeout(5 * 1000);

				String leng = conn.getHeaderField("Content-Length");
				// A missing Content-Length makes parseLong throw; the catch below then ends the
				// run before anything is written.
				Long thumbSize = Long.parseLong(leng);
				File file = new File(thumbFile);
				// A new or existing file is sized to the reported length, and writing starts at
				// offset 0 because there is no seek; "rwd" writes content to storage
				// synchronously.
				if (!file.exists()) {
					file.createNewFile();
					rFile = new RandomAccessFile(thumbFile, "rwd");
					rFile.setLength(thumbSize);
				}
				if (rFile == null) {
					rFile = new RandomAccessFile(thumbFile, "rwd");
					rFile.setLength(thumbSize);
				}
				is = conn.getInputStream();
				byte[] buffer = new byte[2 * 1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					rFile.write(buffer, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (rFile != null) {
						rFile.close();
					}
					if (conn != null)
						conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs init off the calling thread, since Android forbids network access on the main thread.
	 */
	public void saveSize() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				init();
			}
		}).start();	
	}

	public void init() {
		HttpURLConnection conn = null;
		RandomAccessFile rFile = null;

		try {
			// 连接网络文件
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setConnectTimeout(3000);

			String leng = conn.getHeaderField("Content-Length");
			// A missing header throws here, leaving fileSize and the stored size unchanged.
			fileSize = Long.parseLong(leng);
			dao.setOneFileSize(urlString, fileSize);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rFile != null)
					rFile.close();
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whether or not the size was read, so this DownLoader gives up one database open
			// here.
			dao.closeDatabase();
		}
	}

	private boolean isFirst(String urlString) {
		return dao.unhasInfo(urlString);
	}

	/**
	 * Only stores PAUSE; running threads see it when they reread the state after their next
	 * buffer, save progress and return.
	 */
	public void pause() {
		state = PAUSE;
		dao.setOneState(urlString, state);
	}

	public void deleteInfo(String urlString) {
		dao.deleteInfos(urlString);
	}

	public void closeDB() {
		dao.closeDatabase();
	}

	private class DownloadThread extends Thread {

		private int threadId;
		private long startPos;
		private long endPos;
		/**
		 * Bytes of this range already written, so the next write goes to startPos + completeSize.
		 */
		private long completeSize;
		private String urlString;

		public DownloadThread(int _threadId, long _startPos, long _endPos, long _completeSize, String _urlString) {
			threadId = _threadId;
			startPos = _startPos;
			endPos = _endPos;
			completeSize = _completeSize;
			urlString = _urlString;
		}

		@Override
		public void run() {

			HttpURLConnection conn = null;
			RandomAccessFile rFile = null;
			InputStream is = null;

			try {
				// 连接网络文件
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.setConnectTimeout(5 * 1000);
				
				// Asks only for the rest of the range, e.g. range 333-665 with 100 bytes done
				// requests bytes=433-665.
				if (fileSize > 0)
					conn.setRequestProperty("Range", "bytes=" + (startPos + completeSize) + "-" + endPos);

				File file = new File(localFile);
				// Size unknown: take it from the response and stretch this range, the only one, to
				// the last byte, also in infos for a later start of this DownLoader.
				if (fileSize <= 0) {
					String leng = conn.getHeaderField("Content-Length");
					fileSize = Long.parseLong(leng);
					endPos = fileSize - 1;
					dao.setOneFileSize(urlString, fileSize);
					infos.set(0, new ThreadDownloadInfo(threadId, startPos, endPos, 0, urlString, coverString, title, state, fileSize));
					if (!file.exists()) {
						file.createNewFile();
						rFile = new RandomAccessFile(localFile, "rwd");
						rFile.setLength(fileSize);
					}
				}

				// Creates and sizes the local file if absent, so that every thread can seek inside
				// it.
				if (!file.exists()) {
					file.createNewFile();
					rFile = new RandomAccessFile(localFile, "rwd");
					rFile.setLength(fileSize);
				}
				// An existing file is opened without resizing, keeping bytes already written by
				// other ranges.
				if (rFile == null) {
					rFile = new RandomAccessFile(localFile, "rwd");
				}
				// Resume offset, e.g. 333 + 100 = 433.
				rFile.seek(startPos + completeSize);
				/* 将网络流中数据存入本地文件 */
				is = conn.getInputStream();
				byte[] buffer = new byte[2 * 1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					rFile.write(buffer, 0, len);
					completeSize += len;// 把新下载的字节加入到已下载字节中
					// Progress is saved after every buffer, so a later start resumes at the last
					// written byte.
					dao.updateInfo(threadId, completeSize, urlString);
					// Rereading the stored state is how pause, from any thread, reaches this loop.
					state = dao.getOneState(urlString);
					if (state == PAUSE) {
						// 保存状态
						dao.updateInfo(threadId, completeSize, urlString);
						dao.setOneState(urlString, state);
						// Returning here skips the finished count, so a paused download never
						// reaches FINISH.
						return;
					}
				}
				dao.updateInfo(threadId, completeSize, urlString);
				// The download is finished when its last range is.
				if (finished.incrementAndGet() == infos.size()) {
					state = FINISH;
					dao.setOneState(urlString, state);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// One failing range marks the whole download ERROR; its progress is still saved so
				// a later start can resume it.
				state = ERROR;
				dao.updateInfo(threadId, completeSize, urlString);
				dao.setOneState(urlString, state);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (rFile != null) {
						rFile.close();
					}
					if (conn != null)
						conn.disconnect();
					dao.closeDatabase();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
