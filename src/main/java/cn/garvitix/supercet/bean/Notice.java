/*
 * Notice is a serializable notice entry with an id, a name, a link and a creation time, plus a
 * selection flag. Its static methods build query maps and call UrlUtils.getHttpData: one fetches a
 * page of notices, the other asks for the count of newer notices and turns it into badge text.
 */
package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Notice implements Serializable {
    /**
     * Starts as false rather than null, so a freshly built Notice counts as unselected.
     */
    private Boolean select = false;
    private static final long serialVersionUID = 5664260725577929945L;
    private String id;
    private String name;
    private String url;
    private String created;

    public Boolean getSelect() {
        return select;
    }

    public void setSelect(Boolean select) {
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * id and regionID are optional and are left out of the request when null; operation and
     * pageSize are always sent.
     */
    public static Result<Notice> getNotices(String operation, String id,
                                            String pageSize, String regionID) throws Exception {
        Map<String, String> maps = new HashMap<String, String>();
        if (id != null) {
            maps.put("id", id);
        }
        if (regionID != null) {
            maps.put("regionID", regionID);
        }
        maps.put("operation", operation);
        maps.put("pageSize", pageSize);
        return UrlUtils.getHttpData("notice/inner/getNotice",
                maps, "get", new TypeReference<Result<Notice>>() {
                }.getType());
    }

    /**
     * Asks the server how many notices follow the given id in the region and returns that count as
     * display text.
     */
    public static String getNewNotices(String regionID, String id) throws Exception {
        Map<String, String> maps = new HashMap<String, String>();
        if (id != null) {
            maps.put("id", id);
        }
        if (regionID != null) {
            maps.put("regionID", regionID);
        }
        Result<Integer> result = UrlUtils.getHttpData("notice/inner/getNextCount",
                maps, "get", new TypeReference<Result<Integer>>() {
                }.getType());
        Integer number = result.getInfo();
        String s = null;
        // Counts above 99 are capped: 150 becomes "99+", while 99 stays "99" and 42 becomes "42".
        if (number > 99) {
            number = 99;
            s = number + "+";
        } else {
            s = number + "";
        }

        return s;
    }

    @Override
    public String toString() {
        return "Notice [id=" + id + ", name=" + name + ", url=" + url
                + ", created=" + created + "]";
    }

}
