/*
 * Maps integer status numbers to outcome constants; getCode scans the constants and falls back to
 * OTHER, so 2 gives FAIL and 7 gives OTHER.
 */
package cn.garvitix.supercet.bean;

public enum Code {

	SUCCESS(1), FAIL(2),NONET(3),OTHER(4);

	private Code(Integer stauts) {
		this.stauts = stauts;
	}

	private Integer stauts;

	/**
	 * The argument must be non-null, because equals is called on it rather than on the constant's
	 * value.
	 */
	public static Code getCode(Integer stauts) {
		for (Code c : values()) {
			if (stauts.equals(c.getStauts())) {
				return c;
			}
		}
		return OTHER;
	}

	public Integer getStauts() {
		return stauts;
	}

	public void setStauts(Integer stauts) {
		this.stauts = stauts;
	}

}
