package cn.garvitix.supercet.bean;

import java.io.Serializable;

/**
 * One reading-history record (a book or an html page) of one user, stored by BookInfoBeanDB.
 * _id is the row id; id is the Content id of the item. percent is the reading progress text
 * such as "35%", last_time the time of the last opening ("yyyy-MM-dd HH:mm:ss").
 */
public class BookInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long _id;
    private long id;
    private String username;
    private String type;
    private String title;
    private String desc = "";
    private String cover;
    private String path;
    private String percent;
    private String last_time;

    public BookInfoBean() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    @Override
    public String toString() {
        return "BookInfoBean [id=" + id + ", username=" + username + ", type=" + type
                + ", title=" + title + ", path=" + path + ", percent=" + percent
                + ", last_time=" + last_time + "]";
    }
}
