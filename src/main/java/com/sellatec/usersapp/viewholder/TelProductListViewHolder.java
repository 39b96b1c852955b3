/*
 * Holds one nearby-phone product row's views: title image, claimed badge, points price, stock,
 * title and a get count.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class TelProductListViewHolder {

	 /** 周边电话标题图片 */
    public ImageView img_titlepic;
    /** 周边电话标签已领取 */
    public ImageView img_buyed;
    /** 积分价格 */
    public TextView tv_point;
    /** 周边电话库存 */
    public TextView tv_stock;
    /** 周边电话标题 */
    public TextView tv_teltitle;
	/** 获取点 */
	public TextView tv_getcount;
}
