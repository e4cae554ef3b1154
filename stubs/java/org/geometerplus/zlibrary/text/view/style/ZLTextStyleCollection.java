/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.library.ZLibrary;

/** Holds the base text style; its font size defaults to 18sp and stays within 8sp..48sp. */
public final class ZLTextStyleCollection {
	private static ZLTextStyleCollection ourInstance;

	public static synchronized ZLTextStyleCollection Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLTextStyleCollection();
		}
		return ourInstance;
	}

	private final ZLTextBaseStyle myBaseStyle;

	private ZLTextStyleCollection() {
		final ZLibrary library = ZLibrary.Instance();
		final float sp = library != null ? library.getDisplayMetrics().scaledDensity : 1.0f;
		myBaseStyle = new ZLTextBaseStyle((int) (8 * sp), (int) (48 * sp), (int) (18 * sp));
	}

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
