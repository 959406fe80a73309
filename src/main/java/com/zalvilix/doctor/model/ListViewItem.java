/*
 * A plain id and title pair for one row of a pop-up list; the fields default to 0 and null.
 */
package com.zalvilix.doctor.model;

/**
 * 功能说明：弹出列表的条目（编号与标题）
 */
public class ListViewItem {
	private int id;
	private String title;

	public ListViewItem() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
