/*
 * Runs the downloads. A lazily created singleton owns a pool of five threads, and two static maps
 * keyed by URL hold the files in progress and the UI handlers that receive their progress.
 * downLoad or continueDownLoad puts a DownLoadFile in the map and queues a DownloadThread. That
 * thread opens or creates the cache file, asks for the bytes from the saved position and writes
 * them, sending START, DOWNLOADING, COMPLETE, SPACE or FAILED messages. The map is saved as JSON
 * to downloadRecord.txt and reloaded by init, and a static stop flag halts every writer loop until
 * init clears it.
 */
package cn.garvitix.supercet.utils.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.garvitix.supercet.utils.download.DownLoadFile.DownLoadState;

import com.alibaba.fastjson.JSON;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadTools {
	/**
	 * Downloads that are queued, running or paused; an entry's presence is what hasDownLoadQuene
	 * tests and what writer checks after each chunk to decide whether to go on.
	 */
	private static Map<String, DownLoadFile> mDownLoadFiles = new ConcurrentHashMap<String, DownLoadFile>();
	/**
	 * At most one handler per URL; messages for a URL that has no handler are dropped.
	 */
	private static Map<String, Handler> mThreadhandlers = new ConcurrentHashMap<String, Handler>();// 用url作key
	/**
	 * Resolved once when the class loads, creating the download folder if needed.
	 */
	private final static String downloadRecordFile = getCacheFile(); // 记录下载进度文件
	private static final Object synchronizedKey = new Object();
	/**
	 * Shared by all threads; once set, every writer loop stops after its current chunk, and it
	 * stays set until init runs.
	 */
	private static boolean stopDownLoading = false;
	private static DownLoadTools mDownLoading;
	private static ExecutorService mDownloadPool;

	public static String getCacheFile() {
		File cacheFile = DownLoadingConfig.getDownLoadDir();
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
		return cacheFile.getAbsolutePath() + File.separator
				+ "downloadRecord.txt";
	}

	public static Handler getHandler(String url) {
		return mThreadhandlers.get(url);
	}

	public static Map<String, Handler> getThreadhandlers() {
		return mThreadhandlers;
	}

	public static DownLoadTools getInstance() {
		if (mDownLoading == null) {
			mDownLoading = new DownLoadTools();
		}
		return mDownLoading;
	}

	/**
	 * Returns false and starts nothing when the URL is already in the map, paused or not.
	 */
	public synchronized boolean downLoad(DownLoadFile downLoadFile,
			Context context) {
		if (!hasDownLoadQuene(downLoadFile)) {
			// 新建下载文件
			mDownLoadFiles.put(downLoadFile.getUrl(), downLoadFile);
			downloadStart(downLoadFile, context);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resumes only the map's own instance, and only when it is paused; a running or unknown URL
	 * gives false.
	 */
	public synchronized boolean continueDownLoad(DownLoadFile downLoadFile,
			Context context) {
		DownLoadFile dFile = mDownLoadFiles.get(downLoadFile.getUrl());
		if (dFile != null && dFile.getState() == DownLoadState.pause) {
			downloadStart(dFile, context);
		} else {
			return false;
		}
		return true;
	}

	private DownLoadTools() {
		// Five worker threads: a sixth download waits in the pool's queue until one of them
		// finishes.
		mDownloadPool = Executors.newFixedThreadPool(5);
	}

	private void downloadStart(DownLoadFile downLoadFile, Context context) {
		// The record is marked downloading and added to FileManager before the thread can run.
		downLoadFile.downloadStart();
		DownloadThread mDownloadThread = new DownloadThread(downLoadFile,
				context);
		mDownloadPool.execute(mDownloadThread);
	}

	/**
	 * The entry stays in the map as paused, so continueDownLoad can restart it from lastPos.
	 */
	private void downloadException(DownLoadFile dFile) {
		sendMessage(dFile, 0, DownLoadingConfig.DOWN_TYPE.FAILED);
		dFile.downloadException();
	}

	/**
	 * State and record come first, then the COMPLETE message while the handler is still
	 * registered; after that the handler and the map entry go, and the remaining map is saved.
	 */
	private void downloadComplete(DownLoadFile dFile) {
		dFile.downloadComplete();
		sendMessage(dFile, 0, DownLoadingConfig.DOWN_TYPE.COMPLETE);
		removeHandler(dFile);
		deleteDownloading(dFile);
		updateDownLoadData();
	}

	/**
	 * An existing cache file is reopened and resumed at the saved position. Otherwise the file is
	 * created with the size the server reports, when the storage has room for it.
	 */
	private class DownloadThread extends Thread {
		private DownLoadFile dFile;

		public DownloadThread(DownLoadFile dFile, Context context) {
			this.dFile = dFile;
		}

		public void run() {
			RandomAccessFile fos = null;
			InputStream is = null;
			String cachefilePath = dFile.getCacheFilePath();
			try {
				sendMessage(dFile, dFile.getRate(),
						DownLoadingConfig.DOWN_TYPE.START);// 发送通知开始下载
				// An existing cache file is only reopened; its length, not the server's size, then
				// serves as the total for the percent.
				if (dFile.getCacheFile().exists()) {
					// 下载过
					fos = new RandomAccessFile(cachefilePath, "rw");
				} else {
					// 初始下载
					long fileSize = requestDataSize(dFile.getUrl());// 取得文件大小
					// Free space must be strictly greater than the reported size; otherwise a
					// SPACE message is sent and the entry is dropped from the map.
					if (FileTools.getSDCardFreeSpace() <= fileSize) {
						sendMessage(dFile, 0,
								DownLoadingConfig.DOWN_TYPE.SPACE);
						deleteDownloading(dFile);
						return;
					}
					fos = FileTools.createFile(dFile, fileSize);
				}
				is = requestData(dFile.getUrl(), dFile.getLastPos());
				// False means stopped or removed from the map; nothing is reported here in that
				// case.
				boolean isComplete = writer(is, dFile, fos);
				if (isComplete) {
					downloadComplete(dFile);
				}
			} catch (Exception e) {
				// Any failure, including network errors and a zero total length in writer, sends
				// FAILED and leaves the entry paused.
				downloadException(dFile);
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteDownloading(DownLoadFile dFile) {
		// 从文件记录中删除
		mDownLoadFiles.remove(dFile.getUrl());
	}

	/**
	 * True for any state, paused included; only the URL is compared.
	 */
	public static boolean hasDownLoadQuene(DownLoadFile downLoadFile) {
		DownLoadFile file = mDownLoadFiles.get(downLoadFile.getUrl());
		if (file == null) {
			return false;
		}
		return true;
	}

	/**
	 * Scans every entry, so it is true if at least one is downloading.
	 */
	public static boolean hasDownLoadingFile() {
		boolean isDownLoading = false;
		Iterator<Entry<String, DownLoadFile>> it = mDownLoadFiles.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, DownLoadFile> entry = it.next();
			if (entry.getValue().getState()
					.equals(DownLoadFile.DownLoadState.downloading)) {
				isDownLoading = true;
			}
		}
		return isDownLoading;
	}

	private boolean writer(InputStream is, DownLoadFile dlfile,
			RandomAccessFile fos) throws IOException {// 流处理

		byte[] buf = new byte[64 * 1024];
		long hasRead = dlfile.getLastPos(); // 该文件已下载长度
		// Length of the cache file: e.g. 1,000,000 bytes with 250,000 read gives rate 25; a zero
		// length makes the division below throw.
		long totalLength = fos.length(); // 文件大小
		int oldrate = 0; // 当前进度
		int len = 0;
		fos.seek(hasRead);// 设置下载位置
		while ((len = is.read(buf)) != -1) {
			// Removing the entry from the map through deleteDownloading cancels the download here,
			// before the next chunk is written.
			if (!hasDownLoadQuene(dlfile)) {
				removeHandler(dlfile);
				return false;
			}
			fos.write(buf, 0, len);
			hasRead += len;
			int rate = (int) (hasRead * 100 / totalLength);
			// The position is stored only when the whole percent rises, so after a stop up to
			// about one percent of bytes is fetched and written again on resume.
			updateDownloadRate(dlfile, rate, oldrate, hasRead);
			if (stopDownLoading == true) {
				dlfile.stopDownLoading();
				return false;
			}
			oldrate = rate;
		}
		return true;
	}

	private void sendMessage(DownLoadFile dFile, int rate,
			DownLoadingConfig.DOWN_TYPE type) {
		// 有handler才发送，不然浪费资源
		Handler handler = mThreadhandlers.get(dFile.getUrl());
		if (handler != null) {
			Message msg = new Message();
			// what is always the DOWNLOADING id; the real kind travels in the bundle under TYPE,
			// together with the rate.
			msg.what = DownLoadingConfig.DOWN_TYPE.DOWNLOADING.id;
			Bundle b = new Bundle();
			b.putInt(DownloadProgressHandler.RATE, rate);
			b.putInt(DownloadProgressHandler.TYPE, type.id);
			msg.setData(b);
			handler.sendMessage(msg); // 向Handler发送消息,更新UI
		}
	}

	/**
	 * Replaces any earlier handler for the URL, so only the latest row receives progress.
	 */
	public synchronized static void addHandler(String url, Handler handler) {
		mThreadhandlers.remove(url);// 移除出可能
		mThreadhandlers.put(url, handler);
	}

	public void removeHandler(DownLoadFile dFile) {

		mThreadhandlers.remove(dFile.getUrl());
	}

	/**
	 * Connects only to read Content-Length; getContentLength gives -1 when the server sends none.
	 */
	private int requestDataSize(String fileUrl) throws Exception {
		URL url = new URL(fileUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(30 * 1000);
		conn.setRequestMethod("GET");
		int fileSize = conn.getContentLength();
		conn.disconnect();
		return fileSize;
	}

	private InputStream requestData(String fileUrl, long startPos)
			throws Exception {
		URL url = new URL(fileUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(30 * 1000);
		conn.setRequestProperty("Connetion", "Keep-Alive");
		conn.setRequestProperty("User-Agent", "NetFox");
		// e.g. lastPos 4096 asks for 'bytes=4096-', and 0 asks for the whole file.
		conn.setRequestProperty("Range", "bytes=" + startPos + "-");
		InputStream is = conn.getInputStream();
		// A server that ignores the range answers 200 with the whole file: the bytes before the
		// saved position, which are on disk already, are skipped.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			for (long left = startPos; left > 0 && is.read() != -1; left--) {
			}
		}
		return is;
	}

	private void updateDownloadRate(DownLoadFile dFile, int rate, int oldRate,
			long hasRead) {
		// oldRate is the previous chunk's percent and starts at 0 on each run, so updates fire
		// only when the percent goes up.
		if (rate > oldRate) {
			// Writes to the instance held in the map, which is the one the thread holds when the
			// download was started through this class.
			DownLoadFile file = mDownLoadFiles.get(dFile.getUrl());
			file.setRate(rate);
			file.setLastPos(hasRead);
			sendMessage(dFile, rate, DownLoadingConfig.DOWN_TYPE.DOWNLOADING);
		}
	}

	public static void stopDownLoadingAndsaveData() {
		// Every running writer stops after its next chunk, and every saved entry is marked pause.
		stopDownLoading = true;// 手动停止,不耗CPU
		saveDownLoadingFile(stopDownLoading);
	}

	public static void updateDownLoadData() {
		saveDownLoadingFile(stopDownLoading);
	}

	public static void saveData() {
		saveDownLoadingFile(stopDownLoading);
	}

	/**
	 * The lock keeps two saves from writing the record file at the same time; an empty map deletes
	 * the file instead of writing an empty list.
	 */
	public static void saveDownLoadingFile(boolean isStop) {
		synchronized (synchronizedKey) {
			if (mDownLoadFiles == null) {
				return;
			}
			File file = new File(downloadRecordFile);
			if (mDownLoadFiles.size() == 0) {
				file.delete();
				return;
			}
			File cacheFile = DownLoadingConfig.getDownLoadDir();
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			// JSON
			List<DownLoadFile> list = new ArrayList<DownLoadFile>();
			Iterator<Entry<String, DownLoadFile>> it = mDownLoadFiles
					.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, DownLoadFile> entry = it.next();
				// isStop marks the in-memory entries pause too, not just the saved copy.
				if (isStop) {
					entry.getValue().setState(DownLoadState.pause);
				}
				list.add(entry.getValue());
			}

			String json = JSON.toJSONString(list);

			ByteArrayInputStream bais = null;
			BufferedOutputStream bos = null;

			try {
				// 转换成输入流从byte
				bais = new ByteArrayInputStream(json.getBytes());
				// 实例化文件并写文件
				bos = new BufferedOutputStream(
						new FileOutputStream(downloadRecordFile));

				byte[] buf = new byte[1024 * 64];
				int len = 0;
				while ((len = bais.read(buf)) > 0) // 读取文件
				{
					bos.write(buf, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null)
						bos.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * Clears the stop flag and loads the saved records into the map. They are marked pause because
	 * no thread runs for them yet, which is the state continueDownLoad needs.
	 */
	public static void init() {
		stopDownLoading = false;
		DownLoadFile.LoadingCacheToMap(mDownLoadFiles,
				new File(downloadRecordFile));
		Iterator<Entry<String, DownLoadFile>> it = mDownLoadFiles.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, DownLoadFile> entry = it.next();
			entry.getValue().setState(DownLoadState.pause);// 对象是地址引用，所以会同步
		}
	}

	/**
	 * 是否正在下载此文件
	 * 
	 * @param dFile
	 * @return
	 */
	public static boolean isDownLoading(DownLoadFile dFile) {
		// Needs both a map entry and the downloading state; paused entries give false.
		DownLoadFile file = mDownLoadFiles.get(dFile.getUrl());
		if (file != null && file.getState() == DownLoadState.downloading) {
			return true;
		}
		return false;
	}

	public static DownLoadFile getDownLoadingFile(String url) {
		return mDownLoadFiles.get(url);
	}
}
