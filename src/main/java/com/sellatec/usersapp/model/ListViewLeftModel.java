/*
 * Plain id and title pair for one entry in the left category list.
 */
package com.sellatec.usersapp.model;

/**
 * 左侧分类列表的一项
 */
public class ListViewLeftModel {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
