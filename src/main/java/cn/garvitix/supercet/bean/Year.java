package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

/**
 * A grade (school year) the user can pick when registering: id and name.
 */
public class Year {

    private String id;
    private String name;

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

    /**
     * Fetches the list (UrlUtils.YEAR); it comes in infos.
     */
    @SuppressWarnings("unchecked")
    public static List<Year> getYears() throws Exception {
        Result<Year> result = UrlUtils.getHttpData(UrlUtils.YEAR,
                new HashMap<String, String>(), "get", new TypeReference<Result<Year>>() {
                }.getType());
        return result.getInfos();
    }
}
