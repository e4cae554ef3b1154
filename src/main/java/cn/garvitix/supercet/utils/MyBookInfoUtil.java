/*
 * Wraps BookInfoBeanDB and the FBReader launcher for reading history, reading progress and
 * removal, all through one context. That context is held in a static field, so constructing any
 * instance replaces it for every other instance.
 */
package cn.garvitix.supercet.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.db.BookInfoBeanDB;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class MyBookInfoUtil {

	private static Context mContext = null;
	
	public MyBookInfoUtil(Context context) {
		mContext = context;
	}
	public List<BookInfoBean> loadRecentBook(String username) {
		// The cast means the stored context must be an Activity for this call and for
		// removeRecentBookById.
		return BookInfoBeanDB.getAllListBookInfoBean((Activity)mContext,username);
	}
	public void openBook(BookInfoBean bean,Handler mHandler,int popType) {
		FBReader.openBookActivity(mContext, bean.getPath(), bean, mHandler, popType);
	}
	public BookInfoBean loadBookById(long id,String username){
		return BookInfoBeanDB.getBookInfoBean(mContext, id,username);
	}
	public String getBookPercentById(long id,String username){
		BookInfoBean bookInfoBean = BookInfoBeanDB.getBookInfoBean(mContext, id,username);
		if (bookInfoBean != null) {
			return bookInfoBean.getPercent();
		}
		// Returns null when no record matches the id for this user.
		return null;
	}
	public List<String> getBookPercentByIds(List<Integer> ids,String username){
		List<BookInfoBean> bookInfoBeans = BookInfoBeanDB.getListHistoryPersent(mContext, ids,username);
		List<String> pecents = new ArrayList<String>();
		// Percent strings come back in the order the database returns them; a null result yields
		// an empty list, never null.
		if (bookInfoBeans != null) {
			for (BookInfoBean bookInfoBean : bookInfoBeans) {
				String persent = bookInfoBean.getPercent();
				pecents.add(persent);
			}
			return pecents;
		}
		return pecents;
	}

	public void removeRecentBookById(long bookId, String type,BookInfoInterface bi,String username) {
		 // When type is null nothing is deleted and the callback is not invoked; otherwise the row
		 // is deleted before bi is told.
		 if (type != null) {
			 BookInfoBeanDB.deleteBookInfoBean((Activity) mContext,bookId,username);
			 bi.removeRecentBookById();
			}
	}
	
}
