package cn.garvitix.supercet.superword.bean;

import cn.garvitix.supercet.superword.ConsWords;

import java.sql.SQLException;
import java.util.List;

/**
 * 学习计划。Fields of int or String type can be set from smart_learn_plan.xml by their names;
 * wordSize, groupSize, packageSize and completeTime are worked out by init from the word count.
 */
public class Plan {
	private int id;
	private String name;
	/** 含复习组在内的总天数 */
	private int totalDay;
	/** 每组的单词数，每天学习两组 */
	private int wordSize;
	/** 全部单词分成的组数 */
	private int groupSize;
	/** 学完新词的天数 */
	private int planDay;
	/** 每个分包的新词组数 */
	private int packageSize;
	private long completeTime;

	public Plan() {
	}

	public Plan(int id, String name, int totalDay, int wordSize, int groupSize, int planDay) {
		this.id = id;
		this.name = name;
		this.totalDay = totalDay;
		this.wordSize = wordSize;
		this.groupSize = groupSize;
		this.planDay = planDay;
	}

	/**
	 * Numbers the plans by their list position, which is how the saved plan id is read back, and
	 * sizes each plan for the words in the table: two groups a day over planDay days, e.g. 4500
	 * words in 360 days gives groups of 7 words and 643 groups. A package holds as many groups as
	 * the group config has new_group entries.
	 */
	public static void init(List<Plan> plans, List<Group> groups) throws SQLException {
		if (plans == null) {
			return;
		}
		long total = Word.queryTotal(Word.class);
		int packageSize = 0;
		if (groups != null) {
			for (Group group : groups) {
				if (group.getWordSource() == ConsWords.GroupWordSource.newGroup) {
					packageSize++;
				}
			}
		}
		if (packageSize == 0) {
			packageSize = ConsWords.StandardGoupSize;
		}
		for (int i = 0; i < plans.size(); i++) {
			Plan plan = plans.get(i);
			int days = Math.max(plan.planDay, 1);
			plan.id = i;
			plan.packageSize = packageSize;
			plan.wordSize = (int) Math.max((total + days * 2 - 1) / (days * 2), 1);
			plan.groupSize = (int) Math.max((total + plan.wordSize - 1) / plan.wordSize, 1);
			plan.completeTime = System.currentTimeMillis() + days * 24L * 3600 * 1000;
		}
	}

	public int getId() {
		return id;
	}

	public int getPlanDay() {
		return planDay;
	}

	public int getWordSize() {
		return wordSize;
	}

	public int getPackageSize() {
		return packageSize;
	}

	public int getGroupSize() {
		return groupSize;
	}

	public long getCompleteTime() {
		return completeTime;
	}
}
