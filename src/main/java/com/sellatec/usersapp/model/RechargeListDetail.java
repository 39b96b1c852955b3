/*
 * Holds one recharge record with its mobile number, recharge flag, points and time, all as
 * strings.
 */
package com.sellatec.usersapp.model;

public class RechargeListDetail {
	/**"id":"1","mobile":"","isrecharge":"1","point":"1","addtime":"2014/06/05"*/

	public String mobile;
	public String isrecharge;
	public String point;
	public String addtime;
}
