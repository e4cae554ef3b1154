/*
 * Stores one learning-progress row per user name in the user_learn_record table through ORMLite,
 * holding plan id, start time, group count, word id and package, group, step and word positions. A
 * shared instance is filled by init, which takes the app's current Person (or a placeholder named
 * testUser), loads that user's row or creates and saves a new one, then copies the row's values
 * into the shared instance by reflection. The shared instance reflects stored progress only after
 * init has run. reset deletes the rows for the app user's name and saves zeroed positions, and
 * saveToDb writes the current state back.
 */
package cn.garvitix.supercet.superword.bean;

import android.content.Context;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.bean.Person;
import cn.garvitix.supercet.superword.BaseWord;
import cn.garvitix.supercet.superword.db.DatabaseHelper;
import cn.garvitix.supercet.superword.db.SQLWordsTools;
import cn.garvitix.supercet.utils.StringUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@DatabaseTable(tableName = "user_learn_record")
public class UserLearnRecord extends BaseWord {

	/**
	 * Person whose record init loads, either InfoApp.USER or a placeholder when that is null.
	 */
	private static Person USER;

	private static final long serialVersionUID = -540844368738074759L;

	@DatabaseField
	private int userId;// 用户ID
	/**
	 * The lookup key for getUserRecord and deleteUserRecord; being unique, at most one row matches
	 * a name.
	 */
	@DatabaseField(columnName = "user_name", canBeNull = false, unique = true)
	private String userName;// 用户名

	@DatabaseField
	private String planId;
	@DatabaseField
	public int currentPackagePostion;
	@DatabaseField
	public int currentGroupPostion;
	@DatabaseField
	public int currentStepPostion;
	@DatabaseField
	public int currentWordPostion;
	@DatabaseField
	private long startDateTime;

	@DatabaseField
	private int totalGroupSize;

	@DatabaseField(columnName = "word_id")
	private int wordId;

	@DatabaseField
	public int natrualWordPostion;
	@DatabaseField
	public int natrualNewWordPostion;

	/**
	 * Created when the class loads, so getInstance never returns null, but its fields stay at
	 * defaults until init copies a stored row into it.
	 */
	private static UserLearnRecord mUserLearnRecord = new UserLearnRecord();

	public static UserLearnRecord getInstance() {
		return mUserLearnRecord;
	}

	public void init(Context context) {
		USER = InfoApp.USER;
		if (USER == null) {
			USER = new Person();
			USER.setUsername("testUser");
		}
		// Lookup comes first so an existing row is reused; a new row is created and saved only
		// when none matches the name.
		UserLearnRecord userRecord = UserLearnRecord.getUserRecord(USER);

		if (userRecord == null) {
			userRecord = UserLearnRecord.createNewUserRecord(USER);

			if (userRecord == null) {
				StringUtils.showMessage(context, "创建用户记录失败~！");
			}
		}
		mUserLearnRecord.set(userRecord);
		// Copied separately because set only walks fields declared in this class, which excludes
		// the id held by BaseWord.
		mUserLearnRecord.setAutoId(userRecord.getAutoId());
	}

	// 通过反射将 obj 的属性值拷贝到当前对象
	private void set(Object obj) {
		// For each declared field it derives accessor names, e.g. currentWordPostion gives
		// getCurrentWordPostion and setCurrentWordPostion(int), and passes the getter's value to
		// the setter; fields without such a public pair, like the static ones, fail the lookup and
		// are passed over by the catch.
		Class<? extends Object> classType = obj.getClass();
		Field[] fields = classType.getDeclaredFields();
		String fieldName;
		Method setmethod;
		Method getmethod;
		for (Field field : fields) {
			try {
				fieldName = field.getName().substring(0, 1).toUpperCase()
						+ field.getName().substring(1);
				setmethod = classType.getMethod("set" + fieldName,
						new Class<?>[] { field.getType() });
				getmethod = classType.getMethod("get" + fieldName,
						new Class<?>[] {});
				setmethod.invoke(this, getmethod.invoke(obj, new Object[] {}));
			} catch (Exception e) {

			}
		}
	}

	public void copyof(Object object) throws Exception {

	}

	
	public long getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(long startDateTime) {
		this.startDateTime = startDateTime;
	}

	public int getWordId() {
		return wordId;
	}

	public int getNatrualWordPostion() {
		return natrualWordPostion;
	}

	public void setNatrualWordPostion(int natrualWordPostion) {
		this.natrualWordPostion = natrualWordPostion;
	}

	public int getNatrualNewWordPostion() {
		return natrualNewWordPostion;
	}

	public void setNatrualNewWordPostion(int natrualNewWordPostion) {
		this.natrualNewWordPostion = natrualNewWordPostion;
	}

	public void setWordId(int wordId) {
		this.wordId = wordId;
	}

	public int getTotalGroupSize() {
		return totalGroupSize;
	}

	public void setTotalGroupSize(int totalGroupSize) {
		this.totalGroupSize = totalGroupSize;
	}

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getCurrentPackagePostion() {
		return currentPackagePostion;
	}

	public void setCurrentPackagePostion(int currentPackagePostion) {
		this.currentPackagePostion = currentPackagePostion;
	}

	public int getCurrentGroupPostion() {
		return currentGroupPostion;
	}

	public void setCurrentGroupPostion(int currentGroupPostion) {
		this.currentGroupPostion = currentGroupPostion;
	}

	public int getCurrentStepPostion() {
		return currentStepPostion;
	}

	public void setCurrentStepPostion(int currentStepPostion) {
		this.currentStepPostion = currentStepPostion;
	}

	public int getCurrentWordPostion() {
		return currentWordPostion;
	}

	public void setCurrentWordPostion(int currentWordPostion) {
		this.currentWordPostion = currentWordPostion;
	}

	/**
	 * Returns the first row whose user_name equals the person's username, or null when none
	 * matches or when the query throws.
	 */
	public static UserLearnRecord getUserRecord(Person user) {
		UserLearnRecord record = null;
		try {
			DatabaseHelper db = SQLWordsTools.getDB();
			Dao<UserLearnRecord, Integer> dao = db.getDao(UserLearnRecord.class);

			QueryBuilder<UserLearnRecord, Integer> queryBuilder = dao
					.queryBuilder();

			Where<UserLearnRecord, Integer> where = queryBuilder.where();
			where.eq("user_name", user.getUsername());

			PreparedQuery<UserLearnRecord> prepare = queryBuilder.prepare();
			List<UserLearnRecord> query = dao.query(prepare);

			if (query != null && query.size() > 0) {
				// 找到了本地的进度信息
				record = query.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return record;
	}

	/**
	 * Sets only the user name; the object is returned even if saving throws, so callers get a
	 * non-null record that may not be stored.
	 */
	public static UserLearnRecord createNewUserRecord(Person user) {
		UserLearnRecord userLearnRecord = new UserLearnRecord();

		userLearnRecord.setUserName(user.getUsername());

		try {
			UserLearnRecord.saveToDB(userLearnRecord);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userLearnRecord;
	}

	/**
	 * Deletes by InfoApp.USER's name rather than the USER field; returns the number of rows
	 * deleted, or -1 when any exception occurs, including a null InfoApp.USER.
	 */
	public static int deleteUserRecord() {
		int deleteCount = -1;

		try {
			DatabaseHelper db = SQLWordsTools.getDB();
			Dao<UserLearnRecord, Integer> dao = db.getDao(UserLearnRecord.class);

			DeleteBuilder<UserLearnRecord, Integer> deleteBuilder = dao
					.deleteBuilder();

			Where<UserLearnRecord, Integer> where = deleteBuilder.where();
			where.eq("user_name", InfoApp.USER.getUsername());

			PreparedDelete<UserLearnRecord> prepare = deleteBuilder.prepare();
			deleteCount = dao.delete(prepare);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deleteCount;
	}

	/**
	 * Deletes first so the zeroed state is saved as the user's only row; user name, user id and
	 * the natural positions keep their values, so the saved row keeps its user_name.
	 */
	public void reset() {
		deleteUserRecord();

		currentGroupPostion = 0;
		currentPackagePostion = 0;
		currentStepPostion = 0;
		currentWordPostion = 0;
		planId = null;
		startDateTime = 0;
		totalGroupSize = 0;
		wordId = 0;
		try {
			UserLearnRecord.saveToDB(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors are printed and not rethrown, so callers cannot tell whether the write succeeded.
	 */
	public void saveToDb() {
		try {
			UserLearnRecord.saveToDB(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
