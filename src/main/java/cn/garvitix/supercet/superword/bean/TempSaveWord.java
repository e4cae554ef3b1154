/*
 * Stores, per user, the ids of words from a session, together with the option chosen for each and
 * a data type that separates plain word lists (0) from answered selections (1). saveTempDataToDB
 * writes one row per Word under the current username. The two query methods read the matching Word
 * rows back through an id subquery and attach each word's options; queryTempSelectData also
 * restores the chosen option. deleteTempData removes all of the current user's rows. Every helper
 * keys on InfoApp.USER's username and only prints an SQLException, so a failed query returns null.
 */
package cn.garvitix.supercet.superword.bean;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.superword.BaseWord;
import cn.garvitix.supercet.superword.db.SQLWordsTools;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "temp_save_word")
public class TempSaveWord extends BaseWord {

	private static final long serialVersionUID = -6358219453825076268L;
	@DatabaseField(columnName = "user_name")
	private String userName;
	@DatabaseField(columnName = "word_id")
	private int wordId;
 	public static final String SELECTED_OPTION="selected_option";
	@DatabaseField(columnName = SELECTED_OPTION)
	private int selectOption = -1;
	public final static String DATA_TYPE = "data_type";
	@DatabaseField(columnName = DATA_TYPE)
	private int dataType;


	public TempSaveWord() {

	}


	public String getUserName() {
		return userName;
	}

 

	public void setUserName(String userName) {
		this.userName = userName;
	}

 

	public int getWordId() {
		return wordId;
	}

 

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}



	public int getSelectOption() {
		return selectOption;
	}

 

	public void setSelectOption(int selectOption) {
		this.selectOption = selectOption;
	}

	enum DataType {

		TYPE_WORDS(0), TYPE_SELECTED(1);
		public final int id;

		private DataType(int id) {
			this.id = id;

		}
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * The subquery selects word_id from the current user's type-1 rows, and the Word rows whose id
	 * is in that set are returned. A second query then fetches the same temp rows to pair each
	 * word with its saved option.
	 */
	public static List<Word> queryTempSelectData() {
		List<Word> wordBean = null;
		try {
			Dao<Word, Integer> wordDao = SQLWordsTools.getDao(Word.class);
			Dao<TempSaveWord, Integer> tempSaveDao = SQLWordsTools
					.getDao(TempSaveWord.class);
			QueryBuilder<Word, Integer> wordBuilder = wordDao.queryBuilder();
			QueryBuilder<TempSaveWord, Integer> tempBuilder = tempSaveDao
					.queryBuilder();
			QueryBuilder<TempSaveWord, Integer> tempBuilder1 = tempSaveDao
					.queryBuilder();

			tempBuilder.selectColumns("word_id");
			tempBuilder.where().eq("user_name", InfoApp.USER.getUsername())
					.and().eq(DATA_TYPE, DataType.TYPE_SELECTED.id);
			wordBuilder.where().in("id", tempBuilder);

			PreparedQuery<Word> prepare = wordBuilder.prepare();

			wordBean = wordDao.query(prepare);

			tempBuilder1.where().eq("user_name", InfoApp.USER.getUsername())
					.and().eq(DATA_TYPE, DataType.TYPE_SELECTED.id);
			List<TempSaveWord> tempdata = tempSaveDao
					.query(tempBuilder1.prepare());
			Dao<Option, Integer> optionDao = SQLWordsTools
					.getDao(Option.class);
			QueryBuilder<Option, Integer> optionBuilder = optionDao
					.queryBuilder();
			// Selected options are paired with words by word id.
			for (int i = 0; i < wordBean.size(); i++) {
				int id = wordBean.get(i).getId();
				// where() replaces the builder's previous condition, so the reused builder fetches
				// only the current word's options on each pass.
				optionBuilder.where().eq("word_id", id);
				List<Option> options = optionDao.query(optionBuilder.prepare());
				wordBean.get(i).setOptions(options);
				// Every temp row is scanned for every word; if several rows share an id, the last
				// one in the list sets the option.
				for (TempSaveWord t : tempdata) {
					if (t.getWordId() == id) {
						wordBean.get(i).setSelectOption(t.getSelectOption());
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return wordBean;
	}
	//查询单词
	public static List<Word> queryTempWordData() {
		// Uses the same subquery as queryTempSelectData but with type 0, and attaches options
		// without restoring the chosen option.
		List<Word> wordBean = null;
		try {
			Dao<Word, Integer> wordDao = SQLWordsTools.getDao(Word.class);
			Dao<TempSaveWord, Integer> tempSaveWord = SQLWordsTools
					.getDao(TempSaveWord.class);
			QueryBuilder<Word, Integer> queryBuilder = wordDao.queryBuilder();
			QueryBuilder<TempSaveWord, Integer> queryBuilder2 = tempSaveWord
					.queryBuilder();

			queryBuilder2.selectColumns("word_id");
			Where<TempSaveWord, Integer> where = queryBuilder2.where().eq(
					"user_name", InfoApp.USER.getUsername());
			where.and().eq(DATA_TYPE, DataType.TYPE_WORDS.id);
			queryBuilder.where().in("id", queryBuilder2);

			PreparedQuery<Word> prepare = queryBuilder.prepare();

			wordBean = wordDao.query(prepare);
			Dao<Option, Integer> optionDao = SQLWordsTools
					.getDao(Option.class);
			QueryBuilder<Option, Integer> optionBuilder = optionDao
					.queryBuilder();
			for (int i = 0; i < wordBean.size(); i++) {
				int id = wordBean.get(i).getId();
				optionBuilder.where().eq("word_id", id);
				List<Option> options = optionDao.query(optionBuilder.prepare());
				wordBean.get(i).setOptions(options);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return wordBean;
	}

	// 根据用户名删除对应缓存
	public static void deleteTempData() {

		// Removes the current user's rows of both data types.
		try {
			Dao<TempSaveWord, Integer> dao = SQLWordsTools
					.getDao(TempSaveWord.class);
			DeleteBuilder<TempSaveWord, Integer> deleteBuilder = dao
					.deleteBuilder();
			deleteBuilder.where().eq("user_name",
					InfoApp.USER.getUsername());
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null or empty list writes nothing. Rows are added in one saveToDB batch inherited from
	 * BaseWord, and existing rows are not removed here, so deleteTempData is what clears older
	 * entries.
	 */
	public static void saveTempDataToDB(List<Word> optionResut, DataType dataType) {
		if (optionResut == null || optionResut.size() == 0) {
			return;
		}
		List<TempSaveWord> temp = new ArrayList<TempSaveWord>();
		for (int i = 0; i < optionResut.size(); i++) {
			Word word = optionResut.get(i);
			TempSaveWord t = new TempSaveWord();
			t.setUserName(InfoApp.USER.getUsername());
			t.setWordId(word.getId());
			t.setSelectOption(word.getSelectOption());
			switch (dataType) {
			case TYPE_WORDS:
				t.setDataType(DataType.TYPE_WORDS.id);
				break;
			case TYPE_SELECTED:
				t.setDataType(DataType.TYPE_SELECTED.id);
				break;
			}
			temp.add(t);
		}
		saveToDB(temp);
	}

}
