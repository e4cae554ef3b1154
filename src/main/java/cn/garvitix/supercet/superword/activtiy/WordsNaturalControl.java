/*
 * Keeps two word books, the new-word list and the full word list, for an Android activity. It
 * loads them off the UI thread, groups each by first letter to drive a letter wheel, and stores
 * each book's last position. The constructor builds both books from positions in the shared
 * SuperWord user record. loadingWord runs a QueryThread that reloads every book and then hands the
 * requested one to the listener. addWord and delWord change the new-word book and its database
 * rows and flag that book so the next load queries again.
 */
package cn.garvitix.supercet.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.bean.NewWord;
import cn.garvitix.supercet.superword.bean.SuperWord;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.listener.LoadingLinstener;
import cn.garvitix.supercet.superword.view.WheelView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WordsNaturalControl {

	/**
	 * Shared singleton: its user record supplies and stores the positions, and the full word book
	 * copies its words from it on later reloads.
	 */
	private SuperWord mSuperWord = SuperWord.getInstance();
	private Map<WordsNaturalActivity.ActivityType, NatrueBooks> mBooks;
	private Activity mContext;

	public WordsNaturalControl(Context context) {
		// The context must be an Activity, or this cast throws; QueryThread needs it for
		// findViewById.
		this.mContext = (Activity) context;
		iniBooks();
	}

	private void iniBooks() {
		mBooks = new HashMap<WordsNaturalActivity.ActivityType, NatrueBooks>();
		mBooks.put(
				WordsNaturalActivity.ActivityType.newWordBooks,
				new NatrueBooks(mSuperWord.mUserRecord.getNatrualNewWordPostion(),
						WordsNaturalActivity.ActivityType.newWordBooks));
		mBooks.put(WordsNaturalActivity.ActivityType.wordBooks, new NatrueBooks(
				mSuperWord.mUserRecord.getNatrualWordPostion(),
				WordsNaturalActivity.ActivityType.wordBooks));
	}

	public NatrueBooks getBooks(WordsNaturalActivity.ActivityType type) {
		return mBooks.get(type);
	}

	/**
	 * 保存Lastpotion
	 */
	public void saveData() {
		// The record is saved only after both positions are set; any failure is printed and
		// swallowed.
		try {
			int natrualNewWordPostion = mBooks.get(
					WordsNaturalActivity.ActivityType.newWordBooks)
					.getLastPostion();
			int natrualWordPostion = mBooks.get(
					WordsNaturalActivity.ActivityType.wordBooks)
					.getLastPostion();
			mSuperWord.mUserRecord.setNatrualNewWordPostion(natrualNewWordPostion);
			mSuperWord.mUserRecord.setNatrualWordPostion(natrualWordPostion);
			mSuperWord.mUserRecord.saveToDb();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches by id, not by object equality, with a linear scan of the new-word list.
	 */
	public boolean isExitNewWord(Word word) {
		List<Word> list = mBooks
				.get(WordsNaturalActivity.ActivityType.newWordBooks).getList();
		int id;
		for (int i = 0, tmp_size = list.size(); i < tmp_size; i++) {
			id = list.get(i).getId();
			if (id == word.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The database write comes first, so if it throws the in-memory list is left unchanged; the
	 * sorted list is rebuilt only on the next load, because of the flag.
	 */
	public void addWord(Word word, int position) throws Exception {
		List<Word> list = mBooks
				.get(WordsNaturalActivity.ActivityType.newWordBooks).getList();
		mBooks.get(WordsNaturalActivity.ActivityType.newWordBooks).isChangeData = true;
		NewWord.saveToDB(word);
		list.add(word);

	}

	/**
	 * The word leaves the in-memory list before the database delete, so a failing delete still
	 * leaves it out of the list.
	 */
	public void delWord(Word word, int position) throws Exception {
		List<Word> list = mBooks
				.get(WordsNaturalActivity.ActivityType.newWordBooks).getList();
		mBooks.get(WordsNaturalActivity.ActivityType.newWordBooks).isChangeData = true;
		removeListItem(list, word);
		NewWord.deleteToDB(word);
	}

	/**
	 * Removes only the first entry with the same id; with no match the list is unchanged.
	 */
	private void removeListItem(List<Word> words, Word word) {
		int postion = -1;
		int id;
		for (int i = 0; i < words.size(); i++) {
			id = words.get(i).getId();
			if (id == word.getId()) {
				postion = i;
				break;
			}
		}
		if (postion != -1)
			words.remove(postion);
	}

	public void loadingWord(WordsNaturalActivity.ActivityType type,
			LoadingLinstener loadingLinstener) {
		new QueryThread(loadingLinstener).execute(type);
	}

	/**
	 * Maps an item of the sorted list to the wheel index of its letter. With sortlist ["A", ant,
	 * "C", cat], item 3 gives "c", which equalsIgnoreCase matches at sortPostion[1], so the wheel
	 * moves to 1. It does nothing if the book is not loaded or the item is out of range.
	 */
	public void setCurrentWheelPostion(WheelView mWheelView,
			NatrueBooks natrueBooks, int item) {
		Object object;
		String letter;
		List<Object> sortlist = natrueBooks.getSortlist();
		if (sortlist == null || item >= sortlist.size())
			return;
		object = sortlist.get(item);
		String[] sortPostion = natrueBooks.getSortPostion();
		if (object instanceof Word) {
			letter = ((Word) object).getWord().substring(0, 1);
		} else {
			letter = object.toString();
		}
		if (letter.length() > 0) {
			for (int i = 0; i < sortPostion.length; i++) {
				if (sortPostion[i].equalsIgnoreCase(letter)) {
					mWheelView.setCurrentItemPostion(i, false);
					break;
				}
			}
		}
	}

	class QueryThread extends
			AsyncTask<WordsNaturalActivity.ActivityType, Integer, NatrueBooks> {
		LoadingLinstener loadingLinstener;
		private View wordLoading;

		public QueryThread(LoadingLinstener loadingLinstener) {
			this.loadingLinstener = loadingLinstener;
		}

		@Override
		protected void onPreExecute() {
			wordLoading = mContext.findViewById(R.id.progressbar_natural);
			wordLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		/**
		 * Reloads every book, not just the requested one, and returns the requested one.
		 */
		@Override
		protected NatrueBooks doInBackground(WordsNaturalActivity.ActivityType... params) {
			for (Map.Entry<WordsNaturalActivity.ActivityType, NatrueBooks> entry : mBooks
					.entrySet()) {
				// Each book re-queries only when it has no list yet or is flagged as changed.
				entry.getValue().loadingWord();
			}

			return mBooks.get(params[0]);
		}

		@Override
		protected void onPostExecute(NatrueBooks natrueBooks) {
			wordLoading.setVisibility(View.GONE);
			loadingLinstener.loadingEnd(natrueBooks);
			super.onPostExecute(natrueBooks);
		}

	}

	public class NatrueBooks {

		private WordsNaturalActivity.ActivityType wordType;

		private List<Word> list;
		private List<Object> sortlist;
		/**
		 * Starts true so the first loadingWord always queries.
		 */
		private boolean isChangeData = true;
		private int lastPostion;

		public NatrueBooks(int lastPostion,
				WordsNaturalActivity.ActivityType type) {
			this.wordType = type;
			this.lastPostion = lastPostion;
		}

		public int getLastPostion() {
			return lastPostion;
		}

		public void setLastPostion(int lastPostion) {
			this.lastPostion = lastPostion;
		}

		public List<Object> getSortlist() {
			return sortlist;
		}

		public List<Word> getList() {
			return list;
		}

		public void loadingWord() {
			try {
				if (list == null || isChangeData) {
					switch (wordType) {
					case newWordBooks:
						list = NewWord.queryAll();
						break;
					case wordBooks:
						if (list == null || list.size() == 0) {
							list = Word.queryAll(Word.class);
						} else {
							list.clear();
							list.addAll(mSuperWord.getWords());
						}
					default:
						break;
					}
					sortlist = sort(list);
					// Cleared only after a successful sort; after an exception the flag stays set,
					// so the next call retries.
					isChangeData = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * The comparator looks only at first letters, and Collections.sort is stable, so words
		 * sharing a letter keep their order. [cat, ant, apple] becomes ant, apple, cat, then ["A",
		 * ant, apple, "C", cat] with mSortPotion {A:0, C:3}.
		 */
		private List<Object> sort(List<Word> word) {
			if (sortWord != null)
				sortWord.clear();
			mSortPotion = new HashMap<String, Integer>();
			sortLetter = new ArrayList<String>();
			List<Object> sortWord = new ArrayList<Object>();
			Collections.sort(word, new ComparatorList());
			Word tmp_word;
			String latter;
			for (int i = 0, tmp_size = word.size(); i < tmp_size; i++) {
				tmp_word = word.get(i);
				latter = tmp_word.getWord().substring(0, 1)
						.toUpperCase(Locale.ENGLISH);
				if (!sortLetter.contains(latter.intern())) {
					sortWord.add(latter);
					sortLetter.add(latter);
					mSortPotion.put(latter, sortWord.size() - 1);
				}
				sortWord.add(tmp_word);
			}
			return sortWord;
		}

		private Map<String, Integer> mSortPotion;
		private List<String> sortLetter;
		private List<Object> sortWord;

		public class ComparatorList implements Comparator<Word> {
			@Override
			public int compare(Word value1, Word value2) {
				String s1 = value1.getWord().substring(0, 1);
				String s2 = value2.getWord().substring(0, 1);
				return Collator.getInstance(Locale.ENGLISH).compare(s1, s2);
			}
		}

		public String[] getSortPostion() {
			String[] temp = new String[sortLetter.size()];
			return sortLetter.toArray(temp);
		}

		/**
		 * Keys are uppercase, so 'C' gives 3 in the example above but 'c' gives 0. It also gives 0
		 * before the first load or for an absent letter.
		 */
		public int getLetterPostion(char mPrevLetter) {
			Integer reslut = 0;
			if (mSortPotion != null && mSortPotion.size() > 0) {
				reslut = mSortPotion.get(String.valueOf(mPrevLetter));
				if (reslut == null)
					reslut = 0;
			}
			return reslut;
		}
	}

}
