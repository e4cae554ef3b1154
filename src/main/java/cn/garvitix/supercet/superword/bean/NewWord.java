/*
 * Keeps each user's vocabulary book as rows pairing a username with a Word id in the new_word
 * table. Every insert, delete and query is scoped to the username of InfoApp.USER, so a user must
 * be set before any call. Reading back goes through the Word table by id instead of returning
 * NewWord rows.
 */
package cn.garvitix.supercet.superword.bean;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.superword.BaseWord;
import cn.garvitix.supercet.superword.db.SQLWordsTools;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;

/**
 * 生词本：每个用户加入生词本的单词，按 Word.id 记录。
 */
@DatabaseTable(tableName = "new_word")
public class NewWord extends BaseWord {
	private static final long serialVersionUID = -2651390876372931452L;

	@DatabaseField(columnName = USER_NAME)
	private String userName;
	@DatabaseField(columnName = WORD_ID)
	private int wordId;

	/**
	 * 把单词加入当前用户的生词本
	 */
	public static int saveToDB(Word word) throws SQLException {
		NewWord newWord = new NewWord();
		newWord.userName = InfoApp.USER.getUsername();
		newWord.wordId = word.getId();
		return SQLWordsTools.getDao(NewWord.class).create(newWord);
	}

	/**
	 * 从当前用户的生词本删除单词
	 */
	public static int deleteToDB(Word word) throws SQLException {
		Dao<NewWord, Integer> dao = SQLWordsTools.getDao(NewWord.class);
		DeleteBuilder<NewWord, Integer> deleteBuilder = dao.deleteBuilder();
		// Both values go through SelectArg, so they are bound as parameters instead of written
		// into the SQL. Every row matching the user and word pair is removed, and the return is
		// the number of rows deleted.
		deleteBuilder.where().eq(USER_NAME, new SelectArg(InfoApp.USER.getUsername()))
				.and().eq(WORD_ID, new SelectArg(word.getId()));
		return dao.delete(deleteBuilder.prepare());
	}

	/**
	 * 当前用户生词本里的所有单词
	 */
	public static List<Word> queryAll() throws SQLException {
		Dao<Word, Integer> wordDao = SQLWordsTools.getDao(Word.class);
		Dao<NewWord, Integer> newWordDao = SQLWordsTools.getDao(NewWord.class);
		QueryBuilder<NewWord, Integer> newWordBuilder = newWordDao.queryBuilder();
		newWordBuilder.selectColumns(WORD_ID);
		newWordBuilder.where().eq(USER_NAME, new SelectArg(InfoApp.USER.getUsername()));
		QueryBuilder<Word, Integer> wordBuilder = wordDao.queryBuilder();
		// The inner builder selects only the word_id values of this user's rows. The outer query
		// keeps the Words whose id is in that set, so one statement gives full Word objects.
		wordBuilder.where().in(Word.ID, newWordBuilder);
		return wordDao.query(wordBuilder.prepare());
	}
}
