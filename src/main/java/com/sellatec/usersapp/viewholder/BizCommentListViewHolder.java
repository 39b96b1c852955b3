/*
 * Holds the views of one merchant comment row: avatar, name, text, time, place and an icon, plus
 * an image layer with its grid and a container for admin replies, all as public fields with no
 * logic.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellatec.usersapp.view.CircleImageView;
import com.sellatec.usersapp.view.NoScrollGridView;

public class BizCommentListViewHolder {
	public CircleImageView iv_useravatar;
	public TextView tv_username;
	public TextView tv_content;
	public TextView tv_addtime;
	public TextView tv_location;
	public ImageView iv_good;

	public LinearLayout comment_layout; // 留言图片层
	/**
	 * Belongs with comment_layout above, which the existing note marks as the layer holding these
	 * images.
	 */
	public NoScrollGridView gv_gridView; // 留言图片

	public LinearLayout comment_container; // 管理员回复层

}
