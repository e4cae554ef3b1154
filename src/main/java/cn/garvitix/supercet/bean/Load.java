package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * The splash screen setting: value is the url of the splash image.
 */
public class Load {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Fetches the current splash setting (UrlUtils.LOADING); it comes in info.
     */
    @SuppressWarnings("unchecked")
    public static Result<Load> getLoading() throws Exception {
        return UrlUtils.getHttpData(UrlUtils.LOADING,
                new HashMap<String, String>(), "get", new TypeReference<Result<Load>>() {
                }.getType());
    }
}
