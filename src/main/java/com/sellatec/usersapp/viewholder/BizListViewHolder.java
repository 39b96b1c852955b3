/*
 * Public view references for one merchant list row, two images and five text views, with no
 * methods of its own.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class BizListViewHolder {
	public ImageView img_titlepic;
	public ImageView Img_sheng_biz;
	public TextView tv_biztitle;
	public TextView tv_subtitle;
	public TextView tv_date;
	public TextView tv_click;
	public TextView tv_isconsume;
}
