package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A headline banner of a subject: cover image url and remark text.
 */
public class HeadLine implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cover;
    private String remark;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Fetches the headlines of a subject from the given path (UrlUtils.HEADLINE); they come in
     * infos.
     */
    @SuppressWarnings("unchecked")
    public static Result<HeadLine> getSimple(String path, String subjectId) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("subjectId", subjectId);
        return UrlUtils.getHttpData(path, map, "get",
                new TypeReference<Result<HeadLine>>() {
                }.getType());
    }

    @Override
    public String toString() {
        return "HeadLine [cover=" + cover + ", remark=" + remark + "]";
    }
}
