/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.Collections;
import java.util.List;

/** One page: its lines, where it starts and where it ends (EndCursor is just past the last line). */
public final class ZLTextPage {
	/** Characters Start..End-1 of a paragraph. */
	public static final class Line {
		public final int Paragraph;
		public final int Start;
		public final int End;

		public Line(int paragraph, int start, int end) {
			Paragraph = paragraph;
			Start = start;
			End = end;
		}
	}

	public final ZLTextPosition StartCursor;
	public final ZLTextPosition EndCursor;
	public final List<Line> Lines;

	public ZLTextPage(List<Line> lines) {
		Lines = Collections.unmodifiableList(lines);
		if (lines.isEmpty()) {
			StartCursor = new ZLTextPosition(0, 0, 0);
			EndCursor = StartCursor;
		} else {
			final Line first = lines.get(0);
			final Line last = lines.get(lines.size() - 1);
			StartCursor = new ZLTextPosition(first.Paragraph, first.Start, 0);
			EndCursor = new ZLTextPosition(last.Paragraph, last.End, 0);
		}
	}
}
