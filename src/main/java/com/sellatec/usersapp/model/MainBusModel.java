/*
 * Read-only item for the home merchant list; the class has getters only and nothing here assigns
 * the fields.
 */
package com.sellatec.usersapp.model;

/**
 * 首页商家一项：标题、摘要、图片
 */
public class MainBusModel {
	private String title;
	private String zhaiyao;
	private String pic;

	public String getTitle() {
		return title;
	}

	public String getZhaiyao() {
		return zhaiyao;
	}

	public String getPic() {
		return pic;
	}
}
