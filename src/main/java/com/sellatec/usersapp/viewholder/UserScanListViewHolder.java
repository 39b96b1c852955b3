/*
 * Holds one scan record row's content and date text views.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class UserScanListViewHolder {

	/** 扫描内容 */
	public TextView tv_scan_content;
	
	/** 扫描日期 */
	public TextView tv_scan_date;
}
