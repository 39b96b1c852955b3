/*
 * Holds one news row's title text, title icon, title image, date and an extra icon.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class NewsListViewHolder {
	
	/** 新闻标题 */
	public TextView tv_newstitle;
	public ImageView ic_newstitle;
	/** 新闻标题图片 */
	public ImageView img_titlepic;
	
	/** 时间 */
	public TextView tv_date;
	public ImageView Img_sheng;

}
