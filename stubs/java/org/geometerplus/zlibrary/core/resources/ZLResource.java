/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of the library's text resources, named by its path ("selection/textInBuffer"). The
 * stand-in holds only the keys the app asks for; an unknown key gives "???", as the library does.
 */
public final class ZLResource {
	private static final Map<String, String> ourValues = new HashMap<String, String>();

	static {
		ourValues.put("selection/textInBuffer", "“%s”已复制到剪贴板");
	}

	private final String myPath;

	private ZLResource(String path) {
		myPath = path;
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	public ZLResource getResource(String key) {
		return new ZLResource(myPath + "/" + key);
	}

	public String getValue() {
		final String value = ourValues.get(myPath);
		return value != null ? value : "???";
	}
}
