/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.options;

import android.content.SharedPreferences;

public final class ZLStringOption extends ZLOption {
	private String myValue;

	public ZLStringOption(String group, String optionName, String defaultValue) {
		super(group, optionName);
		myValue = defaultValue;
	}

	public String getValue() {
		final SharedPreferences preferences = preferences();
		return preferences != null ? preferences.getString(myKey, myValue) : myValue;
	}

	public void setValue(String value) {
		myValue = value;
		final SharedPreferences preferences = preferences();
		if (preferences != null) {
			preferences.edit().putString(myKey, value).apply();
		}
	}
}
