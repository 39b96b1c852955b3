package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

/**
 * 用户收到的优惠劵列表
 */
public class UserCouponListViewHolder {
	
	/** 优惠券名称 */
	public TextView tv_coupon_name;
	/** 领取日期 */
	public TextView tv_get_date;
	/** 商家名称 */
	public TextView tv_bizname;
	/** 使用状态 */
	public TextView tv_coupon_isget;

}
