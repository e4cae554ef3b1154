/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.fbreader.book;

import java.util.Date;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * A bookmark starts at its own position and ends at getEnd() (the last character it covers).
 * Visible bookmarks are the notes made on a selection; invisible ones are the page bookmarks.
 * The id is -1 until the collection stores it.
 */
public final class Bookmark extends ZLTextPosition {
	private long myId;
	private final long myBookId;
	private final String myText;
	private String myNote;
	private final ZLTextPosition myEnd;
	private final Date myCreationDate;
	private final boolean myIsVisible;

	public Bookmark(long id, long bookId, String text, String note, ZLTextPosition start, ZLTextPosition end,
			Date creationDate, boolean isVisible) {
		super(start.getParagraphIndex(), start.getElementIndex(), start.getCharIndex());
		myId = id;
		myBookId = bookId;
		myText = text;
		myNote = note != null ? note : "";
		myEnd = end;
		myCreationDate = creationDate;
		myIsVisible = isVisible;
	}

	public long getId() {
		return myId;
	}

	public void setId(long id) {
		myId = id;
	}

	public long getBookId() {
		return myBookId;
	}

	public String getText() {
		return myText;
	}

	/** Never null: "" when there is no note. */
	public String getNote() {
		return myNote;
	}

	public void setNote(String note) {
		myNote = note != null ? note : "";
	}

	public ZLTextPosition getEnd() {
		return myEnd;
	}

	public Date getCreationDate() {
		return myCreationDate;
	}

	public boolean isVisible() {
		return myIsVisible;
	}
}
