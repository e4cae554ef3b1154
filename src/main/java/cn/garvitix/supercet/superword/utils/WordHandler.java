/*
 * Splits a word list into plan.getGroupSize() consecutive groups of nearly equal size, keyed by
 * group index in a SparseArray. It then turns each word into a SmartWord tagged with the current
 * user, its group and its package, and hands the whole list to SmartWord.saveToDB2.
 */
package cn.garvitix.supercet.superword.utils;

import android.util.SparseArray;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.superword.bean.Plan;
import cn.garvitix.supercet.superword.bean.SmartWord;
import cn.garvitix.supercet.superword.bean.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理单词
 */
public class WordHandler
{
	public static void dividePackage(Plan plan, List<Word> words)
	{
		int groupSize = plan.getGroupSize();
		int dataSize = words.size();
		// Base size of each group; getGroupSize must be nonzero or this division throws
		// ArithmeticException.
		int wordSize = dataSize / groupSize;// 每组大小
		SparseArray<List<Word>> groupMap = new SparseArray<List<Word>>();
		int tmp_size;
		int remaining = dataSize % groupSize;// 剩余的
		int start = 0;// 当前组起始位置
		for (int i = 0; i < groupSize; i++)
		{
			tmp_size = wordSize;
			// The first `remaining` groups take one extra word: 10 words in 3 groups gives sizes
			// 4, 3, 3 covering indices 0-4, 4-7 and 7-10.
			if (remaining > i)
			{
				tmp_size += 1;
			}
			// subList returns a view backed by words, not a copy.
			groupMap.put(i, words.subList(start, start + tmp_size));
			start += tmp_size;
		}
		saveToDB(groupMap, plan);
	}

	/**
	 * 保存到智能单词本数据库中
	 * 
	 * @param sparseArray
	 * @param plan
	 */
	private static void saveToDB(SparseArray<List<Word>> sparseArray, Plan plan)
	{
		List<SmartWord> smartWords = new ArrayList<SmartWord>();
		for (int i = 0; i < sparseArray.size(); i++)
		{
			Integer key = sparseArray.keyAt(i);
			List<Word> value = sparseArray.get(key);
			int tmp_size = value.size();
			for (int j = 0; j < tmp_size; j++)
			{
				Word word = value.get(j);
				SmartWord smartWord = new SmartWord();
				smartWord.setUserName(InfoApp.USER.getUsername());
				smartWord.setWordId(word.getId());
				// Groups map to packages by integer division: with a package size of 4, groups 0-3
				// go to package 0 and groups 4-7 to package 1.
				smartWord.setPackageId(key / plan.getPackageSize());
				smartWord.setGroupId(key);
				smartWords.add(smartWord);
			}
		}
		SmartWord.saveToDB2(smartWords);
	}
}
