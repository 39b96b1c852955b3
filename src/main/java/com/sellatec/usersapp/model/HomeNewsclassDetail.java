/*
 * Holds one home-page class entry, with separate fields for a normal and a big picture.
 */
package com.sellatec.usersapp.model;

public class HomeNewsclassDetail {
	public String classid;
	public String isnew;
	public String title;
	public String subtitle;
	public String linkurl;
	public String big_pic;
	public String background_color;
	public String pic;
}
