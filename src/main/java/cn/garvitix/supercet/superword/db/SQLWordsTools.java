/*
 * Holds one process-wide DatabaseHelper whose file is chosen by a downloaded file's id. init must
 * run before getDB or getDao: getDB would return null and getDao would throw. Later init calls
 * reuse the open helper and ignore the new id until releaseDB clears it.
 */
package cn.garvitix.supercet.superword.db;

import android.content.Context;

import cn.garvitix.supercet.utils.download.DownLoadFile;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

public class SQLWordsTools {
	private static DatabaseHelper mDatabaseHelper;
			
	public static DatabaseHelper getDB() {
		
		return mDatabaseHelper;
	}
	
	public static void releaseDB() {
		if (mDatabaseHelper != null) {
			OpenHelperManager.releaseHelper();
			mDatabaseHelper = null;
		}
	}

	public static DatabaseHelper init(Context context,DownLoadFile dfile) {
		String dbName="super_word.db";
		if ( mDatabaseHelper == null) {
			// Ids 0 and 1 share the default file; any other id N opens "N.db", for example id 7
			// opens 7.db.
			if(dfile.getId()==0||dfile.getId()==1)
			{
				dbName="super_word.db";
			}else{
				dbName =dfile.getId()+".db";
			}
			DatabaseHelper.setDataBaseName(dbName);
			mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}

	public static <T> Dao<T, Integer> getDao(Class<T> clazz) throws SQLException {
		
		return mDatabaseHelper.getDao( clazz );
	}

}
