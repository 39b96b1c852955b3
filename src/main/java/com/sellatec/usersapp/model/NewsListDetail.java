/*
 * Holds one news list entry whose fields mirror the sample keys; point and newsstatus stay
 * strings, so numeric checks need parsing first.
 */
package com.sellatec.usersapp.model;

/**{"newsid":"1306","title":"\u7ebd\u4f2f\u602a\u517d20","pic":"","addtime":"2014\/03\/24","zhaiyao":"\u553e\u4e4e\u4e66","point":"0","pageurl":"pageshownews&ctlid=1306","newsstatus":"0","linkurl":""}*/
public class NewsListDetail {
	public String newsid;
	public String title;
	public String pic;
	public String addtime;
	public String zhaiyao;
	public String point;
	public String pageurl;
	public String newsstatus;
	public String linkurl;
}
