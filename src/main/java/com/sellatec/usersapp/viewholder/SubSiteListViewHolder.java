/*
 * Holds the single city name text view of one sub-site row.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.TextView;

public class SubSiteListViewHolder {
	public TextView tv_cityname;
}
