/*
 * Holds one amount record as plain public string fields, with no behavior or checks.
 */
package com.sellatec.usersapp.model;

public class AmountDetail {
	public String amountid;
	public String bizname;
	public String addtime;
	public String amount;
	public String biz_type;
	public String remark;
}
