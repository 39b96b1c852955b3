/*
 * Holds one magazine detail; sublist stays a raw JSONArray whose entries callers read themselves,
 * while pointcount is kept as a string.
 */
package com.sellatec.usersapp.model;

import org.json.JSONArray;

public class MagazineDetailModel {

	public String id;
	public String title;
	public String subtitle;
	public String linkurl;
	public String shareurl;
	public String istag;
	public String pagesurl;
	public String pic;
	public String bigpic;
	public String zhaiyao;
	public String content;
	public JSONArray sublist;
	public String pointcount;

}
