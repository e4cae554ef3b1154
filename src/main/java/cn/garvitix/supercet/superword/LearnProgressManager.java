/*
 * Tracks and advances the user's place in the learning sequence of packages, groups and steps. A
 * single shared instance holds the current package position, group and step. init binds the user
 * record, loadingRecord rebuilds the group and step from that record, NextStep advances them, and
 * saveUserRecord writes the positions back. Error words from a finished step are saved on its
 * group before the group advances.
 */
package cn.garvitix.supercet.superword;

import cn.garvitix.supercet.superword.bean.Group;
import cn.garvitix.supercet.superword.bean.GroupStep;
import cn.garvitix.supercet.superword.bean.Plan;
import cn.garvitix.supercet.superword.bean.SuperWord;
import cn.garvitix.supercet.superword.bean.UserLearnRecord;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.utils.SmartWordConfig;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * LearnProgressManager.java 管理学习过程中的进度,进行从 组到，步骤的跳转
 */
public class LearnProgressManager {

	private static final LearnProgressManager mLearnProgressManager = new LearnProgressManager();

	/** 用户记录 **/
	private UserLearnRecord mUserRecord;
	private GroupStep mCurrentStep;
	private Group mCurrentGroup;
	private int mPackagePostion;
	
	private Word mTempWord;

	public static LearnProgressManager getInstance() {
		return mLearnProgressManager;
	}

	/**
	 * Must run before loadingRecord, hasFirst, saveUserRecord or calculateGroupId, which all read
	 * mUserRecord.
	 */
	public void init() {
		mUserRecord = UserLearnRecord.getInstance();
	}

	public int getPreRecordPosion() {

		int postion = 0;
		// In exam state the position is the last option index, e.g. 4 options give 3 and none
		// gives 0; in any other state it comes from the record held by SuperWord.
		switch (mCurrentStep.getLearnState()) {
		case exam:
			postion = mCurrentStep.getOptionWord().size();
			if (postion > 0) {
				postion = postion - 1;// 偏移到最后一个
			}
			break;
		default:
			postion = SuperWord.getInstance().mUserRecord
					.getCurrentWordPostion();
			break;
		}
		return postion;
	}

	/**
	 * 加载用户学习的记录
	 * 
	 * @return
	 */
	public GroupStep loadingRecord() {

		mPackagePostion = mUserRecord.getCurrentPackagePostion();
		int gid = mUserRecord.getCurrentGroupPostion();
		int sid = mUserRecord.getCurrentStepPostion();
		mCurrentGroup = Group.init(SmartWordConfig.getInstance()
				.getmGroupConfig(), mPackagePostion, gid);
		// 组中有单词时记下第一个单词
		if(mCurrentGroup.getWords() != null && mCurrentGroup.getWords().size() > 0)
			mTempWord = mCurrentGroup.getWords().get(0);
		mCurrentStep = GroupStep.init(mCurrentGroup, sid);
		return mCurrentStep;
	}

	/**
	 * 滚动至下一个记忆或者评测步骤
	 * 
	 * @return
	 * @throws SQLException
	 */
	public GroupStep NextStep() throws SQLException {
		// The fallbacks go in order: the next step in this group, else the next group after saving
		// its errors, else group 0 of the next package; every group change restarts at step 0.
		if (mCurrentStep.isNext()) {
			mCurrentStep = mCurrentStep.moveNext();
		} else {
			// 将当前组的所有记住和评测的错误记录
			if (mCurrentGroup.isNext()) { // 不是最后一组
				List<Word> erorWord = mCurrentStep.calculateErorrWord();
				mCurrentGroup.saveGroupErorrWord(erorWord); // 保存当前组错误的单词
				mCurrentGroup = mCurrentGroup.moveNext();
				if(mCurrentGroup.getWordSource() == ConsWords.GroupWordSource.newGroup && mCurrentGroup.getWords().size() > 0)
					mTempWord = mCurrentGroup.getWords().get(0);
			} else {
				// 最后一组则移动到下一分区
				mPackagePostion = mPackagePostion + 1;
				mCurrentGroup = Group.init(SmartWordConfig.getInstance()
						.getmGroupConfig(), mPackagePostion, 0);
			}
			mCurrentStep = GroupStep.init(mCurrentGroup, 0);
		}
		// An empty step triggers another advance, and the recursive call updates mCurrentStep
		// itself, so the return below gives the first non-empty step reached.
		if (mCurrentStep.getWords().size() == 0) {
			// 递归，以免有空的步骤，直接往下一步走
			NextStep();
		}

		return mCurrentStep;
	}

	/**
	 * 如果记录器里面的planId 为空，表示用户还末执行路径，则就需要进入相关的引导页
	 * 
	 * @return
	 */
	public boolean hasFirst() {
		return mUserRecord.getPlanId() == null;
	}

	/**
	 * 获取当前的单词组
	 * 
	 * @return
	 */
	public List<Word> getWords() {

		return mCurrentStep.getWords();
	}

	public void saveUserRecord(int wordPostion) {

		mUserRecord.setCurrentStepPostion(mCurrentStep.getPostion());
		mUserRecord.setCurrentGroupPostion(mCurrentGroup.getPostion());
		mUserRecord.setCurrentPackagePostion(mPackagePostion);
		mUserRecord.setCurrentWordPostion(wordPostion);
		// This needs mTempWord, which is set only when a loaded group, or a newly reached new-word
		// group, has words.
		mUserRecord.setWordId(mTempWord.getId());
		mCurrentStep.saveTempErorrWord(); // 保存用户当前步骤出错的单词，没完成前提下
		try {
			mUserRecord.saveToDb();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getPackagePostion() {

		return mPackagePostion;
	}

	/**
	 * 根据当前分区内的位置计算组id
	 * @param mCurrentPostion
	 * @return
	 */
	public int calculateGroupId(int mCurrentPostion) {
		// E.g. position 3 in package 2 with packageSize 10 gives group 23; the plan is looked up
		// by the parsed plan id, so a null or non-numeric id throws.
		Plan plan = SmartWordConfig.getInstance().getmPlanConfig()
				.get(Integer.parseInt(mUserRecord.getPlanId()));
		int packageSize = plan.getPackageSize();
		return mCurrentPostion + mPackagePostion * packageSize;
	}

	public int getProgress() {

		// Integer percentage, e.g. group id 5 of 20 total groups gives 25.
		int percent = mCurrentGroup.getId() * 100
				/ mUserRecord.getTotalGroupSize();
		return percent;
	}
}
