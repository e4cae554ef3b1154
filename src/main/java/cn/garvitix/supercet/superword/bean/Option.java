package cn.garvitix.supercet.superword.bean;

import cn.garvitix.supercet.superword.BaseWord;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One answer option of a word, linked to Word.id (not autoId) through word_id. Options of a word
 * keep the order of dict.xml, so Word.answer is the 1-based index into them.
 */
@DatabaseTable(tableName = "option")
public class Option extends BaseWord {
	private static final long serialVersionUID = 3867360544263208541L;

	@DatabaseField(columnName = WORD_ID)
	private int wordId;
	@DatabaseField(columnName = "option_text")
	private String optionText;

	public Option() {
	}

	public Option(String optionText) {
		this.optionText = optionText;
	}

	public String getOptionText() {
		return optionText;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}
}
