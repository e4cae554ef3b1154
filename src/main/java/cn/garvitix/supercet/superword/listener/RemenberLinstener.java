/*
 * Gives indexed access to a word list: its size and the word at a position.
 */
package cn.garvitix.supercet.superword.listener;

import cn.garvitix.supercet.superword.bean.Word;

/**
 * @Description:  单词监听，抓取当前的单词
 * @ClassName:  RemenberLinstener   
 */
public interface RemenberLinstener {

	int getWordSize();
	public Word getWord(int position);
	
}
