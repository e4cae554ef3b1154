/*
 * Lets the table-of-contents adapter and its pages ask the hosting reader screen for page count,
 * chapter data, bookmark list rows and navigation without depending on that screen's class.
 */
package cn.garvitix.supercet.ycreader.adapter;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public interface TocPageListener {
	public int getPages();
	public CharSequence clacTime(Date date);
	public TreeMap<Integer, String> getTOCMap();
	public void gotoPosition(int position);
	public FBReaderApp getFBReaderApp();
	public List<Object> calcListDatas(List<Bookmark> bookmarks,TreeMap<Integer, String> paraMap);
	public TOCTree getTOCTree();
}
