/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public final class ZLTextBaseStyle {
	/** Font size in pixels. */
	public final ZLIntegerRangeOption FontSizeOption;

	ZLTextBaseStyle(int minSize, int maxSize, int defaultSize) {
		FontSizeOption = new ZLIntegerRangeOption("Style", "Base:fontSize", minSize, maxSize, defaultSize);
	}
}
