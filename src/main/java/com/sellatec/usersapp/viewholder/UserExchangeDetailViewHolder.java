/*
 * Holds one exchange detail row's name and points text views.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class UserExchangeDetailViewHolder {
	
	public TextView tv_exchange_name;
	
	/** 积分 */
	public TextView tv_exchange_value;

}
