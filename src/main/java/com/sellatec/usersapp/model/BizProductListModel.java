/*
 * Holds one product summary; both prices stay as strings, so callers must parse them before any
 * arithmetic or comparison.
 */
package com.sellatec.usersapp.model;

public class BizProductListModel {

	/**{"newsid":"2","title":"入门：","pic":"","addtime":"2014/12/09","zhaiyao":"字正腔圆，中文8流利地道","pageurl":"pageshowproduct&ctlid=3","price_market":"9","price_members":"7"}*/	
	public String newsid;
	public String title;
	public String pic;
	public String addtime;
	public String zhaiyao;
	public String pageurl;
	public String price_market;
	public String price_members;
}
