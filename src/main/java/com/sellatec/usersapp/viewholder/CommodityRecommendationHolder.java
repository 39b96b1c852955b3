/*
 * Holds one name text view and one picture for a recommendation item.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class CommodityRecommendationHolder {

	public TextView TxT_Name;
	public ImageView Img_pic;
}
