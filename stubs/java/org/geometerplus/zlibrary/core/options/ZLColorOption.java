/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.options;

import android.content.SharedPreferences;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLColorOption extends ZLOption {
	private ZLColor myValue;

	public ZLColorOption(String group, String optionName, ZLColor defaultValue) {
		super(group, optionName);
		myValue = defaultValue;
	}

	public ZLColor getValue() {
		final SharedPreferences preferences = preferences();
		return preferences != null && preferences.contains(myKey)
				? new ZLColor(preferences.getInt(myKey, 0)) : myValue;
	}

	public void setValue(ZLColor value) {
		myValue = value;
		final SharedPreferences preferences = preferences();
		if (preferences != null) {
			preferences.edit().putInt(myKey, value.intValue()).apply();
		}
	}
}
