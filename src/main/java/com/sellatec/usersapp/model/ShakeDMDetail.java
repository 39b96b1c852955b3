package com.sellatec.usersapp.model;

import org.json.JSONObject;

public class ShakeDMDetail {
	/**"status": "success",
    "msg": "恭喜您获取到积分砸蛋资格，请点击积分抽奖，进行抽奖活动",
    "list": {
        "lid": "171",
        "point": "1"
    },
    "isprize": "0"*/
	public String status;
	public String msg;
	/**
	 * The list object, with lid and point in the sample, stays raw. point is a separate field.
	 */
	public JSONObject list;
	public String isprize;
	public String point;
}
