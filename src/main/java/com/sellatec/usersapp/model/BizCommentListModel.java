/*
 * Carries one comment on a business; every field is public and is set directly by whoever builds
 * the object.
 */
package com.sellatec.usersapp.model;

import org.json.JSONArray;

public class BizCommentListModel {

	public String id;
	public String userid;
	public String username;
	public String useravatar;
	public String city;
	public String addtime;
	public String isgood;
	public String content;
	public String pic;
	/**
	 * Replies stay as a raw JSONArray, which is null until assigned.
	 */
	public JSONArray replylist;
	/**
	 * This is the only int field, so it reads 0 when never assigned.
	 */
	public int isadmin;
	public String audio;//商家回复语音
}
