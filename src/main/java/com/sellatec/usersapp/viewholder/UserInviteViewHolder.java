/*
 * Holds one invited user's row: a round avatar view, nickname, registration date and points
 * earned.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

import com.sellatec.usersapp.view.CircleImageView;

public class UserInviteViewHolder {

	/** 头像 */
	public CircleImageView img_avatar;
	
	/** 用户昵称 */
	public TextView tv_user_name;
	
	/** 注册日期 */
	public TextView tv_invite_date;
	
	/** 获得积分 */
	public TextView tv_point;
	

}
