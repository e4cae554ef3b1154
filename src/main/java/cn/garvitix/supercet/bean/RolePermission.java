/*
 * Lists the account levels, each with a lookup name, a display label and a number from 1 to 10 in
 * declaration order. A static map built once from all constants turns a name back into its level.
 */
package cn.garvitix.supercet.bean;

import java.util.HashMap;
import java.util.Map;

public enum RolePermission {

	AppFree("AppFree", "体验版", 1), AppBase("AppBase", "基本版", 2), AppAdvance(
			"AppAdvance", "标准版", 3), Super("Super", "钻石版", 4), Trial("Trial",
			"体验用户", 5), BaiduTrial("BaiduTrial", "百度体验用户", 6), Base("Base",
			"预报名用户", 7), BaiduGold("BaiduGold", "百度金牌用户", 8), Advance(
			"Advance", "已报名用户", 9), BaiduSuper("BaiduSuper", "百度超级用户", 10);

	private String name;
	private String value;
	private int id;
	static Map<String, RolePermission> map = new HashMap<String, RolePermission>();
	static {
		// Runs after all constants exist, so every level is in the map; each name matches its
		// constant's own name.
		for (RolePermission rp : values()) {
			map.put(rp.getName(), rp);
		}
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Matching is case-sensitive, and an unknown or null name gives null rather than a default
	 * level.
	 */
	public static RolePermission getRolePermission(String name) {
		return map.get(name);
	}

	private RolePermission(String name, String value, int id) {
		this.name = name;
		this.value = value;
		this.id = id;
	}

}
