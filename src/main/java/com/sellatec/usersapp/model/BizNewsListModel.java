/*
 * Holds one news summary for a business, with field names matching the keys in the sample JSON
 * below.
 */
package com.sellatec.usersapp.model;

public class BizNewsListModel {

	/**{"newsid":"","title":"文章标题","pic":"文章图片图片地址","addtime":"发表时间2014-02-12","zhaiyao":"文章内容摘要","pageurl":"文章详细界面","newsstatus":"0"}*/

	public String newsid;
	public String title;
	public String pic;
	public String addtime;
	public String zhaiyao;
	public String pageurl;
	public String newsstatus;
}
