/*
 * Holds one news class row's title image, tip icon, subtitle and class title.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class NewsClassViewHolder {
	public ImageView img_titlepic;
	public ImageView iv_newtip;
	/** 新闻小标题 */
	public TextView tv_subtitle;
	/** 分类标题 */
	public TextView tv_newsclasstitle;

}
