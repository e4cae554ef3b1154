/*
 * Opens the app's SQLite word database through OrmLite and, when the file is first created, builds
 * one table per entity class in a static registry. The file name is a static value read only by
 * the constructor, so setDataBaseName must run before a helper is built, as SQLWordsTools.init
 * does. onUpgrade does nothing, so raising DATABASE_VERSION alters no existing table.
 */
package cn.garvitix.supercet.superword.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.garvitix.supercet.superword.bean.ErorrWord;
import cn.garvitix.supercet.superword.bean.NewWord;
import cn.garvitix.supercet.superword.bean.Option;
import cn.garvitix.supercet.superword.bean.SmartWord;
import cn.garvitix.supercet.superword.bean.TempSaveWord;
import cn.garvitix.supercet.superword.bean.UserLearnRecord;
import cn.garvitix.supercet.superword.bean.Word;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	//版本应修改，或者添加onUpgrade时
	private final static int DATABASE_VERSION = 5;

	// tables to be use
	private final static List<Class<?>> tables = new ArrayList<Class<?>>();

	/**
	 * Changing this later does not affect a helper that already exists; it only applies to the
	 * next constructor call.
	 */
	private static String dataBaseName ="super_word.db";
	
    public static String getDataBaseName() {
		return dataBaseName;
	}

	public static void setDataBaseName(String dataBaseName) {
		DatabaseHelper.dataBaseName = dataBaseName;
	}

	static {
		tables.add(Word.class);
		tables.add(Option.class);
		tables.add(NewWord.class);
		tables.add(ErorrWord.class);
		tables.add(SmartWord.class);
		tables.add(TempSaveWord.class);
		tables.add(UserLearnRecord.class);
	}

	public DatabaseHelper(Context context) {
		super(context, dataBaseName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			int tmp_size = tables.size();
			for (int i = 0; i < tmp_size; i++) {
				// Tables are created in registry order, and the first SQLException aborts creation
				// as an unchecked exception.
				TableUtils.createTable(connectionSource, tables.get(i));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		//如果新版本有新的表增加，需要将其添加到list中
	}

	
}
