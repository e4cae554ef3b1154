/*
 * Loads three XML assets for the smart learning mode into a shared singleton: plans, a repeated
 * group sequence, and steps keyed by level. init must run before the getters, which otherwise
 * return null. Each parser walks pull-parser events and copies every XML attribute whose name
 * matches a declared field of its bean by reflection. Attributes for int fields are parsed as
 * numbers and all others are stored as text; unknown names are logged and skipped. getmPlanConfig
 * passes the plans and groups to Plan.init on every call before returning the plans.
 */
package cn.garvitix.supercet.superword.utils;

import android.content.Context;
import android.util.Xml;

import cn.garvitix.supercet.superword.bean.Group;
import cn.garvitix.supercet.superword.bean.GroupStep;
import cn.garvitix.supercet.superword.bean.Plan;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class SmartWordConfig {

	private List<Plan> mPlanConfig;
	private List<Group> mGroupConfig;
	private Map<Integer, ArrayList<GroupStep>> mStepConfig;

	/**
	 * Created eagerly; its three fields stay null until init runs.
	 */
	public static final SmartWordConfig mSmartWordConfig = new SmartWordConfig();

	public static SmartWordConfig getInstance() {
		return mSmartWordConfig;
	}

	public List<Plan> getmPlanConfig() {

		try {
			// This runs on every call. An SQLException is only logged, so the same list is
			// returned either way.
			Plan.init( mPlanConfig, mGroupConfig );
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mPlanConfig;
	}

	public List<Group> getmGroupConfig() {
		return mGroupConfig;
	}

	public Map<Integer, ArrayList<GroupStep>> getmStepConfig() {
		return mStepConfig;
	}

	public static List<Group> parseGroupXml(InputStream in) throws Exception {

		// 1. 获取pull解析器
		XmlPullParser pull = Xml.newPullParser(); // 得到pull解析器
		// 2，指定解析的文件和编码格式
		pull.setInput(in, "UTF-8"); // 设置需要解析的文件
		// 3. 获取解析事件
		int event = pull.getEventType(); // 获取解析事件

		// 4,逐个解析
		List<Group> list = new ArrayList<Group>();
		// Holds the groups seen inside the current for element; at its end tag they are copied
		// into list and temp is cleared.
		List<Group> temp = new ArrayList<Group>();
		Group bean = null;
		// cycle is how many times the enclosing for body repeats, and cycleitem is how many times
		// the current group repeats inside it.
		int cycle = 0;//循环次数
		int cycleitem = 0;//元素重复次数

		while (event != XmlPullParser.END_DOCUMENT) {
			String tag = pull.getName(); // 获取标签名称
			switch (event) {
			case XmlPullParser.START_TAG: // 开始标签
				if ("for".equals(tag)) {
					// The first attribute of the for element is taken as the repeat count,
					// whatever its name is.
					cycle = Integer.parseInt(pull.getAttributeValue(0));
				} else if ("group".equals(tag)) {
					bean = new Group();
					for (int i = 0; i < pull.getAttributeCount(); i++) {
						String attributeName = pull.getAttributeName(i);
						if ("cycle".equals(attributeName)) {
							// A group without a cycle attribute keeps the count set by the
							// previous group.
							cycleitem = Integer.parseInt(pull.getAttributeValue(i));
						} else {
							Field f = null;

							try {
								f = Group.class.getDeclaredField(pull.getAttributeName(i));
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (f != null) {
								f.setAccessible(true);
								String text = pull.getAttributeValue(i);
								if (text == null) {
									// A null value stops reading this element's remaining
									// attributes; the break leaves the for loop, not the switch.
									break;
								}
								Class<?> type = f.getType();
								// The type name is compared with "int", so only primitive int
								// fields are parsed as numbers; Integer fields would be set with a
								// String.
								if (type.toString().equals("int"))
									f.set(bean, Integer.parseInt(text));
								else
									f.set(bean, text);
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG://结束标签
				if ("group".equals(tag)) {
					for (int i = 0; i < cycleitem; i++) {
						// The same Group object is added cycleitem times, not copies, so a change
						// to one entry shows in all of them.
						temp.add(bean);
					}
				} else if ("for".equals(tag)) {
					// Example: a for with count 2 around group A (cycle 3) and group B (cycle 1)
					// yields A, A, A, B, A, A, A, B.
					for (int i = 0; i < cycle; i++) {
						list.addAll(temp);
					}
					temp.clear();
				}
				break;
			default:
				break;
			}
			// 将解析事件往后掉.一旦调用了此方法，解析器会自动移动到下一个事件
			event = pull.next();
		}
		// Groups outside any for element stay in temp and are appended once, each already repeated
		// cycleitem times.
		if (temp.size() != 0) {
			list.addAll(temp);
		}
		return list;
	}

	private static List<Plan> setDefaultPlans() {
		List<Plan> list = new ArrayList<Plan>();
		// Fallback plans used only when the plan asset yields no plan elements; the arguments go
		// to the Plan constructor as written.
		list.add(new Plan(0, "学渣计划", 480, 0, 0, 120 * 3));

		list.add(new Plan(0, "轻松计划", 360, 0, 0, 90 * 3));

		list.add(new Plan(0, "标准计划", 240, 0, 0, 60 * 3));

		list.add(new Plan(0, "高手计划", 120, 0, 0, 30 * 3));

		list.add(new Plan(0, "超人计划", 60, 0, 0, 15 * 3));

		return list;
	}

	public static List<Plan> parsePlanXml(InputStream in) throws Exception {

		// 1. 获取pull解析器
		XmlPullParser pull = Xml.newPullParser(); // 得到pull解析器
		// 2，指定解析的文件和编码格式
		pull.setInput(in, "UTF-8"); // 设置需要解析的文件
		// 3. 获取解析事件
		int event = pull.getEventType(); // 获取解析事件

		// 4,逐个解析
		List<Plan> list = new ArrayList<Plan>();
		Plan bean = null;
		while (event != XmlPullParser.END_DOCUMENT) // 循环读取
		{
			String tag = pull.getName(); // 获取标签名称
			switch (event) {
			case XmlPullParser.START_TAG: // 开始标签
				if ("plan".equals(tag)) {
					bean = new Plan();
					for (int i = 0; i < pull.getAttributeCount(); i++) {
						Field f = null;

						try {
							f = Plan.class.getDeclaredField(pull.getAttributeName(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (f != null) {
							f.setAccessible(true);
							String text = pull.getAttributeValue(i);
							if (text == null) {
								break;
							}
							Class<?> type = f.getType();
							if (type.toString().equals("int"))
								f.set(bean, Integer.parseInt(text));
							else
								f.set(bean, text);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("plan".equals(tag)) {
					// A plan is kept only when its element closes, after all of its attributes
					// have been set.
					list.add(bean);
				}
				break;
			default:
				break;
			}
			// 将解析事件往后掉.一旦调用了此方法，解析器会自动移动到下一个事件
			event = pull.next();
		}
		// Only an empty result switches to the defaults; a parse exception propagates to the
		// caller instead.
		if (list != null && list.size() != 0) {

		} else {
			list = setDefaultPlans();
		}
		return list;
	}

	public static Map<Integer, ArrayList<GroupStep>> parseStepXml(InputStream in) throws Exception {

		// 1. 获取pull解析器
		XmlPullParser pull = Xml.newPullParser(); // 得到pull解析器
		// 2，指定解析的文件和编码格式
		pull.setInput(in, "UTF-8"); // 设置需要解析的文件
		// 3. 获取解析事件
		int event = pull.getEventType(); // 获取解析事件

		// 4,逐个解析
		Map<Integer, ArrayList<GroupStep>> map = new HashMap<Integer, ArrayList<GroupStep>>();
		ArrayList<GroupStep> list = null;
		GroupStep bean = null;
		int level = 0;
		while (event != XmlPullParser.END_DOCUMENT) // 循环读取
		{
			String tag = pull.getName(); // 获取标签名称
			switch (event) {
			case XmlPullParser.START_TAG: // 开始标签
				if ("group".equals(tag)) {
					// Each group element starts a new list keyed by its level attribute. A group
					// without a level attribute reuses the previous level, or 0 for the first one.
					list = new ArrayList<GroupStep>();
					for (int i = 0; i < pull.getAttributeCount(); i++) {
						String attribute = pull.getAttributeName(i);
						if ("level".equals(attribute)) {
							level = Integer.parseInt(pull.getAttributeValue(i));
						}
					}
				} else if ("step".equals(tag)) {
					bean = new GroupStep();

					for (int i = 0; i < pull.getAttributeCount(); i++) {
						Field f = null;
						try {
							f = GroupStep.class.getDeclaredField(pull.getAttributeName(i));
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (f != null) {
							f.setAccessible(true);
							String text = pull.getAttributeValue(i);
							if (text == null) {
								break;
							}
							Class<?> type = f.getType();
							if (type.toString().equals("int"))
								f.set(bean, Integer.parseInt(text));
							else
								f.set(bean, text);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("group".equals(tag)) {
					// A later group with the same level replaces the earlier list in the map.
					map.put(level, list);
				} else if ("step".equals(tag)) {
					// Steps are appended to the enclosing group's list in document order.
					list.add(bean);
				}
				break;
			default:
				break;
			}
			// 将解析事件往后掉.一旦调用了此方法，解析器会自动移动到下一个事件
			event = pull.next();
		}
		return map;
	}

	public void init(Context context) {
		try {
			// The three assets are parsed in order. An exception in one leaves it and the later
			// ones unchanged, and the exception is only logged.
			mPlanConfig = parsePlanXml(context.getAssets().open("smartLearConfig/smart_learn_plan.xml"));
			mGroupConfig = parseGroupXml(context.getAssets().open("smartLearConfig/smart_learn_group.xml"));
			mStepConfig = parseStepXml(context.getAssets().open("smartLearConfig/smart_learn_step.xml"));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
