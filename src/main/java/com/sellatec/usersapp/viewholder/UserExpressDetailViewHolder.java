/*
 * Holds one express detail row's time and record text views.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class UserExpressDetailViewHolder {
	
	/** 日期 */
	public TextView tv_time;
	
	/** 记录 */
	public TextView tv_context;

}
