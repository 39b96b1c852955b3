/*
 * Holds one home news row's views; it has the same fields as NewsClassViewHolder plus Img_hess.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class HomeNewsViewHolder {
	public ImageView img_titlepic;
	public ImageView iv_newtip;
	/** 新闻小标题 */
	public TextView tv_subtitle;
	/** 分类标题 */
	public TextView tv_newsclasstitle;
	public ImageView Img_hess;

}
