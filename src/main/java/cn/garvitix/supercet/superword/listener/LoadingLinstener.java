/*
 * Callback base for word-list loading completion; both methods are empty, so a subclass overrides
 * only the one it needs.
 */
package cn.garvitix.supercet.superword.listener;

import cn.garvitix.supercet.superword.activtiy.WordsNaturalControl;
import cn.garvitix.supercet.superword.bean.Word;

import java.util.List;

/**
 * @Description:  单词记忆列表加载完成监听
 */
public abstract class LoadingLinstener {
	public void loadingEnd(WordsNaturalControl.NatrueBooks books){}
	
	public void loadingEnd2(List<Word> data){}

}
