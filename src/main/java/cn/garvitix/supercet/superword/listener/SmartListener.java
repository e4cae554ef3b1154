/*
 * Adds to the indexed word source the current learn state, a fragment per position, and reading or
 * reporting a selected word.
 */
package cn.garvitix.supercet.superword.listener;

import android.support.v4.app.Fragment;

import cn.garvitix.supercet.superword.ConsWords;
import cn.garvitix.supercet.superword.bean.Word;

public interface SmartListener extends RemenberLinstener {
	ConsWords.LearnState currentLearnState();
	public Fragment getFragment(int position);
	public Word getSelectResult(int type);
	public void SelectResult(Word word);
}
