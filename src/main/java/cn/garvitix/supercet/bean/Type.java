/*
 * Two exam levels, each tied to a subject id string, "1" and "2", and a display name.
 */
package cn.garvitix.supercet.bean;

public enum Type {

	FOUR("1", "四级"), SIX("2", "六级");

	private Type(String sujectId, String name) {
		this.sujectId = sujectId;
		this.name = name;
	}

	private String sujectId;
	private String name;

	/**
	 * Returns null when no id matches, including for null input, so callers must check before use.
	 */
	public static Type valueOfType(String subjectId) {
		for (Type t : Type.values()) {
			if (t.getSujectId().equals(subjectId)) {
				return t;
			}
		}
		return null;
	}

	public String getSujectId() {
		return sujectId;
	}

	public void setSujectId(String sujectId) {
		this.sujectId = sujectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
