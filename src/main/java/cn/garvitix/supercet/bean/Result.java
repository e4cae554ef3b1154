package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reply of every REST call: {"code": int, "desc": text for the user, "info": one T,
 * "infos": [T, ...]}. Parsed by fastjson, so it keeps a public no-arg constructor and setters.
 * code holds one of the ResponseCode values.
 */
public class Result<T> {

    private Integer code;
    private String desc;
    private T info;
    private List<T> infos;

    public Result() {
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    public List<T> getInfos() {
        return infos;
    }

    public void setInfos(List<T> infos) {
        this.infos = infos;
    }

    /**
     * Asks the server to send an SMS code to the phone. info is that code encrypted with
     * SessionKey.encrypt, so the caller compares the typed code with SessionKey.decrypt(info).
     */
    @SuppressWarnings("unchecked")
    public static Result<String> getPhoneCode(String phone) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", phone);
        return UrlUtils.getHttpData(UrlUtils.PHONEVALIDATA, map, "post",
                new TypeReference<Result<String>>() {
                }.getType());
    }

    @Override
    public String toString() {
        return "Result [code=" + code + ", desc=" + desc + ", info=" + info + ", infos=" + infos + "]";
    }
}
