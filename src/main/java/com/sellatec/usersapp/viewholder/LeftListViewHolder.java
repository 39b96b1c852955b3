/*
 * Holds one left-side list item's title text, a plain View and its background layout.
 */
package com.sellatec.usersapp.viewholder;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LeftListViewHolder {

	public TextView Txt_title_left;
	public View View_xian_left;
	
	public RelativeLayout Rel_left_bg;
}
