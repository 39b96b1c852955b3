/*
 * Holds one consumption record's six text views: pay time, merchant, points paid, cash paid, total
 * amount and whether it is confirmed.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class UserConsumeListViewHolder {
	
	/** 支付时间 */
	public TextView tv_consume_date;
	/** 商家名称 */
	public TextView tv_consume_bizname;
	/** 消费积分 */
	public TextView tv_consume_pointpay;
	/** 消费现金 */
	public TextView tv_consume_moneypay;
	/** 消费金额 */
	public TextView tv_consume_moneytotal;
	/** 是否确认 */
	public TextView tv_consume_ischeck;

}
