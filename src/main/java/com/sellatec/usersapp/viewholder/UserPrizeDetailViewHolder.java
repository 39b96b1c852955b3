/*
 * Holds one prize detail row's name and points text views.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class UserPrizeDetailViewHolder {
	
	public TextView tv_prize_name;
	
	/** 积分 */
	public TextView tv_prize_value;	

}
