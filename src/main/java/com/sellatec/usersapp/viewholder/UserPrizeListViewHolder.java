package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

/**
 * 兑换物品列表
 */
public class UserPrizeListViewHolder {
	
	/** 商品 */
	public TextView tv_prize_proname;
	/** 日期 */
	public TextView tv_prize_date;
	/** 领取情况 */
	public TextView tv_prize_isget;
	
}
