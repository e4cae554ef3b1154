/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.text.model;

/** A search hit: Length characters from Offset in a paragraph, with the text around it. */
public final class ZLTextMark implements Comparable<ZLTextMark> {
	public final int ParagraphIndex;
	public final int Offset;
	public final int Length;
	private final String myAroundContent;

	public ZLTextMark(int paragraphIndex, int offset, int length, String aroundContent) {
		ParagraphIndex = paragraphIndex;
		Offset = offset;
		Length = length;
		myAroundContent = aroundContent;
	}

	public String getAroundContent() {
		return myAroundContent;
	}

	public int compareTo(ZLTextMark mark) {
		final int diff = ParagraphIndex - mark.ParagraphIndex;
		return diff != 0 ? diff : Offset - mark.Offset;
	}
}
