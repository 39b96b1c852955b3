/*
 * A Button that uses the shared default typeface from Utils when built with attributes, as in XML
 * inflation. The Context-only constructor keeps the platform typeface.
 */
package com.sellatec.usersapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.sellatec.usersapp.common.Utils;

public class MTButton extends Button {

	public MTButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Utils.getDefaultFontType(context));
	}

	public MTButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Utils.getDefaultFontType(context));
	}

	public MTButton(Context context) {
		super(context);
	}
}
