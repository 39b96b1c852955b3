/*
 * Holds one game row's logo plus title, subtitle, tips and user count text views.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class GameListViewHolder {
	public ImageView img_logo;
	public TextView tv_title;
	public TextView tv_subtitle;
	public TextView tv_tips;
	public TextView tv_usercount;
}
