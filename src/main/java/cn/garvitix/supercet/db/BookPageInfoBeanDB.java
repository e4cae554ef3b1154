package cn.garvitix.supercet.db;

import android.content.Context;

import cn.garvitix.supercet.bean.BookPageInfoBean;

/**
 * Page infos of the books, one per book, user and font size.
 */
public class BookPageInfoBeanDB {

    /**
     * The row of this book, user and font size, or null when there is none.
     */
    public static BookPageInfoBean getBookPageInfoBeanDB(Context context, long bookId,
            String username, int fontSize) {
        return SQLTools.getInstance(context).query(BookPageInfoBean.class)
                .withSelection("bookId = ? and username = ? and fontSize = ?",
                        String.valueOf(bookId), username, String.valueOf(fontSize))
                .get();
    }

    public static void saveBookPageInfoBeanDB(Context context, BookPageInfoBean bean) {
        SQLTools.getInstance(context).put(bean);
    }
}
