/*
 * Content is a serializable record for one learning item: a file or book entry with size, type,
 * cover, access fields and a parent link, filled from a server response. Two static methods build
 * query maps for list requests and hand them to UrlUtils.getHttpData, which returns a Result typed
 * through a fastjson TypeReference. Both read the shared InfoApp.USER to decide which privilege
 * level to send, so a call made before login sends the free level. Equality and hashing use only
 * id, which lets lists and sets treat two copies of an item as the same item. The nested
 * MyFileType enum turns a type id string into a kind with a display name and a cache folder name.
 */
package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.utils.UrlUtils;

import com.alibaba.fastjson.TypeReference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Content implements Serializable {
	private static final long serialVersionUID = -824545198589068669L;

	private int rid;
	private String incrementUrl;
	private int id;
	private long sort;
	private long size;
	private boolean hasPrivilege;
	private String type;
	private String name;
	private String remark;
	private String cover;
	private String privilege;
	private String url;
	private String created;
	private String modified;
	private int version;
	private String lastOper;
	private int subjectId;
	private int group_num;
	private int imageWidth;
	private int imageHeight;
	private boolean isBook;

	private int parentId;
	private String percent;

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getIncrementUrl() {
		return incrementUrl;
	}

	public void setIncrementUrl(String incrementUrl) {
		this.incrementUrl = incrementUrl;
	}

	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean getHasPrivilege() {
		return hasPrivilege;
	}

	public void setHasPrivilege(boolean hasPrivilege) {
		this.hasPrivilege = hasPrivilege;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public boolean getIsBook() {
		return isBook;
	}

	public void setIsBook(boolean isBook) {
		this.isBook = isBook;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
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

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getLastOper() {
		return lastOper;
	}

	public void setLastOper(String lastOper) {
		this.lastOper = lastOper;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getGroup_num() {
		return group_num;
	}

	public void setGroup_num(int group_num) {
		this.group_num = group_num;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * Uses only id, matching equals, so equal objects always hash alike; for example, id 5 gives
	 * 31 * 1 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	/**
	 * Two Content objects are equal when their classes match and their ids match, even if every
	 * other field differs.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a plain Content with the
		// same id.
		if (getClass() != obj.getClass())
			return false;
		Content other = (Content) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public Content() {
	}

	/**
	 * Builds the request for one page of items at the given url; subjectId, operation and pageSize
	 * are always sent, and sort only when it carries a real value.
	 */
	public static Result<Content> getSimple(String operation, String url,
			String sort, String subjectId, String pageSize) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("subjectId", subjectId);
		// A logged-in user sends their own produceVersion as the privilege; without a user the
		// request falls back to the AppFree name.
		if (InfoApp.USER != null) {
			map.put("privilege", InfoApp.USER.getProduceVersion());
		} else {
			map.put("privilege", RolePermission.AppFree.getName());
		}
		map.put("operation", operation);
		map.put("pageSize", pageSize);
		// The literal text "null" is treated like a missing value, so a caller can pass a
		// stringified null and the sort key is left out.
		if (sort != null && !"null".equals(sort)) {
			map.put("sort", sort);
		}
		return UrlUtils.getHttpData(url, map, "get",
				new TypeReference<Result<Content>>() {
				}.getType());
	}

	/**
	 * Fetches the children of parentId from a fixed endpoint, with the same privilege rule as
	 * getSimple; id is sent only when it is set.
	 */
	public static Result<Content> getChildrenContent(String operation,
			String id, String subjectId, String parentId, String pageSize)
			throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("subjectId", subjectId);
		if (InfoApp.USER != null) {
			map.put("privilege", InfoApp.USER.getProduceVersion());
		} else {
			map.put("privilege", RolePermission.AppFree.getName());
		}
		map.put("operation", operation);
		map.put("pageSize", pageSize);
		// parentId is always put, even when null, since HashMap accepts null values.
		map.put("parentId", parentId);
		if (id != null && !"null".equals(id)) {

			map.put("id", id);
		}
		return UrlUtils.getHttpData("self/inner/getSubjectContentsSort", map, "get",
				new TypeReference<Result<Content>>() {
				}.getType());
	}

	@Override
	public String toString() {
		return "LearnSmallBean [id=" + id + ", type=" + type + ", name="
				+ name + ", remark=" + remark + ", cover=" + cover
				+ ", privilege=" + privilege + ", url=" + url + ", created="
				+ created + ", modified=" + modified + ", version=" + version
				+ ", lastOper=" + lastOper + ", subjectId=" + subjectId
				+ ", group_num=" + group_num + ", imageWidth=" + imageWidth
				+ ", imageHeight=" + imageHeight + "]";
	}

	/**
	 * Each kind carries an id string, a display name and the folder name used for its cache; HTML
	 * and BOOK share the books folder.
	 */
	public enum MyFileType {

		BOOK("1", "电子书", "books"), WORD("2", "词霸", "words"), MUSIC("3", "音乐",
				"music"), HTML("4", "html", "books"), OTHER("5", "其他", "other");
		public final String id;

		public final String name;

		public final String CacheDir;

		private MyFileType(String id, String name, String cacheDir) {
			this.id = id;
			this.name = name;
			this.CacheDir = cacheDir;
		}

		/**
		 * Scans the constants in order and returns the first whose id equals the given text, so
		 * "3" gives MUSIC. Unknown or null input gives OTHER, because equals on a null argument is
		 * false.
		 */
		public static MyFileType prase(String type) {
			for (int i = 0; i < MyFileType.values().length; i++) {
				if (MyFileType.values()[i].id.equals(type)) {
					return MyFileType.values()[i];
				}
			}
			return OTHER;
		}

	}
}
