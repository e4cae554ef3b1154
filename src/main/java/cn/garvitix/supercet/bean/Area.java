package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

/**
 * A region the user can pick when registering: id and name.
 */
public class Area {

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
     * Fetches the list (UrlUtils.AREA); it comes in infos.
     */
    @SuppressWarnings("unchecked")
    public static List<Area> getArea() throws Exception {
        Result<Area> result = UrlUtils.getHttpData(UrlUtils.AREA,
                new HashMap<String, String>(), "get", new TypeReference<Result<Area>>() {
                }.getType());
        return result.getInfos();
    }
}
