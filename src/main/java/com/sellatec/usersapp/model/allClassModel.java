/*
 * One cell on the points-exchange category page: its id, icon image url and title, all strings
 * with plain getters and setters.
 */
package com.sellatec.usersapp.model;

/**
 * 积分兑换首页的一个分类（分类页的一格）
 */
public class allClassModel {
	public String id;
	private String iconimg_url;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIconimg_url() {
		return iconimg_url;
	}

	public void setIconimg_url(String iconimg_url) {
		this.iconimg_url = iconimg_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
