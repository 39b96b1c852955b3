/*
 * Holds one product order record of the user; isget is a status code string, and isgetstr is its
 * display text.
 */
package com.sellatec.usersapp.model;

public class UserTelProductListModel {
	/**{"id":"5","protitle":"20元话费充值中","point":"0","isget":"0","isgetstr":"未处理","addtime":"2014/09/10","content":""}*/

	public String id;
	public String protitle;
	public String point;
	public String isget;
	public String isgetstr;
	public String addtime;
	public String content;
}
