/*
 * Holds one user exchange record; isget is a status code string, and isgetstr is its ready-made
 * display text.
 */
package com.sellatec.usersapp.model;

public class UserExchangeListModel {
	/**{"id":"1","goodsid":"100","goodstitle":"中国移动充值2元【IOS】","point":"20","isget":"1","isgetstr":"已处理","addtime":"2014/07/08"}*/
	public String id;
	public String goodsid;
	public String goodstitle;
	public String point;
	public String isget;
	public String isgetstr;
	public String addtime;
}
