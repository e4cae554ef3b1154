/*
 * Provides generic ORMLite persistence helpers for word entities, and subclasses inherit a
 * database-generated integer key. Each static method gets a Dao for the entity class from
 * SQLWordsTools and runs one create, update, query, count or delete through it. The list save runs
 * on its own thread and returns before any row is written, so callers cannot count on the data
 * being present right after it returns.
 */
package cn.garvitix.supercet.superword;

import cn.garvitix.supercet.bean.BaseBean;
import cn.garvitix.supercet.superword.db.DatabaseHelper;
import cn.garvitix.supercet.superword.db.SQLWordsTools;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 单独的Word类，
 */
public abstract class BaseWord extends BaseBean implements Serializable {
	private static final long serialVersionUID = 4257990264943203807L;

	
	public static final String WORD_ID = "word_id";
	public static final String USER_NAME = "user_name";
	
	@DatabaseField(generatedId = true)
	private int autoId;

	public int getAutoId() {
		return autoId;
	}

	public void setAutoId(int autoId) {
		this.autoId = autoId;
	}
	
	public static <T> int saveToDB(T bean) throws Exception {
		int reslut = -1;
		DatabaseHelper db = SQLWordsTools.getDB();
		final Dao<T, Integer> dao = db.getDao((Class<T>) bean.getClass());
		try {
			// Insert first; if that throws for any reason, such as the row already existing, the
			// same bean is written with update instead, and the returned count comes from
			// whichever call succeeded.
			reslut = dao.create(bean);
		} catch (Exception e) {
			reslut = dao.update(bean);
		}
		return reslut;
	}
	
	public static <T> List<T> queryAll(Class<T> clazz) throws Exception {
		DatabaseHelper db = SQLWordsTools.getDB();
		final Dao<T, Integer> dao = db.getDao(clazz);
		return dao.queryForAll();
	}
	
	public static <T> void saveToDB(final List<T> beans) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				try {
					final DatabaseHelper db = SQLWordsTools.getDB();
					// The Dao is taken from the first element's class, so every element must share
					// it; an empty list makes get(0) throw, the outer catch prints it, and nothing
					// is saved.
					final Dao dao = db.getDao(beans.get(0).getClass());
					dao.callBatchTasks(new Callable<Integer>() {
						@Override
						public Integer call() throws Exception {
							for (Object bean : beans) {
								try {
									// A failed item is skipped without a message, so one bad row
									// does not abort the batch.
									dao.createIfNotExists(bean);
								} catch (Exception e) {
								}
							}
							dao.commit(db.getConnectionSource().getReadWriteConnection());
							return null;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	public static <T> long queryTotal(Class<T> clazz) throws SQLException {
		DatabaseHelper db = SQLWordsTools.getDB();
		Dao<T, Integer> dao = db.getDao(clazz);
		return dao.countOf();
	}
	
	public static <T> void deleteAll(Class<T> clazz) {
		try {
			Dao<T, Integer> dao = SQLWordsTools.getDao(clazz);
			DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
			// The builder has no where clause, so the prepared delete removes every row; failures
			// are printed, not thrown.
			dao.delete(deleteBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
