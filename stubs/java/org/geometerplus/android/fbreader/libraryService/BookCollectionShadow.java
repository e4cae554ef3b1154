/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.android.fbreader.libraryService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;

/**
 * The bookmarks and reading positions of all books, kept in the SQLite database
 * "fbreader_books.db". Calls made before bindToService are dropped (lists come back empty), as
 * the library does while its service is not bound.
 */
public class BookCollectionShadow {
	private static Helper ourHelper;
	private Helper myHelper;

	/** Opens the database and runs onBindAction (if any) at once; always true. */
	public synchronized boolean bindToService(Context context, Runnable onBindAction) {
		synchronized (BookCollectionShadow.class) {
			if (ourHelper == null || ourHelper.myContext != context.getApplicationContext()) {
				ourHelper = new Helper(context.getApplicationContext());
			}
			myHelper = ourHelper;
		}
		if (onBindAction != null) {
			onBindAction.run();
		}
		return true;
	}

	public synchronized void unbind() {
		myHelper = null;
	}

	/** Adds a new bookmark (and gives it its id) or updates a stored one. */
	public synchronized void saveBookmark(Bookmark bookmark) {
		if (myHelper == null) {
			return;
		}
		final ContentValues values = new ContentValues();
		values.put("book_id", bookmark.getBookId());
		values.put("bookmark_text", bookmark.getText());
		values.put("note", bookmark.getNote());
		values.put("paragraph", bookmark.getParagraphIndex());
		values.put("element", bookmark.getElementIndex());
		values.put("char_index", bookmark.getCharIndex());
		values.put("end_paragraph", bookmark.getEnd().getParagraphIndex());
		values.put("end_element", bookmark.getEnd().getElementIndex());
		values.put("end_char_index", bookmark.getEnd().getCharIndex());
		values.put("created", bookmark.getCreationDate().getTime());
		values.put("visible", bookmark.isVisible() ? 1 : 0);
		final SQLiteDatabase db = myHelper.getWritableDatabase();
		if (bookmark.getId() == -1) {
			bookmark.setId(db.insert("bookmarks", null, values));
		} else {
			db.update("bookmarks", values, "_id = ?", new String[] { String.valueOf(bookmark.getId()) });
		}
	}

	public synchronized void deleteBookmark(Bookmark bookmark) {
		if (myHelper == null) {
			return;
		}
		myHelper.getWritableDatabase().delete("bookmarks", "_id = ?",
				new String[] { String.valueOf(bookmark.getId()) });
	}

	/** The visible (notes) or invisible (page) bookmarks of a book in text order. */
	public synchronized List<Bookmark> bookmarks(long bookId, boolean visible) {
		final List<Bookmark> list = new ArrayList<Bookmark>();
		if (myHelper == null) {
			return list;
		}
		final Cursor cursor = myHelper.getReadableDatabase().query("bookmarks", null, "book_id = ? AND visible = ?",
				new String[] { String.valueOf(bookId), visible ? "1" : "0" }, null, null,
				"paragraph, element, char_index, _id");
		try {
			while (cursor.moveToNext()) {
				list.add(new Bookmark(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), bookId,
						cursor.getString(cursor.getColumnIndexOrThrow("bookmark_text")),
						cursor.getString(cursor.getColumnIndexOrThrow("note")),
						new ZLTextPosition(cursor.getInt(cursor.getColumnIndexOrThrow("paragraph")),
								cursor.getInt(cursor.getColumnIndexOrThrow("element")),
								cursor.getInt(cursor.getColumnIndexOrThrow("char_index"))),
						new ZLTextPosition(cursor.getInt(cursor.getColumnIndexOrThrow("end_paragraph")),
								cursor.getInt(cursor.getColumnIndexOrThrow("end_element")),
								cursor.getInt(cursor.getColumnIndexOrThrow("end_char_index"))),
						new Date(cursor.getLong(cursor.getColumnIndexOrThrow("created"))), visible));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void storePosition(long bookId, ZLTextPosition position) {
		if (myHelper == null) {
			return;
		}
		final ContentValues values = new ContentValues();
		values.put("book_id", bookId);
		values.put("paragraph", position.getParagraphIndex());
		values.put("element", position.getElementIndex());
		values.put("char_index", position.getCharIndex());
		myHelper.getWritableDatabase().insertWithOnConflict("positions", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The position stored for the book, or null. */
	public synchronized ZLTextPosition getStoredPosition(long bookId) {
		if (myHelper == null) {
			return null;
		}
		final Cursor cursor = myHelper.getReadableDatabase().query("positions",
				new String[] { "paragraph", "element", "char_index" }, "book_id = ?",
				new String[] { String.valueOf(bookId) }, null, null, null);
		try {
			return cursor.moveToFirst() ? new ZLTextPosition(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)) : null;
		} finally {
			cursor.close();
		}
	}

	private static final class Helper extends SQLiteOpenHelper {
		final Context myContext;

		Helper(Context context) {
			super(context, "fbreader_books.db", null, 1);
			myContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER NOT NULL,"
					+ " bookmark_text TEXT, note TEXT, paragraph INTEGER, element INTEGER, char_index INTEGER,"
					+ " end_paragraph INTEGER, end_element INTEGER, end_char_index INTEGER, created INTEGER,"
					+ " visible INTEGER)");
			db.execSQL("CREATE TABLE positions (book_id INTEGER PRIMARY KEY, paragraph INTEGER, element INTEGER,"
					+ " char_index INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only schema so far: there is nothing to migrate.
		}
	}
}
