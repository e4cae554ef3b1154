/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.fbreader.book;

/** A book file: a plain UTF-8 text file, with the id the app gives it. */
public final class Book {
	private final long myId;
	private final String myPath;
	private final String myTitle;

	public Book(long id, String path, String title) {
		myId = id;
		myPath = path;
		myTitle = title;
	}

	public long getId() {
		return myId;
	}

	public String getPath() {
		return myPath;
	}

	public String getTitle() {
		return myTitle;
	}
}
