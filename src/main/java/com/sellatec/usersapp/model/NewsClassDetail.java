/*
 * Holds one news class entry; beyond the keys in the sample JSON below, it also has a pic field.
 */
package com.sellatec.usersapp.model;

public class NewsClassDetail {

	/**{"classid":"1","isnew":"1","title":"线上服务","subtitle":"便捷办事，无所不能","linkurl":"?m=wap&a=pageNewsclassDetail&ctlid=1"}*/

	public String classid;
	public String isnew;
	public String title;
	public String subtitle;
	public String pic;
	public String linkurl;
}
