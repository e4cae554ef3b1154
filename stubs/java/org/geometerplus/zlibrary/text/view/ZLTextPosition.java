/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.text.view;

/**
 * A place in the text. In this stand-in the element index is the character offset in the
 * paragraph and the char index is always 0.
 */
public class ZLTextPosition implements Comparable<ZLTextPosition> {
	private final int myParagraphIndex;
	private final int myElementIndex;
	private final int myCharIndex;

	public ZLTextPosition(int paragraphIndex, int elementIndex, int charIndex) {
		myParagraphIndex = paragraphIndex;
		myElementIndex = elementIndex;
		myCharIndex = charIndex;
	}

	public final int getParagraphIndex() {
		return myParagraphIndex;
	}

	public final int getElementIndex() {
		return myElementIndex;
	}

	public final int getCharIndex() {
		return myCharIndex;
	}

	public int compareTo(ZLTextPosition position) {
		if (myParagraphIndex != position.myParagraphIndex) {
			return myParagraphIndex < position.myParagraphIndex ? -1 : 1;
		}
		if (myElementIndex != position.myElementIndex) {
			return myElementIndex < position.myElementIndex ? -1 : 1;
		}
		return Integer.compare(myCharIndex, position.myCharIndex);
	}
}
