/*
 * Groups the views of one exchange list row: icon, titles, exchanged count, price, creation date,
 * method, tagged-user text and pinned price, plus further icons and labels that carry no note. It
 * has no methods, so filling these fields is left to its caller.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class ExchangeListViewHolder {

	public ImageView img_titlepic; //图标
	public TextView tv_title; //标题
	public TextView tv_subtitle; //二级标题
	public TextView tv_changedcount; //已兑换数量
	public TextView tv_price; //兑换金额
	public TextView tv_date; //创建时间
	public TextView tv_getmethod; //兑换方式
	
	public TextView tv_taguser; //标签会员
	
	public TextView tv_point; //置顶价格
	
	public ImageView Img_jia_icon;
	
	public ImageView Img_sheng;
	
	public TextView txt_Zfb;
	
	public TextView tv_validcount;
	
	public ImageView Img_zhibubao_icon;

}
