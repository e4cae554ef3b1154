/*
 * LearnBean wraps a message, a numeric code and a list of Content items as one response body. Its
 * static getSimple asks the server for subject contents and parses the reply into a Result of
 * LearnBean.
 */
package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearnBean extends BaseBean {

	private String infomsg;
	private int infocode;
	private List<Content> infos;

	public String getInfomsg() {
		return infomsg;
	}

	public void setInfomsg(String infomsg) {
		this.infomsg = infomsg;
	}

	public int getInfocode() {
		return infocode;
	}

	public void setInfocode(int infocode) {
		this.infocode = infocode;
	}

	public List<Content> getInfos() {
		return infos;
	}

	public void setInfos(List<Content> infos) {
		this.infos = infos;
	}



	public LearnBean() {
	}

	/**
	 * Always sends subject 38 and the AppFree privilege, whoever is logged in, so the reply is
	 * fixed to that subject and level.
	 */
	public static Result<LearnBean> getSimple() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("subjectId", "38");
		map.put("privilege", "AppFree");

		return UrlUtils.getHttpData("self/inner/getSubjectContents",
				map, "get", new TypeReference<Result<LearnBean>>() {
				}.getType());
	}

}
