/*
 * Holds one magazine list entry; subcount is the only int and reads 0 when not set, while every
 * other value is a string.
 */
package com.sellatec.usersapp.model;

public class MagazineListDetail {

	public String id;
	public String title;
	public String subtitle;
	public String linkurl;
	public String shareurl;
	public String logo;
	public String istag;
	public String pagesurl;
	public String addtime;
	public String pointcount;
	public String isnew;
	public int subcount;
}
