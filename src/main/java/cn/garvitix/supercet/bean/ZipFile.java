/*
 * ZipFile records a downloaded archive by id, url and size in a local database reached through
 * SQLTools and cupboard. Content checks compare an item's size with the stored zipSize to decide
 * whether a new archive is needed. Deleting clears every stored row and removes the file from the
 * download folder.
 */
package cn.garvitix.supercet.bean;

import android.content.Context;

import cn.garvitix.supercet.db.SQLTools;
import cn.garvitix.supercet.utils.download.DownLoadingConfig;

import java.io.File;

import nl.qbusict.cupboard.DatabaseCompartment;

public class ZipFile {

	private int id;
	private String url;
	private long zipSize;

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

	public long getZipSize() {
		return zipSize;
	}

	public void setZipSize(long zipSize) {
		this.zipSize = zipSize;
	}

	public static long getSize(long size, Context context) {
		ZipFile file = query(size, context);
		if (file != null) {
			return file.getZipSize();
		}
		return 0;
	}

	/**
	 * Clears all stored rows first, then deletes the file named by the url's last path segment;
	 * ".../a/b.zip" gives "b.zip".
	 */
	public static void delete(String url, Context context) {
		delete(context);
		String name = url.substring(url.lastIndexOf("/") + 1);
		String zipPath = DownLoadingConfig.getFilePath();
		File f = new File(zipPath, name);
		f.delete();
	}

	/**
	 * Looks for a stored row whose zipSize equals the item's size. When none exists, getSize
	 * returns 0, so a 2048-byte item reports true until a matching row is saved.
	 */
	public static boolean hasNewZip(Content smallBean, Context context) {
		long size = smallBean.getSize();
		long zipSize = getSize(smallBean.getSize(), context);
		return size != zipSize;
	}

	public static ZipFile query(long size, Context context) {
		DatabaseCompartment compartment = SQLTools.getInstance(context);
		return compartment.query(ZipFile.class)
				.withSelection("zipSize=?", String.valueOf(size)).get();
	}

	public static void save(ZipFile zip, Context context) {
		DatabaseCompartment compartment = SQLTools.getInstance(context);
		compartment.put(zip);
	}

	public static void delete(Context context) {
		DatabaseCompartment compartment = SQLTools.getInstance(context);
		// Passes no selection, so every ZipFile row is removed.
		compartment.delete(ZipFile.class, null, null);
	}

}
