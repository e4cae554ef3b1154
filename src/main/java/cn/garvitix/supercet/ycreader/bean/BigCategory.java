/*
 * Plain data holder for a message string, an integer code and a list of SimpleCategory entries;
 * fields start null or zero and setters store values unchecked.
 */
package cn.garvitix.supercet.ycreader.bean;

import java.util.List;

public class BigCategory extends BaseReaderBean{
	private String infomsg;
	private int infocode;
	private List<SimpleCategory> info;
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
	public List<SimpleCategory> getInfo() {
		return info;
	}
	public void setInfo(List<SimpleCategory> info) {
		this.info = info;
	}
	
}
