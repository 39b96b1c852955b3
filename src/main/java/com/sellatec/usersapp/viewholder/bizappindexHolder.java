/*
 * Holds one name text view and one picture for an index item.
 */
package com.sellatec.usersapp.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class bizappindexHolder {

	public TextView TxT_Name;
	public ImageView Img_pic;
}
