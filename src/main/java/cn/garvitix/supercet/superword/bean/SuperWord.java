/*
 * Holds the word list that the rest of the app reads, loading it once from a downloaded archive
 * and serving images and voice files from that download. init wires up the database, user record,
 * config and progress managers, then starts an InitData task, or only re-attaches its progress UI
 * if a load is still running. The task either reads the words back from the database or extracts
 * the archive, parses dict.xml, replaces the Word and Option tables and saves the parsed list.
 * Media lookups check the unzip directory first and fall back to the cached archive, which stays
 * open until destory.
 */
package cn.garvitix.supercet.superword.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.superword.LearnProgressManager;
import cn.garvitix.supercet.superword.db.SQLWordsTools;
import cn.garvitix.supercet.superword.listener.ProgressListener;
import cn.garvitix.supercet.superword.utils.SmartWordConfig;
import cn.garvitix.supercet.superword.utils.WordLoading;
import cn.garvitix.supercet.utils.FileUtil;
import cn.garvitix.supercet.utils.MyLog;
import cn.garvitix.supercet.utils.StringUtils;
import cn.garvitix.supercet.utils.ZIP;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.utils.file.FileManager;
import cn.garvitix.supercet.utils.img.ImageTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class SuperWord {
	public static final String WORDS = "words";
	public static final String DICT = "dict.xml";
	public static final String IMAGE = "img";
	public static final String VOICE = "mp3";
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static SuperWord mSuperWord;
	private List<Word> words;
	public UserLearnRecord mUserRecord;
	private SmartWordConfig mSmartWordConfig;
	private LearnProgressManager mLearnProgressManager;
	private DownLoadFile mDownLoadFile;
	private ZipFile mZipFile;
	/**
	 * Non-null while a load task is running; onPostExecute clears it, so the next init starts a
	 * fresh load.
	 */
	private InitData mInitData;

	public static SuperWord getInstance() {
		if (mSuperWord != null)
			return mSuperWord;
		else {
			mSuperWord = new SuperWord();
			return mSuperWord;
		}
	}

	/**
	 * init must have run first, since mDownLoadFile is only assigned there.
	 */
	public String getDictPath() {
		return mDownLoadFile.getUnzipPath() + File.separator + DICT;
	}

	public String getImagePath() {

		return mDownLoadFile.getUnzipPath() + File.separator + IMAGE;
	}

	public String getVoicePath() {
		return mDownLoadFile.getUnzipPath() + File.separator + VOICE;
	}

	/**
	 * mDownLoadFile and SQLWordsTools are set before the task starts because onPreExecute queries
	 * the Word table and doInBackground reads the download's paths.
	 */
	public void init(Activity context, DownLoadFile dfile) {
		mDownLoadFile = dfile;
		SQLWordsTools.init(context, dfile);
		InfoApp.initScreenInfo(context);
		// 初始化记录管理类
		mUserRecord = UserLearnRecord.getInstance();
		mUserRecord.init(context);
		// 初始化进度类
		mLearnProgressManager = LearnProgressManager.getInstance();
		mSmartWordConfig = SmartWordConfig.getInstance();
		// A load already in progress is not restarted; its progress view is moved to the new
		// activity instead.
		if (mInitData == null) {
			mInitData = new InitData(context);
			mInitData.execute(dfile);
		} else {
			mInitData.showProgress(context);
		}
	}

	/**
	 * After this, getImage and readZipChildFile reopen the archive on their next use, and
	 * isDataEmpty reports true until words are loaded again.
	 */
	public void destory() {
		SQLWordsTools.releaseDB();
		words = null;
		if (mZipFile != null) {
			try {
				mZipFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mZipFile = null;
		}
		System.gc();
	}

	/**
	 * True both before a load finishes and after destory, because words is null in those states.
	 */
	public boolean isDataEmpty() {
		if (words == null || words.size() <= 0) {
			return true;
		} else {
			return false;
		}

	}

	public boolean hasFirst() {
		return mLearnProgressManager.hasFirst();
	}

	/**
	 * For fileName "apple" this tries <unzip>/img/apple.jpg, then the archive entry img/apple.jpg.
	 * It returns null if neither yields data or if any exception occurs.
	 */
	public Bitmap getImage(String fileName) {
		InputStream in = null;
		Bitmap img = null;
		try {
			File picture = new File(getImagePath(), fileName + ".jpg");
			if (picture.exists()) {
				in = new FileInputStream(picture);
			} else {
				try {
					if (mZipFile == null) {
						// The archive is opened once with GBK entry names and reused by getImage
						// and readZipChildFile until destory() closes it.
						mZipFile = new ZipFile(mDownLoadFile.getCacheFile(),
								"GBK");
					}
					ZipEntry entry = mZipFile.getEntry(IMAGE + "/" + fileName
							+ ".jpg");
					// An entry of size 0, or of unknown size (-1), leaves in null, so no bitmap is
					// decoded.
					if (entry.getSize() > 0) {
						in = mZipFile.getInputStream(entry);
					}
				} catch (ZipException e) {
					e.printStackTrace();
					MyLog.writeLog(e.toString());
				}

			}

			if (in != null) {
				img = ImageTools.loadAdaptionBitmap(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return img;
	}

	/**
	 * The returned path is the same whether or not extraction succeeded, so the file may not
	 * exist.
	 */
	public String getVoice(String fileName) {

		File musicFile = new File(getVoiceLocal(fileName));
		if (!musicFile.exists()) {
			readZipChildFile(VOICE, musicFile);
		}

		return musicFile.getAbsolutePath();
	}

	/**
	 * Extracts the entry parentPath/<childFile name> from the cached archive into childFile. On
	 * Android File.separator is "/", which matches the entry names getImage uses.
	 */
	private void readZipChildFile(String parentPath, File childFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			if (mZipFile == null) {
				mZipFile = new ZipFile(mDownLoadFile.getCacheFile(), "GBK");
			}

			ZipEntry entry = mZipFile.getEntry(parentPath + File.separator
					+ childFile.getName());
			if (entry.getSize() > 0) {
				in = mZipFile.getInputStream(entry);
			}
			if (in != null) {
				FileUtil.createFile(childFile.getParentFile());
				in = new BufferedInputStream(in);
				out = new BufferedOutputStream(new FileOutputStream(childFile));
				// Copies in 10 KB chunks; out is flushed before the finally block closes both
				// streams.
				byte[] buffer = new byte[10240];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * For "apple" this gives <unzip>/mp3/apple.mp3.
	 */
	public String getVoiceLocal(String fileName) {
		StringBuffer sb = new StringBuffer();
		sb.append(getVoicePath()).append(File.separator).append(fileName)
				.append(".mp3");
		return sb.toString();
	}

	public List<Word> getWords() {

		return words;
	}

	/**
	 * Takes the DownLoadFile as its parameter and reports Integer progress. It also acts as the
	 * ProgressListener that unzipping and Word.saveToDB call back into.
	 */
	class InitData extends AsyncTask<DownLoadFile, Integer, Boolean> implements
			ProgressListener {

		private Activity context;
		private WordLoading mWordLoading;

		public InitData(Activity context) {
			this.context = context;

		}

		/**
		 * mWordLoading is created in onPreExecute, which execute runs before init can reach this
		 * branch.
		 */
		public void showProgress(Activity context) {
			this.context = context;
			mWordLoading.showProgress(context);
		}

		@Override
		protected void onPreExecute() {
			mWordLoading = new WordLoading();
			try {
				// An empty Word table forces a full re-import even if the download is marked
				// initialized. The import shows a progress bar; a plain loading view is used
				// otherwise.
				if (Word.queryTotal(Word.class) == 0) {
					mDownLoadFile.setInit(false);
				}
				if (!mDownLoadFile.isInit()) {
					mWordLoading.showProgress(context);
				} else {
					mWordLoading.show(context);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			mWordLoading.setprogress(values[0]);

			super.onProgressUpdate(values);
		}

		@Override
		public void updateProgress(int updateProgress) {
			publishProgress(updateProgress);
		}

		@Override
		protected Boolean doInBackground(DownLoadFile... param) {
			onProgressUpdate(0);
			mDownLoadFile = param[0];
			InputStream in = null;
			try {
				mSmartWordConfig.init(context);
				mLearnProgressManager.init();
				// If the download is already imported, words come from the database. Otherwise
				// dict.xml is extracted and parsed, and both tables are cleared before saving, so
				// an earlier partial import leaves no duplicates.
				if (mDownLoadFile.isInit()) {
					words = Word.queryAll(Word.class);
				} else {
					unzipFile(mDownLoadFile, this);
					File dict = new File(getDictPath());
					in = new BufferedInputStream(new FileInputStream(dict));
					words = Word.parseList(in);
					Word.deleteAll(Word.class);
					Option.deleteAll(Option.class);
					Word.saveToDB(words, this);

				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.writeLog(e.toString());
				return false;
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * When an old file path is set, the whole archive is extracted with progress, then the
		 * cache archive is deleted and the URL is restored from the old path. Otherwise only
		 * dict.xml is extracted, and images and voices are read from the archive on demand. Errors
		 * are only printed; a missing dict.xml then makes doInBackground return false when it
		 * opens the file.
		 */
		public void unzipFile(DownLoadFile dFile, ProgressListener listener) {
			try {
				if (dFile.getOldFilePath() != null) {
					ZIP.unzip(dFile.getCacheFilePath(), dFile.getUnzipPath(),
							listener);
					dFile.getCacheFile().delete();
					dFile.setUrl(dFile.getOldFilePath());
					dFile.setOldFilePath(null);
				} else {
					ZipFile mZipFile = new ZipFile(dFile.getCacheFile(), "GBK");
					try {
						ZIP.unzipSingle(mZipFile, dFile.getUnzipPath(), DICT);
					} finally {
						mZipFile.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {
			mWordLoading.dismiss(context);
			if (result) {
				mDownLoadFile.setInit(true);
				FileManager.updateFile(mDownLoadFile);
				mInitData = null;
			} else {
				StringUtils.showMessage(context, "数据解析失败，请退出词霸重新下载进入");
				mInitData = null;
			}
		}

	}
}
