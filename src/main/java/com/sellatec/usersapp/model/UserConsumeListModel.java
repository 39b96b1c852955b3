/*
 * Holds one consumption record of a user. Per the sample, several values such as totals and check
 * status arrive wrapped in HTML span markup. They must be rendered as HTML, or stripped before
 * numbers are parsed.
 */
package com.sellatec.usersapp.model;

public class UserConsumeListModel{
	/**{"id":"1","bizname":"favor","moneytotal":"<span style=\"color:#f00\">1000</span>","pointpay":"<span style=\"color:#f00\">主订单现金抵扣：1000<br />产品:商品一,数量:3,抵扣1000.00</span>","moneypay":"<span style=\"color:#f00\">0</span>","ischeckstr":"<span style=\"color:#f00\">核实后补偿</span>","ischeck":"<span style=\"color:#f00\">2</span>","addtime":"2014/09/25"}*/
	public String id;
	public String bizname;
	public String moneytotal;
	public String pointpay;
	public String moneypay;
	public String ischeckstr;
	public String ischeck;
	public String addtime;
}
