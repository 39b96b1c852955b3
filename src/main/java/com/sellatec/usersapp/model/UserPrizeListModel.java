/*
 * Holds one prize record; isget holds a status code, and isgetstr holds its display text.
 */
package com.sellatec.usersapp.model;

public class UserPrizeListModel {
	/**{"id":"1","prizeid":"1","prizename":"折扣券8折","isget":"0","isgetstr":"未使用","addtime":"2014/07/07"}*/
	public String id;
	public String prizeid;
	public String prizename;
	public String isget;
	public String isgetstr;
	public String addtime;
}
