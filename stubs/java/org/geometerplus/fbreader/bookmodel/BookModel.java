/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.fbreader.bookmodel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.zlibrary.text.model.ZLTextPlainModel;

/**
 * A plain UTF-8 text book: each non-blank line is a paragraph. Heading lines become the table of
 * contents: "# Title" (more '#' for a deeper level), "Chapter ..." and "第...章/回/节/卷 ...".
 */
public final class BookModel {
	private static final Pattern HEADING = Pattern.compile(
			"^(#{1,6})\\s*(.+)$|^((?:Chapter|CHAPTER)\\b.*|第[0-9零一二三四五六七八九十百千万]+[章回节卷].*)$");

	public final Book Book;
	public final TOCTree TOCTree = new TOCTree();
	private final ZLTextPlainModel myTextModel;

	private BookModel(Book book, List<String> paragraphs) {
		Book = book;
		myTextModel = new ZLTextPlainModel(paragraphs);
	}

	public ZLTextPlainModel getTextModel() {
		return myTextModel;
	}

	public static BookModel createModel(Book book) throws IOException {
		final List<String> paragraphs = new ArrayList<String>();
		final BookModel model = new BookModel(book, paragraphs);
		TOCTree last = model.TOCTree;
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(book.getPath()), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (paragraphs.isEmpty() && line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				final Matcher heading = HEADING.matcher(line);
				if (heading.matches()) {
					final int level = heading.group(1) != null ? heading.group(1).length() : 1;
					if (heading.group(2) != null) {
						line = heading.group(2);
					}
					TOCTree parent = last;
					while (parent.Parent != null && parent.Level >= level) {
						parent = parent.Parent;
					}
					last = new TOCTree(parent, line, paragraphs.size());
				}
				paragraphs.add(line);
			}
		} finally {
			reader.close();
		}
		return model;
	}
}
