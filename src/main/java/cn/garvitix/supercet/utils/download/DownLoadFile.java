/*
 * Holds the record of one downloadable file, keyed by its URL: where it is cached, how far it has
 * got and which state it is in. It starts, resumes or upgrades that download through
 * DownLoadTools. Instance prefers the live entry in DownLoadTools' in-progress map, then the
 * stored record from FileManager, then a fresh one built from a Content. The download thread
 * reports back through downloadStart, downloadComplete, downloadException and stopDownLoading,
 * which set the state and hand the record to FileManager. Records are also saved as a JSON list
 * and read back by LoadingCache through fastjson.
 */
package cn.garvitix.supercet.utils.download;

import android.content.Context;
import android.widget.Toast;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.utils.DebugTool;
import cn.garvitix.supercet.utils.file.FileManager;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.NetConnectUtil;

import com.alibaba.fastjson.JSON;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载文件
 */
public class DownLoadFile implements Serializable {
	private static final long serialVersionUID = -6947082586659224559L;
	private int id;// 本地id
	private boolean isInit = false;
	private long size;// 文件大小
	private String url;// 文件下载路径
	/**
	 * Whole percent from 0 to 100, set by DownLoadTools while writing; within one run it only
	 * rises, because it is updated only when the percent goes up.
	 */
	private int rate;// 下载进度
	/**
	 * Byte offset already written to the cache file; a resumed download seeks there and requests
	 * the byte range starting from it.
	 */
	private long lastPos;// 下载的位置
	private String secondLevelCacheDir;//二级缓存工录
	private String oldFilePath;//旧文件路径 ，升级用
	private String updateUrl;//更新url
	
	public enum DownLoadState {
		newfile, complete, pause, downloading
	}

	/**
	 * Every record starts as newfile; DownLoadTools.init marks all loaded records pause, which is
	 * the state continueDownLaod needs to resume them.
	 */
	private DownLoadState state = DownLoadState.newfile;
	
	private int version;//版本

	public String getOldFilePath() {
		return oldFilePath;
	}

	public void setOldFilePath(String oldFilePath) {
		this.oldFilePath = oldFilePath;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * Extraction folder is the cache folder plus the numeric id, e.g. id 12 gives <cache
	 * root>/<subfolder>/12.
	 */
	public String getUnzipPath(){
		return getCacheDir() + File.separator+getId();
	}

	public DownLoadFile() {
		super();
	}

	private DownLoadFile(Content itemContent) {
		super();
		this.id = itemContent.getId();
		this.url = itemContent.getUrl();
		this.updateUrl = itemContent.getIncrementUrl();
		this.size = itemContent.getSize();
		this.version = itemContent.getVersion();
		// The cache subfolder comes from the content type; getCacheDir and every path getter
		// depend on it, so a record made with the public constructor needs it set before any path
		// is asked for.
		this.secondLevelCacheDir =  Content.MyFileType.prase(itemContent.getType()).CacheDir;
		DebugTool.syso("Content:"+itemContent.toString());
	}

	/**
	 * A record already in DownLoadTools' map is returned as is, so the UI and the running thread
	 * share one object. Otherwise the stored FileManager record matching a fresh one is taken.
	 * Only when there is none is a fresh record used.
	 */
	public static DownLoadFile Instance(Content itemContent) {
		DownLoadFile downLoadFile = DownLoadTools.getDownLoadingFile(itemContent
				.getUrl());
		if (downLoadFile == null) {
			downLoadFile = new DownLoadFile(itemContent);
			downLoadFile = FileManager.getLocalFile(downLoadFile);
			if(downLoadFile == null){
				// getLocalFile returned nothing, so the record built above is rebuilt; without
				// this the method would return null.
				downLoadFile = new DownLoadFile(itemContent);
			}
		}
		return downLoadFile;
	}

	public String getSecondLevelCacheDir() {
		return secondLevelCacheDir;
	}

	public void setSecondLevelCacheDir(String secondLevelCacheDir) {
		this.secondLevelCacheDir = secondLevelCacheDir;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public DownLoadState getState() {
		return state;
	}

	public void setState(DownLoadState state) {
		this.state = state;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public long getLastPos() {
		return lastPos;
	}

	public void setLastPos(long lastPos) {
		this.lastPos = lastPos;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFileName() {
		return subFileName(url);
	}

	public static String subFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public String getCacheFilePath() {
		return getCacheDir() + File.separatorChar + getFileName();
	}

	public File getCacheFile() {
		return new File(getCacheDir(), getFileName());
	}

	/**
	 * When URLs repeat in the record, the last one read wins, and map entries already under the
	 * same URL are overwritten.
	 */
	public static void LoadingCacheToMap(Map<String, DownLoadFile> mDownLoadFiles,
			File cacheFile) {
		List<DownLoadFile> DownLoadFiles = LoadingCache(cacheFile);
		for (int i = 0; i < DownLoadFiles.size(); i++) {
			DownLoadFile file = DownLoadFiles.get(i);
			mDownLoadFiles.put(file.getUrl(), file);
		}
	}

	/**
	 * Never returns null: a missing file, a read error or bad JSON all give an empty list, and the
	 * errors are only printed.
	 */
	public static List<DownLoadFile> LoadingCache(File cacheFile) {
		List<DownLoadFile> DownLoadFiles = new ArrayList<DownLoadFile>();
		BufferedInputStream bin = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!cacheFile.exists()) {
				DownLoadFiles = new ArrayList<DownLoadFile>();
				return DownLoadFiles;
			}
			bin = new BufferedInputStream(new FileInputStream(cacheFile));
			// 初始化大小
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = bin.read(buf)) > 0) // 读取文件
			{
				baos.write(buf, 0, len);
			}
			// Decoded with the platform default charset, the same one saveDownLoadingFile encodes
			// with through String.getBytes().
			String json = new String(baos.toByteArray());
			DownLoadFiles = JSON.parseArray(json, DownLoadFile.class);
			if (DownLoadFiles == null) {
				DownLoadFiles = new ArrayList<DownLoadFile>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
				}
			}
		}
		return DownLoadFiles;
	}

	/**
	 * Throws when no subfolder is set; otherwise the result is the configured cache root, a
	 * separator and the subfolder.
	 */
	public String getCacheDir() {
		if (secondLevelCacheDir == null) {
			throw new RuntimeException("mSecondLevelCacheDir 为空");
		}
		return secondLevelCacheDir != null ? DownLoadingConfig
				.getCacheFilePath() + File.separatorChar + secondLevelCacheDir
				: DownLoadingConfig.getCacheFilePath();
	}

	@Override
	public String toString() {
		return "DownLoadFile [lastPos=" + lastPos + ", id=" + id + ", size="
				+ size + ", url=" + url + ", rate=" + rate
				+ ", mSecondLevelCacheDir=" + secondLevelCacheDir
				+ ", isInit=" + isInit + ", state=" + state + "]";
	}
	
	/**
	 * Needs both the FileManager record and the file on disk. When the record exists but the file
	 * is gone, this object's position, rate and init flag (not the stored record's) are cleared,
	 * so a new download starts from zero.
	 */
	public boolean exist(){
		//缓存里面
		DownLoadFile df = FileManager.getLocalFile(this);
		if(df == null ){
			return false;
		}
		//文件
		if (df.getCacheFile().exists()){
			return true;
		} 
		//文件有时找不到，重置
		reset();
		return false;
	}
	
	/**
	 * True only when the given version is strictly higher: stored 3 against 4 gives true, 3
	 * against 3 gives false.
	 */
	public boolean isNewest(int version){
		if(version > this.getVersion()){
			return true;
		}
		return false;
	}
	
	private void reset(){
		lastPos = 0;
		rate = 0;
		isInit = false;
	}
	
	public void delete(){
		//删除缓存
		FileManager.deleteFile(this);
		//删除文件
		getCacheFile().delete();
		
	}
	
	/**
	 * 正常下载
	 * @param context
	 * @param holder
	 */
	public void downLoadFile(Context context,CatalogAdapter.ViewHolder holder) {
		// Does nothing when the URL is already in DownLoadTools' map, whatever its state, so a
		// paused entry has to go through continueDownLaod; when offline it only shows a toast.
		if (NetConnectUtil.isNetworkConnected(context)) {
			DownLoadTools mDownLoading = DownLoadTools.getInstance();
			// 新建下载文件; its progress handler goes in first, so that a quick download's messages reach it
			if(!DownLoadTools.hasDownLoadQuene(this)){
				// 添加进度条
				DownloadProgressHandler handler = new DownloadProgressHandler(holder,
						context);
				DownLoadTools.addHandler(getUrl(), handler);
				mDownLoading.downLoad(this, context);
			}
		} else {
			CustomToast
					.showToast(context, context.getResources().getString(
							R.string.hint_net_error), Toast.LENGTH_SHORT);
		}
	}
	/**
	 * 反向下载
	 * @param context
	 * @param holder
	 */
	public void downLoadFileRever(Context context,CatalogAdapter.ViewHolder holder) {
		// Starts nothing; it only points the progress messages of a download already known for
		// this URL at the given row, replacing the previous handler.
		if (NetConnectUtil.isNetworkConnected(context)) {
			// 添加进度条
			DownloadProgressHandler handler = new DownloadProgressHandler(holder,
					context);
			DownLoadTools.addHandler(getUrl(), handler);
		} else {
			CustomToast
					.showToast(context, context.getResources().getString(
							R.string.hint_net_error), Toast.LENGTH_SHORT);
		}
	}
	/**
	 * 主动继续下载,
	 * @param context
	 * @param holder
	 */
	public void continueDownLaod(Context context,CatalogAdapter.ViewHolder holder) {
		// continueDownLoad succeeds only for a paused map entry, and here the handler is
		// registered after the thread is queued. Any other case falls to downLoadFile, which again
		// does nothing if the URL is in the map, e.g. while it is downloading.
		if (NetConnectUtil.isNetworkConnected(context)) {
			DownLoadTools mDownLoading = DownLoadTools.getInstance();
			// 继续下载
			if(mDownLoading.continueDownLoad(this, context)){
				// 添加进度条
				DownloadProgressHandler handler = new DownloadProgressHandler(holder,
						context);
				DownLoadTools.addHandler(getUrl(), handler);
				
			}else {
				
				downLoadFile(context,holder);
			}
		} else {
			CustomToast
					.showToast(context, context.getResources().getString(
							R.string.hint_net_error), Toast.LENGTH_SHORT);
		}
	}
	
	public void updateFile(Context context,Content itemContent,CatalogAdapter.ViewHolder holder){
		DownLoadFile newFile = new DownLoadFile(itemContent);
		// Incremental only for a jump of exactly one version with an increment URL. Current 2 and
		// new 3 downloads the increment and remembers the old file's path. Current 2 and new 4, or
		// no increment URL, deletes the old record and file and fetches the full URL.
		if(newFile.getVersion() - this.getVersion() == 1 && newFile.getUpdateUrl() != null){
			newFile.setOldFilePath(getCacheFilePath());
			// From here the download URL, and with it the cache file name, comes from the
			// increment URL.
			newFile.setUrl(newFile.getUpdateUrl());
			
		}else{
			//删除
			this.delete();
		}
		//录入缓存
		newFile.downLoadFile(context, holder);
	}
	
	public void downloadComplete(){
		setState(DownLoadState.complete);
		FileManager.updateFile(this);
	}
	
	/**
	 * Only this callback adds a FileManager record; complete, exception and stop update it.
	 * DownLoadTools calls it before the thread is queued.
	 */
	public void downloadStart(){
		setState(DownLoadState.downloading);
		FileManager.addNewFile(this);
	}
	
	public void downloadException(){
		setState( DownLoadState.pause);
		FileManager.updateFile(this);
	}
	
	public void stopDownLoading(){
		setState( DownLoadState.pause);// 下载状态变成暂停
		FileManager.updateFile(this);
	}
}
