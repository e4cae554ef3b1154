/*
 * Models one vocabulary word stored in the word table, plus a list of answer options and the
 * learner's chosen option, which are not columns of that table. parseList builds words from
 * attributes of XML word elements, keeping document order. saveToDB inserts each word and its
 * options through ORMLite DAOs inside one batch call and reports progress from 50 upward;
 * saveToDB2 instead appends a raw SQL insert per word and reports from 0. isRight compares the
 * chosen option with the stored answer index.
 */
package cn.garvitix.supercet.superword.bean;

import android.util.Xml;

import cn.garvitix.supercet.superword.BaseWord;
import cn.garvitix.supercet.superword.db.DatabaseHelper;
import cn.garvitix.supercet.superword.db.SQLWordsTools;
import cn.garvitix.supercet.superword.listener.ProgressListener;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;

@DatabaseTable(tableName = "word")
public class Word extends BaseWord {

	/**
	 * Matches the column name given to the id field.
	 */
	public static final String ID = "id";
	private static final long serialVersionUID = -6744791126747860374L;
	@DatabaseField(canBeNull = true, columnName = "id", unique = true)
	private int id;
	@DatabaseField
	private String word;
	@DatabaseField
	private String phonetic;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private String extension;
	@DatabaseField
	private String explanation;
	@DatabaseField
	private String example;
	@DatabaseField
	private String translation;
	@DatabaseField
	private int answer;


	/**
	 * Not a database column; saveToDB stores these as separate Option rows linked by the word's
	 * id.
	 */
	private List<Option> options;

	/**
	 * -1 means nothing chosen yet.
	 */
	private int selectOptionId = -1;

	/**
	 * Created on first access, so callers can add to the list without a null check.
	 */
	public List<Option> getOptions() {
		if (options == null) {
			options = new ArrayList<Option>();
		}
		return options;
	}

	public void setOptions(List<Option> options) {
		this.options = options;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getWord() {
		return word;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public void setPhonetic(String phonetic) {
		this.phonetic = phonetic;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
	/**
	 * Requires explanation to be set, since contains on null throws; newlines are replaced in the
	 * field itself before trimming, e.g. "a\nb " returns "a b".
	 */
	public String getExplanation() {
		if(explanation.contains("\n")){
			explanation = explanation.replaceAll("\n", " ");
		}
		return explanation.trim();
	}


	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getExample() {
		return example;
	}

	public void setExample(String example) {
		this.example = example;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public static Word Parse(String json) {
		Word wordBean = new Word();
		return wordBean;
	}

	public static List<Word> ParseArray(String json) {
		List<Word> words = new ArrayList<Word>();
		return words;
	}

	/**
	 * Runs inside dao.callBatchTasks; each word's progress is i*100/total, multiplied before
	 * dividing so integer division keeps precision, e.g. i=100 of 250 gives 40.
	 */
	public static void saveToDB2(final List<Word> wordBeans,
			final ProgressListener myProgress) {
		try {
			SQLWordsTools.getDao(Option.class);

			final int total = wordBeans.size();
			DatabaseHelper db = SQLWordsTools.getDB();
			final Dao<Word, Integer> dao = db.getDao(Word.class);

			Callable<Integer> callable = new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					StringBuilder wordStr = new StringBuilder();

					for (int i = 0; i < total; i++) {
						try {
							Word word = wordBeans.get(i);

							word.insertSQL(wordStr);

							// i % 1 is 0 for every i, so the buffer is executed and cleared after
							// each word.
							if (i % 1 == 0 || i == total - 1) {
								dao.executeRaw(wordStr.toString());
								wordStr.delete(0, wordStr.length());
								// 更新进度
								myProgress.updateProgress((i * 100 / total));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// 更新进度
						if (i == total) {
							myProgress.updateProgress((i * 100 / total));
						} else if (i % 100 == 0) {
							myProgress.updateProgress((i * 100 / total));
						}
					}
					return null;
				}
			};
			// execute the batching
			dao.callBatchTasks(callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one insert statement with every value, numeric ones included, wrapped in single
	 * quotes; text values pass through sqlQuote.
	 */
	protected void insertSQL(StringBuilder wordStr) {
		wordStr.append(
				"insert into word (id,word,phonetic,imageUrl,extension,explanation,example,translation,answer) values('")
				.append(id).append("','").append(sqlQuote(word)).append("','")
				.append(sqlQuote(phonetic)).append("','").append(sqlQuote(imageUrl)).append("','")
				.append(sqlQuote(extension)).append("','").append(sqlQuote(explanation)).append("','")
				.append(sqlQuote(example)).append("','").append(sqlQuote(translation)).append("','")
				.append(answer).append("');");
	}

	// 转义单引号，避免文本中的 ' 破坏 SQL 语句
	private static String sqlQuote(String value) {
		// Doubles each quote, e.g. O'Neil becomes O''Neil; String.valueOf turns a null field into
		// the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Each word is created through the DAO, then each option gets that word's id and is created in
	 * turn; progress is i*50/total+50, e.g. i=100 of 200 gives 75, and the first report at i=0
	 * gives 50.
	 */
	public static void saveToDB(final List<Word> wordBeans,
			final ProgressListener myProgress) {
		try {
			final Dao<Option, Integer> pptionDao = SQLWordsTools
					.getDao(Option.class);

			final int total = wordBeans.size();
			DatabaseHelper db = SQLWordsTools.getDB();
			final Dao<Word, Integer> dao = db.getDao(Word.class);

			Callable<Integer> callable = new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					for (int i = 0; i < total; i++) {
						try {
							Word word = wordBeans.get(i);
							dao.create(word);

							for (Option p : word.getOptions()) {
								p.setWordId(word.getId());
								pptionDao.create(p);
							}

						} catch (Exception e) {
						}

						// 更新进度
						if (i == total) {
							myProgress.updateProgress((i * 50 / total)+50);
						} else if (i % 100 == 0) {
							myProgress.updateProgress((i * 50 / total)+50);
						}
					}
					return null;
				}
			};
			// execute the batching
			dao.callBatchTasks(callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSelectOption(int selectOption) {
		selectOptionId = selectOption;
	}

	/**
	 * Words with fewer than three options count as right whatever was chosen; otherwise the chosen
	 * option must equal answer.
	 */
	public boolean isRight() {
		return getOptions().size() < 3 || selectOptionId == answer;
	}

	public int getSelectOption() {
		return selectOptionId;
	}

	@Override
	public String toString() {
		return "Word [id=" + id + ", word=" + word + ", phonetic=" + phonetic
				+ ", imageUrl=" + imageUrl + ", extension=" + extension
				+ ", explanation=" + explanation + ", example=" + example
				+ ", translation=" + translation + ", answer=" + answer
				+ ", options=" + options + ", selectOptionId=" + selectOptionId
				+ "]";
	}

	/**
	 * Null or blank input is returned unchanged; otherwise each fixed escape is replaced, e.g.
	 * "a#26;b" becomes "a&b".
	 */
	private static String xmlDecode(String src) {
		String ret = src;

		if (ret != null && src.trim().length() > 0) {
			ret = ret.replace("#26;", "&").replace("#3C;", "<")
					.replace("#3E;", ">").replace("#22;", "\"")
					.replace("#27;", "'").replace("#0A;", "\n");
		}
		return ret;
	}

	/**
	 * 输出结果集得到题目列表(保证顺序不变)
	 */
	public static List<Word> parseList(InputStream in) throws Exception {
		// Uses UTF-8 as the encoding.
		return parseList(in, "UTF-8");
	}

	public static List<Word> parseList(InputStream in, String encoding)
			throws Exception {
		List<Word> list = new ArrayList<Word>();
		try {
			XmlPullParser pull = Xml.newPullParser();
			pull.setInput(in, encoding);
			int event = pull.getEventType(); // 获取事件类型
			Word bean = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				String tag = pull.getName();
				try {
					switch (event) {
					case XmlPullParser.START_TAG:
						// Attributes of each word element are mapped by name and unknown names are
						// ignored; every attribute whose name starts with option and whose text is
						// not blank adds an Option in attribute order.
						if ("word".equals(tag)) { // 对每个节点下得标签进行判断
							bean = new Word();
							int count = pull.getAttributeCount();
							for (int i = 0; i < count; i++) {
								String attributeName = pull.getAttributeName(i);
								String text = xmlDecode(pull
										.getAttributeValue(i));
								if ("id".equals(attributeName)) {
									// Non-numeric text throws here and is caught below, so later
									// attributes of that element are not read.
									bean.setId(Integer.parseInt(text));
								} else if ("word".equals(attributeName)) {
									bean.setWord(text);
								} else if ("phonetic".equals(attributeName)) {
									bean.setPhonetic(text);
								} else if ("explanation".equals(attributeName)) {
									bean.setExplanation(text);
								} else if ("extension".equals(attributeName)) {
									bean.setExtension(text);
								} else if (attributeName.startsWith("option")) {
									if (text != null
											&& text.trim().length() > 0) {
										bean.getOptions().add(new Option(text));
									}
								} else if ("answer".equals(attributeName)) {
									bean.setAnswer(Integer.parseInt(text));
								} else if ("example".equals(attributeName)) {
									bean.setExample(text);
								} else if ("translation".equals(attributeName)) {
									bean.setTranslation(text);
								}
							}
						}

						break;
					case XmlPullParser.END_TAG:
						if ("word".equals(tag)) {// 结束标签为 word 时，将 bean 对象添加到集合当中
							// An element without a positive id, including one with no id attribute
							// where id stays 0, is dropped.
							if (bean.getId() > 0)
								list.add(bean);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					event = pull.next(); // 获取下一个事件类型
				} catch (Exception e) {
					e.printStackTrace();
					// Errors while advancing the parser are rethrown, ending the parse.
					throw e;
				}
			}
		} finally {
			// The stream is closed whether parsing returns or throws.
			if (in != null) {
				in.close();
			}
		}
		return list;
	}

}
