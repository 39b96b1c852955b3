/*
 * Holds the title, date and button text views of one In-list row.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

/**
 * In列表
 */
public class CollectionInViewHolder {
    public TextView dm_title=null; //广告位名称
    public TextView dm_date=null; //日期
	public TextView buyBtn=null;
}
