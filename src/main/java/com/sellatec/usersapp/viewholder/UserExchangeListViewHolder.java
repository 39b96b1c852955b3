package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

/**
 * 兑换物品列表
 */
public class UserExchangeListViewHolder {
	
	/** 商品 */
	public TextView tv_exchange_proname;
	/** 日期 */
	public TextView tv_exchange_date;
	/** 积分 */
	public TextView tv_exchange_point;
	/** 领取情况 */
	public TextView tv_exchange_isget;

}
