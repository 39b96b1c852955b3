/*
 * Holds one collected ad entry as public string fields; isupload is a string rather than a
 * boolean, so callers compare its text.
 */
package com.sellatec.usersapp.model;

public class CollectionInDetail {
	public String adaction;
	public String adbigpic;
	public String adid;
	public String adpoint;
	public String adsmallpic;
	public String adtel;
	public String adtelname;
	public String adtime;
	public String adtitle;
	public String adweburl;
	public String adweburlname;
	public String adzhaiyao;
	public String isupload;
	public String logid;
	public String serverlogid;
}
