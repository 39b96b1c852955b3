/*
 * Holds one product row's title image, title and subtitle, plus a price layout with market and
 * member price text views.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BizProductListViewHolder {
	public ImageView img_protitlepic;
	public TextView tv_protitle;
	public TextView tv_prosubtitle;
	public LinearLayout linearLayout_price;
	public TextView tv_pricemarket;
	public TextView tv_pricemembers;
}
