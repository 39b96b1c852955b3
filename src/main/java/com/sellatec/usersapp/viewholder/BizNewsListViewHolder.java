/*
 * Public references to the title image, title, subtitle and an extra icon of one merchant news
 * row.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class BizNewsListViewHolder {
	public ImageView img_newstitlepic;
	public TextView tv_newstitle;
	public TextView tv_newssubtitle;
	public ImageView Img_sheng;
}
