package cn.garvitix.supercet.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The reading history: one BookInfoBean per item id and user. A null username stands for
 * "no user" and matches rows stored without one.
 */
public class BookInfoBeanDB {

    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static String now() {
        return DateUtils.formatDate(new Date(), TIME_PATTERN);
    }

    private static String userSelection(String username) {
        return username == null ? "username is null" : "username = ?";
    }

    private static String[] args(String username, String... values) {
        List<String> list = new ArrayList<String>();
        for (String v : values) {
            list.add(v);
        }
        if (username != null) {
            list.add(username);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * The user's history, the last opened first.
     */
    public static List<BookInfoBean> getAllListBookInfoBean(Activity activity, String username) {
        return SQLTools.getInstance(activity).query(BookInfoBean.class)
                .withSelection(userSelection(username), args(username))
                .orderBy("last_time desc").list();
    }

    /**
     * The record of this item and user, or null when there is none.
     */
    public static BookInfoBean getBookInfoBean(Context context, long id, String username) {
        return SQLTools.getInstance(context).query(BookInfoBean.class)
                .withSelection("id = ? and " + userSelection(username),
                        args(username, String.valueOf(id)))
                .get();
    }

    /**
     * The records of these items and this user.
     */
    public static List<BookInfoBean> getListHistoryPersent(Context context, List<Integer> ids,
            String username) {
        StringBuilder in = new StringBuilder();
        String[] values = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            values[i] = String.valueOf(ids.get(i));
        }
        return SQLTools.getInstance(context).query(BookInfoBean.class)
                .withSelection("id in (" + in + ") and " + userSelection(username),
                        args(username, values))
                .list();
    }

    public static void deleteBookInfoBean(Activity activity, long id, String username) {
        SQLTools.getInstance(activity).delete(BookInfoBean.class,
                "id = ? and " + userSelection(username), args(username, String.valueOf(id)));
    }

    /**
     * Marks the record of this item and user as opened now.
     */
    public static void updateBookInfoBean(Context context, long id, String username) {
        ContentValues values = new ContentValues();
        values.put("last_time", now());
        SQLTools.getInstance(context).update(BookInfoBean.class, values,
                "id = ? and " + userSelection(username), args(username, String.valueOf(id)));
    }

    /**
     * Stores the record; it replaces the stored record of the same item and user. A record
     * without a time gets the current one.
     */
    public static void saveBookInfoBean(Context context, BookInfoBean bean) {
        if (bean.get_id() == null) {
            BookInfoBean old = getBookInfoBean(context, bean.getId(), bean.getUsername());
            if (old != null) {
                bean.set_id(old.get_id());
            }
        }
        if (bean.getLast_time() == null) {
            bean.setLast_time(now());
        }
        SQLTools.getInstance(context).put(bean);
    }
}
