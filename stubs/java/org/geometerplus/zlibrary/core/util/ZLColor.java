/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.util;

/** An RGB colour; the alpha byte of an int value is dropped. */
public final class ZLColor {
	public final short Red;
	public final short Green;
	public final short Blue;

	public ZLColor(int r, int g, int b) {
		Red = (short) (r & 0xFF);
		Green = (short) (g & 0xFF);
		Blue = (short) (b & 0xFF);
	}

	public ZLColor(int intValue) {
		this(intValue >> 16, intValue >> 8, intValue);
	}

	public int intValue() {
		return (Red << 16) + (Green << 8) + Blue;
	}
}
