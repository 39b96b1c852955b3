/*
 * Holds the single title text view of one FAQ row.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class FaqListViewHolder {
	public TextView tv_newstitle;
}
