/*
 * Holds one user coupon record; isget is a status code string, and isgetstr is its ready-made
 * display text.
 */
package com.sellatec.usersapp.model;

public class UserCouponListModel {
	/**
	 {"id":"1","couponid":"5","couponname":"现金10元","bizname":"teststore","isget":"0","isgetstr":"未使用","addtime":"2014/12/20"}
	 */
	public String id;
	public String couponid;
	public String couponname;
	public String bizname;
	public String isget;
	public String isgetstr;
	public String addtime;
}
