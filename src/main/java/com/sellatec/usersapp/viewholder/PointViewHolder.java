/*
 * Holds the date, tag-usage remark and points text views of one points row.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class PointViewHolder {
	
	/** 日期 */
	public TextView tv_point_date;
	
	/** 标签使用情况 */
	public TextView tv_point_remark;
	
	/** 积分 */
	public TextView tv_point;

}
