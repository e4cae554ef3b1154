/*
 * Stores and reads the current user's smart-learning plan, where each row ties a Word id to a
 * package and a group. saveToDB2 replaces the whole plan. The query methods read it back either as
 * the rows themselves (the first row, a single word, a count) or, through queryWords, as full Word
 * objects with their Option lists attached and no answer chosen. Every statement filters on the
 * username of InfoApp.USER, so the user must be set before any call.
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
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 智能记忆计划中的单词：用户的计划把每个单词分到一个组(group_id)和一个分包(package_id)。
 * autoId follows the order of division, so autoId differences count words.
 */
@DatabaseTable(tableName = "smart_word")
public class SmartWord extends BaseWord {
	private static final long serialVersionUID = 5218307469126342961L;
	public static final String PACKAGE_ID = "package_id";
	public static final String GROUP_ID = "group_id";

	@DatabaseField(columnName = USER_NAME)
	private String userName;
	@DatabaseField(columnName = WORD_ID)
	private int wordId;
	@DatabaseField(columnName = PACKAGE_ID)
	private int packageId;
	@DatabaseField(columnName = GROUP_ID)
	private int groupId;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getWordId() {
		return wordId;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

	public int getPackageId() {
		return packageId;
	}

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * A new SelectArg is made on each call, because each one binds its value into the single
	 * statement that uses it.
	 */
	private static SelectArg user() {
		return new SelectArg(InfoApp.USER.getUsername());
	}

	/**
	 * 当前用户计划中的单词总数
	 */
	public static long queryTotal() throws SQLException {
		Dao<SmartWord, Integer> dao = SQLWordsTools.getDao(SmartWord.class);
		QueryBuilder<SmartWord, Integer> builder = dao.queryBuilder();
		// setCountOf turns the prepared statement into a count instead of a row select, which
		// countOf needs.
		builder.setCountOf(true);
		builder.where().eq(USER_NAME, user());
		return dao.countOf(builder.prepare());
	}

	/**
	 * 计划的第一个单词，没有计划时为 null
	 */
	public static SmartWord queryStartWord() throws SQLException {
		Dao<SmartWord, Integer> dao = SQLWordsTools.getDao(SmartWord.class);
		QueryBuilder<SmartWord, Integer> builder = dao.queryBuilder();
		// Ascending autoId picks the earliest row written for this user, which is the start of the
		// division order.
		builder.orderBy("autoId", true);
		builder.where().eq(USER_NAME, user());
		return dao.queryForFirst(builder.prepare());
	}

	/**
	 * 计划中 word_id 对应的单词，没有时为 null；数据库错误只打印
	 */
	public static SmartWord queryWord(int wordId) {
		try {
			Dao<SmartWord, Integer> dao = SQLWordsTools.getDao(SmartWord.class);
			QueryBuilder<SmartWord, Integer> builder = dao.queryBuilder();
			// If the plan holds the same word id more than once, only the first matching row is
			// returned.
			builder.where().eq(USER_NAME, user()).and().eq(WORD_ID, new SelectArg(wordId));
			return dao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 一个组的单词，带选项，未作答
	 */
	public static List<Word> queryWordGroup(int groupId) {
		return queryWords(GROUP_ID, groupId);
	}

	/**
	 * 一个分包的所有单词，带选项，未作答
	 */
	public static List<Word> queryWordPackage(int packageId) {
		return queryWords(PACKAGE_ID, packageId);
	}

	/**
	 * Words of this user's plan rows whose column equals value, each with its options and marked
	 * unanswered (-1). An empty list when there are none or the database fails.
	 */
	private static List<Word> queryWords(String column, int value) {
		List<Word> words = new ArrayList<Word>();
		try {
			Dao<Word, Integer> wordDao = SQLWordsTools.getDao(Word.class);
			Dao<SmartWord, Integer> smartDao = SQLWordsTools.getDao(SmartWord.class);
			Dao<Option, Integer> optionDao = SQLWordsTools.getDao(Option.class);

			QueryBuilder<SmartWord, Integer> smartBuilder = smartDao.queryBuilder();
			// Only word_id is selected, so the builder can serve as the IN subquery below.
			smartBuilder.selectColumns(WORD_ID);
			smartBuilder.where().eq(USER_NAME, user()).and().eq(column, new SelectArg(value));
			QueryBuilder<Word, Integer> wordBuilder = wordDao.queryBuilder();
			wordBuilder.where().in(Word.ID, smartBuilder);
			words = wordDao.query(wordBuilder.prepare());

			// One SelectArg and one prepared option query are reused for every word. setValue
			// rebinds the id before each run, so the statement is built once instead of once per
			// word.
			SelectArg wordId = new SelectArg();
			QueryBuilder<Option, Integer> optionBuilder = optionDao.queryBuilder();
			optionBuilder.where().eq(WORD_ID, wordId);
			PreparedQuery<Option> optionQuery = optionBuilder.prepare();
			for (Word word : words) {
				wordId.setValue(word.getId());
				word.setOptions(optionDao.query(optionQuery));
				word.setSelectOption(-1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// If the word query succeeded and an option query then failed, the returned list still
		// holds all the words, and the later ones have no options set.
		return words;
	}

	/**
	 * Replaces the user's plan: the old rows are deleted, then the new ones are written in one
	 * batch before this returns. Errors are only printed.
	 */
	public static void saveToDB2(final List<SmartWord> smartWords) {
		try {
			final Dao<SmartWord, Integer> dao = SQLWordsTools.getDao(SmartWord.class);
			DeleteBuilder<SmartWord, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq(USER_NAME, user());
			// The delete is its own statement and runs before the batch, so a failure inside the
			// batch happens after the old rows are already gone.
			dao.delete(deleteBuilder.prepare());
			// callBatchTasks groups the creates into one batch. They run in list order, so autoId
			// follows the list order, which queryStartWord relies on.
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (SmartWord smartWord : smartWords) {
						dao.create(smartWord);
					}
					return null;
				}
			});
		} catch (Exception e) {
			// Exception is caught because callBatchTasks can throw whatever the callable throws.
			// The failure is only printed, so callers cannot tell whether the plan was saved.
			e.printStackTrace();
		}
	}
}
