/*
 * Holds the four text views of one recharge row: state, time, remark and amount.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class RechargeListViewHolder {
	
	public TextView tv_point_state; //充值状态
	
	public TextView tv_point_date; //充值时间
	
	public TextView tv_point_remark; //诺基亚N73
	
	public TextView tv_point; //充值金额

}
