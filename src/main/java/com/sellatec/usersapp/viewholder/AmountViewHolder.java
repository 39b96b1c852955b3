/*
 * Holds the four text views of one amount row: amount, time, merchant and remark.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class AmountViewHolder {
	public TextView txtamountstr; //金额
	public TextView txtamounttime; //时间
	public TextView txtbizname; //商家
	public TextView txtremark; //备注
	
}
