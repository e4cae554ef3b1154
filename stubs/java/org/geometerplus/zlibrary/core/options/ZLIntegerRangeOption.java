/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.options;

import android.content.SharedPreferences;

/** An integer option kept within MinValue..MaxValue. */
public final class ZLIntegerRangeOption extends ZLOption {
	public final int MinValue;
	public final int MaxValue;
	private int myValue;

	public ZLIntegerRangeOption(String group, String optionName, int minValue, int maxValue, int defaultValue) {
		super(group, optionName);
		MinValue = minValue;
		MaxValue = maxValue;
		myValue = clamp(defaultValue);
	}

	private int clamp(int value) {
		return Math.max(MinValue, Math.min(MaxValue, value));
	}

	public int getValue() {
		final SharedPreferences preferences = preferences();
		return preferences != null ? clamp(preferences.getInt(myKey, myValue)) : myValue;
	}

	public void setValue(int value) {
		myValue = clamp(value);
		final SharedPreferences preferences = preferences();
		if (preferences != null) {
			preferences.edit().putInt(myKey, myValue).apply();
		}
	}
}
