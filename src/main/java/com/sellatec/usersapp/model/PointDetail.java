package com.sellatec.usersapp.model;

public class PointDetail {
	/**
 "key": "账户",
"value": "7.48",
"addtime": "2011/06/12"
备注：
true,urltype ： false资产，true积分
	 */
	public String value;
	public String addtime;
	public String remark;
}
