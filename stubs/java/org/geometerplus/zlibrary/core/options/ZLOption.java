/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.options;

import android.content.SharedPreferences;

import org.geometerplus.zlibrary.core.library.ZLibrary;

/**
 * An option named "group:name", kept in ZLibrary's preferences; before the library is set up the
 * value lives only in the option object.
 */
public abstract class ZLOption {
	protected final String myKey;

	protected ZLOption(String group, String optionName) {
		myKey = group + ":" + optionName;
	}

	protected static SharedPreferences preferences() {
		final ZLibrary library = ZLibrary.Instance();
		return library != null ? library.getOptions() : null;
	}
}
