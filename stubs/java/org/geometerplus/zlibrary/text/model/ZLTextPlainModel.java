/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;

/** The book text as a list of paragraphs, plus the marks of the last search. */
public final class ZLTextPlainModel {
	/** Characters kept on each side of a hit in getAroundContent(). */
	private static final int AROUND = 20;

	private final List<String> myParagraphs;
	private final ArrayList<ZLTextMark> myMarks = new ArrayList<ZLTextMark>();

	public ZLTextPlainModel(List<String> paragraphs) {
		myParagraphs = paragraphs;
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public String getParagraphText(int index) {
		return myParagraphs.get(index);
	}

	/** A copy of the marks in text order. */
	public synchronized List<ZLTextMark> getMarks() {
		return new ArrayList<ZLTextMark>(myMarks);
	}

	public synchronized void removeAllMarks() {
		myMarks.clear();
	}

	/**
	 * Marks every occurrence of text in paragraphs startIndex..endIndex-1, replacing the old marks;
	 * wholeText keeps only hits with no letter or digit right before or after them.
	 */
	public synchronized int search(String text, int startIndex, int endIndex, boolean ignoreCase, boolean wholeText) {
		myMarks.clear();
		final int length = text.length();
		if (length == 0) {
			return 0;
		}
		for (int p = Math.max(0, startIndex); p < Math.min(endIndex, myParagraphs.size()); ++p) {
			final String paragraph = myParagraphs.get(p);
			for (int i = 0; i + length <= paragraph.length(); ++i) {
				if (paragraph.regionMatches(ignoreCase, i, text, 0, length)
						&& (!wholeText || isWordBoundary(paragraph, i - 1) && isWordBoundary(paragraph, i + length))) {
					final String around = paragraph.substring(Math.max(0, i - AROUND),
							Math.min(paragraph.length(), i + length + AROUND));
					myMarks.add(new ZLTextMark(p, i, length, around));
					i += length - 1;
				}
			}
		}
		return myMarks.size();
	}

	private static boolean isWordBoundary(String text, int index) {
		return index < 0 || index >= text.length() || !Character.isLetterOrDigit(text.charAt(index));
	}
}
