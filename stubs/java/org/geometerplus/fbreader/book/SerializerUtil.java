/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.fbreader.book;

import java.util.Date;

import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.json.JSONException;
import org.json.JSONObject;

/** Books and bookmarks as JSON strings for intent extras; null or unreadable input gives null. */
public final class SerializerUtil {
	private SerializerUtil() {
	}

	public static String serialize(Book book) {
		try {
			return new JSONObject().put("id", book.getId()).put("path", book.getPath())
					.put("title", book.getTitle()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Book deserializeBook(String data) {
		if (data == null) {
			return null;
		}
		try {
			final JSONObject json = new JSONObject(data);
			return new Book(json.getLong("id"), json.optString("path", null), json.optString("title", null));
		} catch (JSONException e) {
			return null;
		}
	}

	public static String serialize(Bookmark bookmark) {
		try {
			return new JSONObject().put("id", bookmark.getId()).put("book", bookmark.getBookId())
					.put("text", bookmark.getText()).put("note", bookmark.getNote())
					.put("p", bookmark.getParagraphIndex()).put("e", bookmark.getElementIndex())
					.put("c", bookmark.getCharIndex()).put("endP", bookmark.getEnd().getParagraphIndex())
					.put("endE", bookmark.getEnd().getElementIndex()).put("endC", bookmark.getEnd().getCharIndex())
					.put("created", bookmark.getCreationDate().getTime()).put("visible", bookmark.isVisible())
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Bookmark deserializeBookmark(String data) {
		if (data == null) {
			return null;
		}
		try {
			final JSONObject json = new JSONObject(data);
			return new Bookmark(json.getLong("id"), json.getLong("book"), json.getString("text"),
					json.getString("note"), new ZLTextPosition(json.getInt("p"), json.getInt("e"), json.getInt("c")),
					new ZLTextPosition(json.getInt("endP"), json.getInt("endE"), json.getInt("endC")),
					new Date(json.getLong("created")), json.getBoolean("visible"));
		} catch (JSONException e) {
			return null;
		}
	}
}
