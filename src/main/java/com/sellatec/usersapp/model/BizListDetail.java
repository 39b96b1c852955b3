/*
 * Holds one entry of a business list; every value, including counts and status, is kept as a
 * string.
 */
package com.sellatec.usersapp.model;

public class BizListDetail {
	public String id;
	public String title;
	public String pic;
	public String addtime;
	public String zhaiyao;
	public String linkurl;
	public String tel;
	public String address;
	public String bizstatus;
	public String tag;
	public String click;
	public String canconsume;
}
