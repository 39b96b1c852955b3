/*
 * Holds one feedback entry and its reply; the reply fields are plain strings kept beside the
 * original content.
 */
package com.sellatec.usersapp.model;

public class FeedbackListDetail {
	/**
	 * {"id":"1","content":"文章内容","addtime":"2014\/11\/26","replycontent":"文章回复
	 * ","replytime":"2014\/11\/26 00:46:53"}
	 */
	public String id;
	public String content;
	public String addtime;
	public String replycontent;
	public String replytime;
}
