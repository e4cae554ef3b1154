/*
 * Maps rows of the error_word table through ORMLite, each linking a user name, a word id and an
 * error level. The static helpers read and write these rows. queryWordsByLevel turns matching rows
 * back into Word objects with their options attached. saveWordsByLevel builds rows from a word
 * list and passes them to saveErrorsToDB. deleteLevel and deleteAll remove rows. Every query
 * filters on InfoApp.USER's username, so that user must be set before any helper is called.
 */
package cn.garvitix.supercet.superword.bean;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.superword.BaseWord;
import cn.garvitix.supercet.superword.db.DatabaseHelper;
import cn.garvitix.supercet.superword.db.SQLWordsTools;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName="error_word")
public class ErorrWord extends BaseWord{
	private static final long serialVersionUID = 1000426183765869580L;
	/**
	 * Column name shared by the field mapping and the where clauses below.
	 */
	public static final String ERROR_LEVEL = "error_level";
    @DatabaseField(columnName="user_name")
    private String userName;
    public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}
	@DatabaseField(columnName="word_id")
	private int wordId;
	public int getWordId() {
		return wordId;
	}


	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

	@DatabaseField(columnName=ERROR_LEVEL)
	private int errorLevel;
	public int getErrorLevel() {
		return errorLevel;
	}


	public void setErrorLevel(int errorLevel) {
		this.errorLevel = errorLevel;
	}

	/**
	 * 查询单词组对应错题级别的所有单词
	 * @param group
	 * @return
	 */
	public static List<Word> queryWordsByLevel(Group group) {
		List<Word> wordBean= null;
		try {
			DatabaseHelper db = SQLWordsTools.getDB();
			Dao<Word, Integer>  wordDao = db.getDao(Word.class);
			Dao<ErorrWord, Integer> ErrorWordDao = db.getDao(ErorrWord.class);
			QueryBuilder<Word, Integer> queryBuilder = wordDao.queryBuilder();
			QueryBuilder<ErorrWord, Integer> queryBuilder2 = ErrorWordDao.queryBuilder();
			
			queryBuilder2.selectColumns("word_id");
			// Rows are matched on the group's word-source id here, while saveWordsByLevel and
			// deleteLevel use the id from getErrorDb.
			queryBuilder2.where().eq(ERROR_LEVEL, group.getWordSource().id).and().eq("user_name", InfoApp.USER.getUsername());
			// The subquery selects only word_id, so it can serve as the IN list for Word's id
			// column.
			queryBuilder.where().in("id",queryBuilder2);
			PreparedQuery<Word> prepare = queryBuilder.prepare();
			wordBean = wordDao.query(prepare);
			
			Dao<Option, Integer> optionDao = db.getDao(Option.class);
			QueryBuilder<Option, Integer> optionBuilder = optionDao.queryBuilder();
			// Options are loaded with one query per word, keyed by that word's id.
			for(int i = 0; i<wordBean.size();i++){
				int id = wordBean.get(i).getId();
				optionBuilder.where().eq("word_id",id);
				List<Option> options = optionDao.query(optionBuilder.prepare());
				wordBean.get(i).setOptions(options);
				// Each loaded word is reset to -1 so the exam screen treats it as unanswered.
				wordBean.get(i).setSelectOption(-1);
			}
			return wordBean;
		} catch (SQLException e) {
			e.printStackTrace();
			return wordBean;
		}
		
	}


	/**
	 * 
	 *  保存经常错的单词
	 * @param gourp
	 * @param erorWord
	 */
	public static void saveWordsByLevel(Group gourp, List<Word> erorWord) {
		// A null or empty list writes nothing.
		if(erorWord==null||erorWord.size()==0){
			return;
		}
		
		List<ErorrWord> erorrs= new  ArrayList<ErorrWord>();
		
		for(int i=0;i<erorWord.size();i++){
			Word word = erorWord.get(i);
			ErorrWord e = new ErorrWord();
			e.setUserName(InfoApp.USER.getUsername());
			e.setWordId(word.getId());
			// The stored level is the id of the group's errorDb source, so deleteLevel with the
			// same group removes these rows.
			e.setErrorLevel(gourp.getErrorDb().id);
			erorrs.add(e);
		}
		ErorrWord.saveErrorsToDB(erorrs);
	}
	
	/**
	 * Inserts each row with createIfNotExists.
	 */
	public static void saveErrorsToDB(List<ErorrWord> beans) {
		try {
			DatabaseHelper db = SQLWordsTools.getDB();
			Dao<ErorrWord, Integer> dao = db.getDao(ErorrWord.class);
			
			for(ErorrWord bean:beans){
				// Each row's failure is swallowed on its own, so one bad row does not stop the
				// rest from being written.
				try{
					dao.createIfNotExists(bean);
				}
				catch(Exception e){
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * 删除类别的错题
	 * @param mCurrentGroup
	 */
	public static void deleteLevel(Group mCurrentGroup){
		try {
			Dao<ErorrWord, Integer> dao = SQLWordsTools.getDao(ErorrWord.class);
			DeleteBuilder<ErorrWord, Integer> deleteBuilder = dao.deleteBuilder();
			// Removes only the current user's rows for this group's error level.
			deleteBuilder.where().eq(ERROR_LEVEL, mCurrentGroup.getErrorDb().id).and().eq("user_name", InfoApp.USER.getUsername());
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除当前用户的所有错题
	 */
	public static void deleteAll() {
		try {
			Dao<ErorrWord, Integer> dao = SQLWordsTools.getDao(ErorrWord.class);
			DeleteBuilder<ErorrWord, Integer> deleteBuilder = dao.deleteBuilder();
			// Removes the current user's rows at every level; other users' rows stay.
			deleteBuilder.where().eq("user_name", InfoApp.USER.getUsername());
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
