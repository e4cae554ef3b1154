package cn.garvitix.supercet.bean;

/**
 * Marks that a book has been laid out by a user at one font size (one row per book, user
 * and font size), stored by BookPageInfoBeanDB. _id is the row id.
 */
public class BookPageInfoBean {

    private Long _id;
    private long bookId;
    private String username;
    private String title;
    private int fontSize;

    public BookPageInfoBean() {
    }

    public BookPageInfoBean(long bookId, String username, String title, int fontSize) {
        this.bookId = bookId;
        this.username = username;
        this.title = title;
        this.fontSize = fontSize;
    }

    public long getBookId() {
        return bookId;
    }

    public String getUsername() {
        return username;
    }

    public String getTitle() {
        return title;
    }

    public int getFontSize() {
        return fontSize;
    }

    @Override
    public String toString() {
        return "BookPageInfoBean [bookId=" + bookId + ", username=" + username + ", title="
                + title + ", fontSize=" + fontSize + "]";
    }
}
