/*
 * Holds one message row's title, poster, post time and an unread red-dot image.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class UserMessageListViewHolder {

	/** 消息标题 */
	public TextView tv_message_title;

	/** 消息发布人 */
	public TextView tv_message_postusername;

	/** 消息发布日期 */
	public TextView tv_message_posttime;
	/** 未读消息红点 */
	public ImageView img_updatehint;
}
