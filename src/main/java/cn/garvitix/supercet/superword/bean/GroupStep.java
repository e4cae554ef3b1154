package cn.garvitix.supercet.superword.bean;

import cn.garvitix.supercet.superword.ConsWords;
import cn.garvitix.supercet.superword.LearnProgressManager;
import cn.garvitix.supercet.superword.utils.SmartWordConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 组中的一个步骤：记忆或者测试一组单词。The steps of each group level come from
 * smart_learn_step.xml, whose step attributes set learnState (0 记忆, 1 测试) and wordSource
 * (new_group: the group's words; error_standard: the words missed in the step before).
 */
public class GroupStep implements Cloneable {
	private int learnState;
	private String wordSource;
	private int postion;

	private Group mGroup;
	private List<Word> mWords = new ArrayList<Word>();
	/** 已作答的单词，按页的顺序 */
	private List<Word> mOptionWords = new ArrayList<Word>();

	/**
	 * The step at stepPos of the group's level. When it is the step the user record points at, its
	 * missed words and answers are taken back from TempSaveWord; a step reached by moving on
	 * starts unanswered.
	 */
	public static GroupStep init(Group group, int stepPos) {
		GroupStep step = create(group, stepPos);
		UserLearnRecord record = UserLearnRecord.getInstance();
		boolean recorded = record.getCurrentPackagePostion() == LearnProgressManager.getInstance().getPackagePostion()
				&& record.getCurrentGroupPostion() == group.getPostion()
				&& record.getCurrentStepPostion() == stepPos;
		if (recorded) {
			if (step.getWordSource() == ConsWords.StepWordSource.errorStandard) {
				List<Word> words = TempSaveWord.queryTempWordData();
				if (words != null) {
					step.mWords.addAll(words);
				}
			}
			if (step.getLearnState() == ConsWords.LearnState.exam) {
				step.restoreOption(TempSaveWord.queryTempSelectData());
			}
		}
		return step;
	}

	/** A copy of the configured step, holding the group's words unless it takes missed words. */
	private static GroupStep create(Group group, int stepPos) {
		GroupStep step = null;
		try {
			step = (GroupStep) steps(group).get(stepPos).clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		step.mGroup = group;
		step.postion = stepPos;
		step.mWords = new ArrayList<Word>();
		step.mOptionWords = new ArrayList<Word>();
		if (step.getWordSource() != ConsWords.StepWordSource.errorStandard && group.getWords() != null) {
			step.mWords.addAll(group.getWords());
		}
		return step;
	}

	private static List<GroupStep> steps(Group group) {
		return SmartWordConfig.getInstance().getmStepConfig().get(group.getLevel().id);
	}

	/** Answers are given page by page, so only the leading answered words are taken back. */
	private void restoreOption(List<Word> selected) {
		if (selected == null) {
			return;
		}
		for (Word word : mWords) {
			Word answered = null;
			for (Word s : selected) {
				if (s.getId() == word.getId()) {
					answered = s;
					break;
				}
			}
			if (answered == null) {
				break;
			}
			word.setSelectOption(answered.getSelectOption());
			mOptionWords.add(word);
		}
	}

	/** 下一步的位置，标准组第四步可由 ConsWords.IgnoreGroup4 跳过 */
	private int nextPostion() {
		int next = postion + 1;
		if (next == 3 && ConsWords.IgnoreGroup4 && getGroupLevel() == ConsWords.GroupLevel.standad) {
			next++;
		}
		return next;
	}

	/** 本组是否还有下一步 */
	public boolean isNext() {
		return nextPostion() < steps(mGroup).size();
	}

	/** 测试时只有作答过的页才能往下走 */
	public boolean isNext(int position) {
		if (getLearnState() == ConsWords.LearnState.exam) {
			return position < mOptionWords.size();
		}
		return true;
	}

	/** 下一步，错词步骤拿本步的错词 */
	public GroupStep moveNext() {
		GroupStep next = create(mGroup, nextPostion());
		if (next.getWordSource() == ConsWords.StepWordSource.errorStandard) {
			next.mWords.addAll(calculateErorrWord());
		}
		return next;
	}

	/**
	 * 本步的错词：测试时答错的单词，错词记忆时就是本步的单词
	 */
	public List<Word> calculateErorrWord() {
		List<Word> errors = new ArrayList<Word>();
		if (getLearnState() == ConsWords.LearnState.exam) {
			for (Word word : mOptionWords) {
				if (!word.isRight()) {
					errors.add(word);
				}
			}
		} else if (getWordSource() == ConsWords.StepWordSource.errorStandard) {
			errors.addAll(mWords);
		}
		return errors;
	}

	/**
	 * 暂存未完成步骤的错词和答案，替换以前暂存的
	 */
	public void saveTempErorrWord() {
		TempSaveWord.deleteTempData();
		if (getWordSource() == ConsWords.StepWordSource.errorStandard) {
			TempSaveWord.saveTempDataToDB(mWords, TempSaveWord.DataType.TYPE_WORDS);
		}
		if (getLearnState() == ConsWords.LearnState.exam) {
			TempSaveWord.saveTempDataToDB(mOptionWords, TempSaveWord.DataType.TYPE_SELECTED);
		}
	}

	public void addOption(Word word) {
		mOptionWords.add(word);
	}

	public List<Word> getOptionWord() {
		return mOptionWords;
	}

	public List<Word> getWords() {
		return mWords;
	}

	public int getPostion() {
		return postion;
	}

	public ConsWords.LearnState getLearnState() {
		return ConsWords.LearnState.parseInt(learnState);
	}

	private ConsWords.StepWordSource getWordSource() {
		return ConsWords.StepWordSource.parseString(wordSource);
	}

	public ConsWords.GroupLevel getGroupLevel() {
		return mGroup.getLevel();
	}
}
