package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A newer app version: its version name, remark (what is new), url of the apk, and whether
 * the running version is deprecated (then the update is forced).
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appVerson;
    private String remark;
    private String url;
    private boolean isDeprecated;

    public String getAppVerson() {
        return appVerson;
    }

    public void setAppVerson(String appVerson) {
        this.appVerson = appVerson;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getIsDeprecated() {
        return isDeprecated;
    }

    public void setIsDeprecated(boolean isDeprecated) {
        this.isDeprecated = isDeprecated;
    }

    /**
     * Asks the server (UrlUtils.VERSION) for a version newer than the running one. Returns the
     * reply's info, which is null when there is none, or null when the reply is no SUCCESS.
     */
    @SuppressWarnings("unchecked")
    public static Version getNewVersion(String version) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", version);
        Result<Version> result = UrlUtils.getHttpData(UrlUtils.VERSION, map, "get",
                new TypeReference<Result<Version>>() {
                }.getType());
        if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
            return result.getInfo();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Version [appVerson=" + appVerson + ", remark=" + remark + ", url=" + url
                + ", isDeprecated=" + isDeprecated + "]";
    }
}
