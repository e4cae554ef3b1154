/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.fbreader.fbreader;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

/** A named colour profile; the reader always uses DAY ("defaultLight"). */
public final class ColorProfile {
	public static final String DAY = "defaultLight";

	private static final HashMap<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();

	public static synchronized ColorProfile get(String name) {
		ColorProfile profile = ourProfiles.get(name);
		if (profile == null) {
			profile = new ColorProfile(name);
			ourProfiles.put(name, profile);
		}
		return profile;
	}

	/** An asset path such as "wallpapers/bg_white.png". */
	public final ZLStringOption WallpaperOption;
	public final ZLColorOption RegularTextOption;

	private ColorProfile(String name) {
		WallpaperOption = new ZLStringOption("Colors", name + ":Wallpaper", "wallpapers/bg_white.png");
		RegularTextOption = new ZLColorOption("Colors", name + ":Text", new ZLColor(0, 0, 0));
	}
}
