package com.zalvilix.doctor.widget;

/**
 * 功能说明：按拼音排序的省/市条目
 */
public class SortModel {
	private String name;
	private String id;
	private String pid;
	private String sortLetters; // 拼音首字母（A-Z 或 #）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
